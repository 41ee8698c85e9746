/*
 * Holds one encryption transform description and moves it to and from a binary stream as a UTF-8
 * name followed by three 32-bit values: block size, cipher mode and a reserved word.
 * loadFromStream and saveToStream keep the same field order, so a saved object reads back into the
 * same values. The reserved word is not stored in a field; it is checked on load and written as
 * the constant 4.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEncryptionTransformInfo
    extends TElOfficeBinaryObject
{

    String FEncryptionName;
    int FEncryptionBlockSize;
    int FCipherMode;

    /**
     * Hands the name string to SBUtils.releaseString through a one-element array and keeps
     * whatever that call leaves there, before the base class teardown runs.
     */
    @Override
    public void Destroy()
    {
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = FEncryptionName;
        SBUtils.releaseString(ss);
        FEncryptionName = ss[0];
        super.Destroy();
    }

    @Override
    public void loadFromStream(TElStream AStream)
    {
        if (AStream != null)
        {
            FEncryptionName = this.readUTF8String(AStream);
            FEncryptionBlockSize = this.readUInt32(AStream);
            FCipherMode = this.readUInt32(AStream);
            int lReserved = this.readUInt32(AStream);
            // Only the value 4 is accepted. Any other reserved word aborts the load after the
            // name, block size and cipher mode have already been overwritten.
            if (lReserved != 4)
            {
                throw new EElOfficeReadError(733957, "Invalid reserved value");
            }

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
            this.writeUTF8String(AStream, FEncryptionName);
            this.getBytes32(AStream, FEncryptionBlockSize);
            this.getBytes32(AStream, FCipherMode);
            this.getBytes32(AStream, 4);
        }
        else
        {
            throw new EElOfficeWriteError(733956, "No Stream Available");
        }

    }

    public int getCipherMode()
    {
        return FCipherMode;
    }

    public int getEncryptionBlockSize()
    {
        return FEncryptionBlockSize;
    }

    public String getEncryptionName()
    {
        return FEncryptionName;
    }

    public void setCipherMode(int value)
    {
        FCipherMode = value;
    }

    public void setEncryptionBlockSize(int value)
    {
        FEncryptionBlockSize = value;
    }

    public void setEncryptionName(String value)
    {
        FEncryptionName = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElOfficeEncryptionTransformInfo()
    {
        super();
        FEncryptionName = "";
        FEncryptionBlockSize = 0;
        FCipherMode = 0;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
