/*
 * Holds the renegotiation_info payload, which goes on the wire after a one-byte length prefix,
 * plus a signaling cipher suite flag that this class only stores and copies. setExtensionData
 * accepts a payload only when its length byte matches the bytes that follow, and getExtensionData
 * writes the same layout back. The extension is marked as supported by TLS 1.0 but not by TLS 1.3,
 * and it has no TLS 1.3 dispositions.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
 * Implements the renegotiation_info extension.
 */
public class TElRenegotiationInfoSSLExtension extends TElCustomSSLExtension 
{
    /**
     * Payload without its length byte; clear empties it, and so does any payload that fails the
     * length check.
     */
    byte[] FInfo;
    boolean FUseSignalingCipherSuite;
    
    public TElRenegotiationInfoSSLExtension()
    {
        super();
        FUseSignalingCipherSuite = false;
        
    }

    public /* override */ void Destroy()
    {
        // releaseArray takes a one-element array so that the released reference can be written
        // back to FInfo.
        byte[][] infoRef = new byte[1][];
        infoRef[0] = FInfo;
        SBUtils.releaseArray(infoRef);
        FInfo = infoRef[0];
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
        // Returns an empty set, so the extension has no TLS 1.3 message it may appear in.
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        return result;
    }

    public final void setInfo(byte[] value)
    {
        FInfo = SBBufferUtils.cloneArray(value);
    }

    public /* override */ void setExtensionData(byte[] value)
    {
        int dataLen;
        super.setExtensionData(value);
        if (((value != null) && (value != null ? value.length : 0) >= 1))
        {
            dataLen = value[0] & 0xFF;
            // The length byte must equal the count of bytes after it: 03 41 42 43 stores three
            // bytes, while 03 41 42 leaves FInfo empty.
            if (((value != null ? value.length : 0) - 1) == dataLen)
            {
                FInfo = (byte[])system.fpc_setlength_dynarr_generic(FInfo, new byte[dataLen], false, true);
                SBBufferUtils.sbMove(value, 1, FInfo, 0, dataLen);
            }
            else
            {
                FInfo = SBUtils.emptyArray();
            }
        }
        else
        {
            // Null or empty input also empties FInfo.
            FInfo = SBUtils.emptyArray();
        }
    }

    public /* override */ byte[] getExtensionData()
    {
        byte[] result = SBUtils.emptyArray();
        int dataLen = (FInfo != null) ? FInfo.length : 0;
        // Empty or null info still encodes as a single zero length byte, never as an empty
        // payload.
        if (dataLen <= 0)
        {
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[1], false, true);
            result[0] = (byte)0;
        }
        else
        {
            result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[dataLen + 1], false, true);
            result[0] = (byte)(dataLen & 0xFF);
            SBBufferUtils.sbMove(FInfo, 0, result, 1, dataLen);
            
        }
        return result;
    }

    public /* override */ void assign(TElCustomSSLExtension value) throws EConvertError
    {
        if (!(value instanceof TElRenegotiationInfoSSLExtension))
        {
            throw new EConvertError("Invalid object type");
        }
        
        super.assign(value);
        
        TElRenegotiationInfoSSLExtension ext = (TElRenegotiationInfoSSLExtension)value;
        FInfo = SBBufferUtils.cloneArray(ext.FInfo);
        // Both the info and the signaling flag are taken from the source, and the info goes
        // through cloneArray.
        FUseSignalingCipherSuite = ext.getUseSignalingCipherSuite();
    }

    public /* override */ void clear()
    {
        // Only the info is reset; the signaling flag keeps its value.
        FInfo = SBUtils.emptyArray();
    }

    /**
     * The extension type. Returns $FF01.
     */
    public /* override */ int getExtensionType()
    {
        return 65281;
    }

    public byte[] getInfo()
    {
        return FInfo;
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
     * If set to True, the signaling cipher suite is used.
     */
    public boolean getUseSignalingCipherSuite()
    {
        return FUseSignalingCipherSuite;
    }

    public void setUseSignalingCipherSuite(boolean Value)
    {
        FUseSignalingCipherSuite = Value;
    }

    /**
     * Property accessor.
     */
    public /* override */ void setExtensionType(int value)
    {
        /* empty */
    }

}
