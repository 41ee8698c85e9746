/*
 * Holds a single identifier string and moves it to and from a binary stream as one UTF-8 string,
 * read by loadFromStream and written by saveToStream in the same form. Both methods raise an error
 * instead of doing nothing when the stream is null.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeEndUserLicenseHeader
    extends TElOfficeBinaryObject
{

    String FID_String;

    @Override
    public void Destroy()
    {
        // Passes the identifier to SBUtils.releaseString through a one-element array and keeps
        // what that call leaves, then runs the base teardown.
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = FID_String;
        SBUtils.releaseString(ss);
        FID_String = ss[0];
        super.Destroy();
    }

    @Override
    public void loadFromStream(TElStream AStream)
    {
        if (AStream != null)
        {
            FID_String = this.readUTF8String(AStream);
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
            this.writeUTF8String(AStream, FID_String);
        }
        else
        {
            throw new EElOfficeWriteError(733956, "No Stream Available");
        }

    }

    public String getID_String()
    {
        return FID_String;
    }

    public void setID_String(String value)
    {
        FID_String = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElOfficeEndUserLicenseHeader()
    {
        super();
        FID_String = "";
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
