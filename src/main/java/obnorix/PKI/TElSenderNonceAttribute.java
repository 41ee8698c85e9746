/*
 * Holds one nonce byte array as a control attribute and converts it to and from an ASN.1 OCTET
 * STRING. saveToBuffer encodes FNonce, always reports the encoded size back through len, and
 * copies bytes only when the space given in len is enough. loadFromBuffer reads one simple ASN.1
 * value from a slice of the buffer and rejects it unless it is a non-empty OCTET STRING. setNonce
 * stores a copy of its input, while getNonce returns the held array itself.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

public class TElSenderNonceAttribute extends TElControlAttribute {
    /**
     * Starts as emptyArray() rather than null; loadFromBuffer never stores an empty value here,
     * but setNonce can.
     */
    byte[] FNonce = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    private static final class CreatorRef extends FpcBaseProcVarType {
        public CreatorRef() {}

        public CreatorRef(Object object, String name, Class[] parameterTypes) {
            super(object, name, parameterTypes);
        }

        public CreatorRef(TMethod method) {
            super(method);
        }

        public final TElSenderNonceAttribute invoke() {
            return (TElSenderNonceAttribute) invokeObjectFunc(new Object[0]);
        }
    }

    @Override
    public void Destroy() {
        // releaseArray works through a one-element holder so it can replace the reference, and the
        // result is written back to FNonce before the parent destructor runs.
        byte[][] nonceRef = {FNonce};
        SBUtils.releaseArray(nonceRef);
        FNonce = nonceRef[0];
        super.Destroy();
    }

    public static TElSenderNonceAttribute create(Class<? extends TElControlAttribute> type) {
        CreatorRef ref = new CreatorRef();
        // resolves the class-specific factory by name, so subclasses are honoured
        new CreatorRef(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(ref);
        return ref.invoke();
    }

    public static TElSenderNonceAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> type) {
        return new TElSenderNonceAttribute();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public byte[] getOID() {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_SENDER_NONCE);
    }

    public final byte[] getNonce() {
        return FNonce;
    }

    public final void setNonce(byte[] inVal) {
        FNonce = SBBufferUtils.cloneArray(inVal);
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int bufferPos, TSBInteger len) {
        boolean result = false;
        byte[] data = SBASN1.writeOctetString(FNonce);
        try {
            if (!TSBInteger.greater(TSBInteger.assign(data != null ? data.length : 0), len)) {
                result = true;
                // len is overwritten only after the capacity check above has used its incoming
                // value.
                TSBInteger.assign(data != null ? data.length : 0).fpcDeepCopy(len);
                SBBufferUtils.sbMove(data, 0, buffer, bufferPos, TSBInteger.assign(len));
            } else {
                TSBInteger.assign(data != null ? data.length : 0).fpcDeepCopy(len);
            }
        } finally {
            // The encoded copy is released in finally, even when the move throws.
            SBUtils.releaseArray(new byte[][]{data});
        }
        return result;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int bufferPos, int len) {
        // Copies only the len bytes starting at bufferPos, so pos counts from the start of this
        // slice.
        byte[] buf = SBStrUtils.sbCopy(buffer, bufferPos, len);
        int[] pos = {0};
        byte[] content = SBASN1Tree.asn1ReadSimpleValue(buf, pos);
        // After the read, the tag comes back in pos[0], and the code checks it below.
        int typ = pos[0];
        // 4 is the ASN.1 OCTET STRING tag
        if ((content != null ? content.length : 0) == 0 || typ != 4)
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        // Stores the returned content array as is, whereas setNonce goes through cloneArray.
        FNonce = content;
    }
}
