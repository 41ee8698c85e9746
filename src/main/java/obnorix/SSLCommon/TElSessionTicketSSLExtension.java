/*
 * Holds an opaque ticket byte array and converts it to and from a 2-byte big-endian length
 * followed by the ticket bytes. Parsing accepts only data whose prefix exactly matches the bytes
 * that follow; anything else leaves an empty ticket. An empty ticket serializes to an empty array
 * rather than a bare zero prefix. The extension reports itself as unsupported by TLS 1.3.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElSessionTicketSSLExtension extends TElCustomSSLExtension {
    byte[] FTicket;

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {

        byte[][] ba = new byte[][]{FTicket};
        SBUtils.releaseArray(ba);
        FTicket = ba[0];

        super.Destroy();
    }

    public final void setTicket(byte[] value) {
        FTicket = SBBufferUtils.cloneArray(value);
    }

    public void setExtensionData(byte[] Data) {
        super.setExtensionData(Data);

        // Null or data under two bytes cannot carry the length prefix, so the ticket becomes
        // empty.
        if ((Data == null) || (Data.length < 2)) {
            FTicket = new byte[0];
            return;
        }
        int length = ((Data[0] & 0xff) << 8) | (Data[0 + 1] & 0xff);

        // The match must be exact: five bytes with prefix 3 are accepted, while six bytes with the
        // same prefix are rejected.
        if (((Data != null ? Data.length : 0) - 2) != length) {
            FTicket = new byte[0];
            return;
        }

        FTicket = (byte[]) system.fpc_setlength_dynarr_generic(FTicket, new byte[length], false, true);
        SBBufferUtils.sbMove(Data, 2, FTicket, 0, length);
    }

    public byte[] getExtensionData() {
        byte[] empty = new byte[0];

        byte[] r = null;
        int i = 0;
        int j = 0;

        j = (FTicket != null ? FTicket.length : 0);

        // With no ticket the extension data is empty, so setting an empty ticket and serializing
        // yields zero bytes.
        if (j <= 0) {
            return new byte[0];
        }

        r = (byte[]) system.fpc_setlength_dynarr_generic(empty, new byte[j + 2], false, true);
        i = 0;

        // A 300-byte ticket gives prefix bytes 0x01 0x2C and a 302-byte result.
        r[i] = (byte) ((j >>> 8) & 0xff);
        r[i + 1] = (byte) (j & 0xff);
        i += 2;

        SBBufferUtils.sbMove(FTicket, 0, r, i, j);
        return r;
    }

    public boolean getSupportedByTLS10() {
        return true;
    }

    public void assign(TElCustomSSLExtension src) throws EConvertError {
        if (!(src instanceof TElSessionTicketSSLExtension)) {
            throw new EConvertError("Invalid object type");
        }

        super.assign(src);

        TElSessionTicketSSLExtension srcExt = (TElSessionTicketSSLExtension) (src);
        FTicket = SBBufferUtils.cloneArray(srcExt.FTicket);
    }

    public TSBSSLExtensionDisposition getTLS13Disposition() {
        return TSBSSLExtensionDisposition.tedUnknown;
    }

    protected boolean getTLS13AllowedInHelloRetryRequest() {
        return false;
    }

    protected EnumSet getTLS13SupportedDispositions() {
        EnumSet result = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
        system.fpc_enumset_copy(EnumSet.noneOf(TSBSSLExtensionDisposition.class), result);
        return result;
    }

    public boolean getSupportedByTLS13() {
        return false;
    }

    public int getExtensionType() {
        return 35;
    }

    public void clear() {
        FTicket = new byte[0];
    }

    /**
     * Returns the stored array itself, so writes into it change the ticket that getExtensionData
     * will send.
     */
    public byte[] getTicket() {
        return FTicket;
    }

    @SuppressWarnings("unchecked")
    public static void fpc_init_typed_consts_helper() {
    }

    public void setExtensionType(int value) {

    }
}
