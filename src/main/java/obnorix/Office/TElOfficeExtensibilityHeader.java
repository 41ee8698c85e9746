/*
 * Holds one 32-bit length value, read with readUInt32 on load and passed to getBytes32 on save. A
 * null stream raises an error in either direction.
 */
package obnorix.Office;

import obnorix.Base.TElStream;

public class TElOfficeExtensibilityHeader
    extends TElOfficeBinaryObject
{

    int FLength;

    @Override
    public void loadFromStream(TElStream AStream)
    {
        if (AStream != null)
        {
            FLength = this.readUInt32(AStream);
        }
        else
        {
            throw new EElOfficeReadError(733956, "No Stream Available");
        }

    }

    @Override
    public void saveToStream(TElStream AStream)
    {
        if (AStream != null)
        {
            this.getBytes32(AStream, FLength);
        }
        else
        {
            throw new EElOfficeWriteError(733956, "No Stream Available");
        }

    }

    public int getLength()
    {
        return FLength;
    }

    public void setLength(int value)
    {
        FLength = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * FLength is not set here, so a new header keeps the Java default of 0 until it is loaded or
     * set.
     */
    public TElOfficeExtensibilityHeader()
    {
        super();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
