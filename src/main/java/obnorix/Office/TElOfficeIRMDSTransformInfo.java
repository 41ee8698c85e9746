/*
 * Describes a transform as a fixed sequence in a binary stream: a transform info header, an
 * extensibility header and then a UTF-8 license string. loadFromStream and saveToStream hand the
 * two headers to their own load and save methods in that same order, so where each part sits in
 * the stream depends on how many bytes the previous one used. The constructor creates both headers
 * and Destroy frees them. Callers reach the headers only through the getters and change them in
 * place.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeIRMDSTransformInfo
    extends TElOfficeBinaryObject
{

    TElOfficeTransformInfoHeader FTransformInfoHeader;
    TElOfficeExtensibilityHeader FExtensibilityHeader;
    String FXrMLLicense;

    @Override
    public void Destroy()
    {
        // The headers are released through SBUtils.freeAndNil before the license string, and each
        // field takes back whatever the call leaves in its array.
        Object[] os = {FTransformInfoHeader};
        SBUtils.freeAndNil(os);
        FTransformInfoHeader = (TElOfficeTransformInfoHeader)os[0];
        Object[] os1 = {FExtensibilityHeader};
        SBUtils.freeAndNil(os1);
        FExtensibilityHeader = (TElOfficeExtensibilityHeader)os1[0];
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = FXrMLLicense;
        SBUtils.releaseString(ss);
        FXrMLLicense = ss[0];
        super.Destroy();
    }

    @Override
    public void loadFromStream(TElStream AStream)
    {
        if (AStream != null)
        {
            FTransformInfoHeader.loadFromStream(AStream);
            FExtensibilityHeader.loadFromStream(AStream);
            FXrMLLicense = this.readUTF8String(AStream);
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
            FTransformInfoHeader.saveToStream(AStream);
            FExtensibilityHeader.saveToStream(AStream);
            this.writeUTF8String(AStream, FXrMLLicense);
        }
        else
        {
            throw new EElOfficeWriteError(733956, "No Stream Available");
        }

    }

    public TElOfficeExtensibilityHeader getExtensibilityHeader()
    {
        return FExtensibilityHeader;
    }

    public TElOfficeTransformInfoHeader getTransformInfoHeader()
    {
        return FTransformInfoHeader;
    }

    public String getXrMLLicense()
    {
        return FXrMLLicense;
    }

    public void setXrMLLicense(String value)
    {
        FXrMLLicense = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public TElOfficeIRMDSTransformInfo()
    {
        super();
        FTransformInfoHeader = new TElOfficeTransformInfoHeader();
        FExtensibilityHeader = new TElOfficeExtensibilityHeader();
        FXrMLLicense = "";
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
