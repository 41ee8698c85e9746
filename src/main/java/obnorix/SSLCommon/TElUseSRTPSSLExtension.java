/*
 * Holds the SRTP protection profiles and the MKI of extension type 14, and converts them to and
 * from the payload. The payload is a two-byte byte-length of the profile list, then the two-byte
 * big-endian profile values, then a one-byte MKI length and the MKI bytes. setExtensionData resets
 * both fields before parsing and fills each only if its bytes are well formed. getExtensionData
 * rebuilds the payload from whatever the fields hold at the time.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElUseSRTPSSLExtension extends TElCustomSSLExtension {
    byte[] FSrtpMKI;
    int[] FSrtpProtectionProfiles;

    public void Destroy() {
        clear();
        super.Destroy();
    }

    public final void addProfile(int Value) {
        // The array grows by one and the value goes in the last slot; a null array becomes a
        // one-element array.
        FSrtpProtectionProfiles = (int[]) system.fpc_setlength_dynarr_generic(FSrtpProtectionProfiles, new int[((FSrtpProtectionProfiles != null) ? FSrtpProtectionProfiles.length : 0) + 1], false, true);
        FSrtpProtectionProfiles[((FSrtpProtectionProfiles != null) ? FSrtpProtectionProfiles.length : 0) - 1] = Value;
    }

    public void assign(TElCustomSSLExtension source) throws EConvertError {
        if (!(source instanceof TElUseSRTPSSLExtension)) {
            throw new EConvertError("Invalid object type");
        }

        super.assign(source);
        // Both arrays are cloned, so the two extensions do not share storage afterwards.
        FSrtpProtectionProfiles = SBBufferUtils.cloneArray(((TElUseSRTPSSLExtension) source).FSrtpProtectionProfiles);
        FSrtpMKI = SBBufferUtils.cloneArray(((TElUseSRTPSSLExtension) source).FSrtpMKI);
    }

    /**
     * The getters return the fields themselves, so changes made by a caller reach this extension.
     */
    public byte[] getSrtpMKI() {
        return FSrtpMKI;
    }

    public int[] getSrtpProtectionProfiles() {
        return FSrtpProtectionProfiles;
    }

    public void setExtensionData(byte[] value) {
        super.setExtensionData(value);
        FSrtpProtectionProfiles = new int[0];
        FSrtpMKI = new byte[0];
        // With fewer than three bytes, both fields stay empty.
        if ((((value != null) ? value.length : 0) < 3)) {
            return;
        }
        int idx = 0;
        int len = (value[idx] & 0xFF) << 8 | value[idx + 1] & 0xFF;
        idx += 2;
        // The list length has to fit in the payload and be even. For example, 00 04 00 01 00 02 00
        // gives profiles 1 and 2 and an empty MKI.
        if ((idx + len > ((value != null) ? value.length : 0)) || ((len & 1) != 0)) {
            return;
        }
        FSrtpProtectionProfiles = (int[]) system.fpc_setlength_dynarr_generic(FSrtpProtectionProfiles, new int[len / 2], false, true);
        int plen = 0;
        while (len > 0) {
            FSrtpProtectionProfiles[plen] = (value[idx] & 0xFF) << 8 | value[idx + 1] & 0xFF;
            plen++;
            idx += 2;
            len -= 2;
        }
        // If the MKI length byte is missing, the profiles are kept and the MKI stays empty.
        if (idx + 1 > ((value != null) ? value.length : 0)) {
            return;
        }
        len = value[idx] & 0xFF;
        idx++;
        if (idx + len > ((value != null) ? value.length : 0)) {
            return;
        }
        FSrtpMKI = SBBufferUtils.cloneArray(value, idx, len);
    }

    public byte[] getExtensionData() {
        byte[] result = SBUtils.emptyArray();
        {
            int lastIndex = ((FSrtpProtectionProfiles != null) ? FSrtpProtectionProfiles.length : 0) - 1;
            if (lastIndex >= 0) {
                for (int i = 0; i <= lastIndex; i++) {
                    int value = FSrtpProtectionProfiles[i];
                    result = SBBufferUtils.sbConcatArrays(result, SBBufferUtils.getByteArrayFromBytes((byte) (value >>> 8 & 0xFF), (byte) (value & 0xFF)));
                }
            }
        }

        int l = (result != null) ? result.length : 0;
        // With no profiles, the list is written as 00 02 00 00, a two-byte list holding profile
        // value 0.
        if (l <= 0) {
            result = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromBytes((byte) 0, (byte) 2), SBBufferUtils.getByteArrayFromBytes((byte) 0, (byte) 0));
        } else {
            result = SBBufferUtils.sbConcatArrays(SBBufferUtils.getByteArrayFromBytes((byte) (l >>> 8 & 0xFF), (byte) (l & 0xFF)), result);
        }

        // The MKI field itself is cut to 255 bytes, because its length is written in one byte.
        if ((FSrtpMKI != null) && ((FSrtpMKI != null) ? FSrtpMKI.length : 0) > 255) {
            FSrtpMKI = (byte[]) system.fpc_setlength_dynarr_generic(FSrtpMKI, new byte[255], false, true);
        }

        // A null MKI is written as a zero length byte.
        return SBBufferUtils.sbConcatArrays(result, SBBufferUtils.sbConcatArrays((byte) (((FSrtpMKI != null) ? FSrtpMKI.length : 0) & 0xFF), FSrtpMKI));
    }

    public void setSrtpMKI(byte[] Value) {
        FSrtpMKI = Value;
    }

    public void setSrtpProtectionProfiles(int[] Value) {
        FSrtpProtectionProfiles = Value;
    }

    /**
     * Under TLS 1.3 the extension belongs to ClientHello, and the allowed dispositions run from
     * ClientHello to EncryptedExtensions.
     */
    public TSBSSLExtensionDisposition getTLS13Disposition() {
        return TSBSSLExtensionDisposition.tedClientHello;
    }

    protected EnumSet getTLS13SupportedDispositions() {
        return EnumSet.range(TSBSSLExtensionDisposition.tedClientHello, TSBSSLExtensionDisposition.tedEncryptedExtensions);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public int getExtensionType() {
        return 14;
    }

    public boolean getSupportedByTLS10() {
        return true;
    }

    public boolean getSupportedByTLS13() {
        return true;
    }

    protected boolean getTLS13AllowedInHelloRetryRequest() {
        return false;
    }

    /**
     * The value is ignored, because getExtensionType always returns 14.
     */
    public void setExtensionType(int value) {

    }

}
