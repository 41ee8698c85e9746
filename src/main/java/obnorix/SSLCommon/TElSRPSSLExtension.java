/*
 * Carries an SRP user name, encoded on the wire as a one-byte length followed by the name's UTF-8
 * bytes. setExtensionData decodes a payload only when its length byte matches the bytes that
 * follow. getExtensionData encodes the current name and cuts it to 255 bytes. getName and setName
 * reach the field through fGetUserName and fSetUserName.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * Implements the SRP extension.
 */
public class TElSRPSSLExtension extends TElCustomSSLExtension 
{
    String FUserName;
    
    public TElSRPSSLExtension()
    {
        super();
        FUserName = "";
    }

    public /* override */ void Destroy()
    {
        // The name is blanked before clear runs and before the base class is destroyed.
        FUserName = "";
        clear();
        super.Destroy();
    }

    protected /* override */ boolean getTLS13AllowedInHelloRetryRequest()
    {
        return false;
    }

    public /* override */ TSBSSLExtensionDisposition getTLS13Disposition()
    {
        return TSBSSLExtensionDisposition.tedUnknown;
    }

    protected /* override */ EnumSet getTLS13SupportedDispositions()
    {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        return result;
    }

    public /* override */ void assign(TElCustomSSLExtension value) throws EConvertError
    {
        if (!(value instanceof TElSRPSSLExtension))
        {
            throw new EConvertError("Invalid object type");
        }
        
        super.assign(value);
        
        TElSRPSSLExtension ext = (TElSRPSSLExtension)value;
        FUserName = ext.FUserName;
    }

    public /* override */ void setExtensionData(byte[] value)
    {
        super.setExtensionData(value);
        if (((value != null) ? value.length : 0) >= 1)
        {
            int len = value[0] & 0xFF;
            // A length byte that does not match is ignored and the previous name is kept: 03 62 6F
            // 62 yields "bob", while 04 62 6F 62 changes nothing.
            if (((value != null) ? value.length : 0) - 1 == len)
            {
                byte[] buffer = SBBufferUtils.cloneArray(value, 1, len);
                FUserName = SBStrUtils.utf8ToStr(buffer);
                byte[][] bufferRef = new byte[][] { buffer };
                // The temporary UTF-8 buffer is released once the name has been decoded.
                SBUtils.releaseArray(bufferRef);
            }
        }
    }

    public /* override */ byte[] getExtensionData()
    {
        byte[] buffer = new byte[1];
        byte[] nameBuf = SBStrUtils.strToUTF8(FUserName);
        // A name longer than 255 UTF-8 bytes keeps only its first 255 bytes, so its length fits in
        // the prefix byte.
        if ((nameBuf != null) && (nameBuf.length > 0xFF))
        {
            nameBuf = (byte[])system.fpc_setlength_dynarr_generic(nameBuf, new byte[0xFF], false, true);
        }
        // The prefix counts bytes, not characters; "bob" encodes as 03 62 6F 62, and an empty name
        // encodes as a single 00.
        byte[] result = SBBufferUtils.sbConcatArrays((byte)(0xFF & ((nameBuf != null) ? nameBuf.length : 0)), nameBuf);
        byte[][] nameBufRef = new byte[][] { nameBuf };
        SBUtils.releaseArray(nameBufRef);
        return result;
    }

    /**
     * The name used with the SRP protocol.
     */
    final String fGetUserName()
    {
        return FUserName;
    }

    final void fSetUserName(String Value)
    {
        FUserName = Value;
    }

    /**
     * The extension type. Returns 12.
     */
    public /* override */ int getExtensionType()
    {
        return 12;
    }

    /**
     * The name used with the SRP protocol.
     */
    public final String getName()
    {
        return fGetUserName();
    }

    /**
     * If set to True, this extension is supported by TLS 1.0.
     */
    public /* override */ boolean getSupportedByTLS10()
    {
        return true;
    }

    /**
     * If set to True, this extension is supported in TLS 1.3.
     */
    public /* override */ boolean getSupportedByTLS13()
    {
        return false;
    }

    /**
     * Property accessor.
     */
    public /* override */ void setExtensionType(int value)
    {
        /* empty */
    }

    /**
     * The name used with the SRP protocol.
     */
    public final void setName(String value)
    {
        fSetUserName(value);
    }

}
