/*
 * Holds one byte string as a control attribute and converts it to and from its ASN.1 OCTET STRING
 * form. setPopLinkRandom or loadFromBuffer fills the field, saveToBuffer encodes it into a caller
 * buffer, and Destroy releases it. Instances come from the constructor or from create, which
 * reflectively calls the static factory of the class passed in.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBInteger;

public class TElPopLinkRandomAttribute extends TElControlAttribute {
    /**
     * Starts as an empty array rather than null; getPopLinkRandom hands out this array itself, so
     * callers share it.
     */
    byte[] FPopLinkRandom = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPopLinkRandomAttribute() {
        super();
    }

    /**
     * The field goes through a one-element array so releaseArray can replace the reference, and
     * the result is written back before the base class is destroyed.
     */
    public void Destroy() {
        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = FPopLinkRandom;
        SBUtils.releaseArray(ref);
        FPopLinkRandom = ref[0];
        super.Destroy();
    }

    public byte[] getOID() {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_RANDOM);
    }

    public final void setPopLinkRandom(byte[] value) {
        FPopLinkRandom = SBBufferUtils.cloneArray(value);
    }

    /**
     * capacity is in/out: on return it holds the encoded length whether or not the encoding fits.
     * For example, an 18-byte encoding with capacity 10 sets capacity to 18 and returns false
     * without writing, so the caller can allocate 18 bytes and retry; with capacity 32 it sets
     * capacity to 18 and copies 18 bytes.
     */
    public boolean saveToBuffer(byte[] buf, int off, TSBInteger capacity) {
        boolean result = false;
        byte[] v = null;
        try {
            v = SBASN1.writeOctetString(FPopLinkRandom);
            if (TSBInteger.greater(TSBInteger.assign(v != null ? v.length : 0), capacity)) {
                TSBInteger.assign(v != null ? v.length : 0).fpcDeepCopy(capacity);
                result = false;
                return result;
            }
            TSBInteger.assign(v != null ? v.length : 0).fpcDeepCopy(capacity);
            // Copies to index off of buf.
            SBBufferUtils.sbMove(v, 0, buf, off, TSBInteger.assign(capacity));
            result = true;
        } finally {
            // Releases the temporary encoding on every path, including the early false return.
            byte[][] ref = new byte[1][];
            system.fpc_initialize_array_dynarr(ref, 0);
            ref[0] = v;
            SBUtils.releaseArray(ref);
        }
        return result;
    }

    public void loadFromBuffer(byte[] buf, int off, int size) {
        byte[] v;
        int[] tag = {0};
        // Only the size bytes starting at off are parsed, and they must hold a single simple
        // element.
        v = SBStrUtils.sbCopy(buf, off, size);
        v = SBASN1Tree.asn1ReadSimpleValue(v, tag);
        // Tag 4 is the ASN.1 OCTET STRING; empty content is rejected too, so a loaded value always
        // has at least one byte.
        if ((v != null ? v.length : 0) == 0 || tag[0] != 4) {
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
        }
        // Stores the parsed content bytes, replacing any previous value.
        FPopLinkRandom = v;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    static public TElPopLinkRandomAttribute create(Class<? extends TElControlAttribute> currentClass) {
        CreateProcVar proc = new CreateProcVar();
        new CreateProcVar(currentClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
        return proc.invoke();
    }

    /**
     * currentClass is ignored; this always returns a new TElPopLinkRandomAttribute.
     */
    public static TElPopLinkRandomAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> currentClass) {
        return new TElPopLinkRandomAttribute();
    }

    public static void fpc_init_typed_consts_helper() {}

    public final byte[] getPopLinkRandom() {
        return FPopLinkRandom;
    }

    /**
     * Typed wrapper over the reflective method reference used by create; invoke casts the returned
     * object to this class.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElPopLinkRandomAttribute invoke() {
            return (TElPopLinkRandomAttribute) invokeObjectFunc(new Object[0]);
        }
    }

}
