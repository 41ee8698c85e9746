/*
 * Keeps a witness byte string for a control attribute and moves it between memory and an ASN.1
 * OCTET STRING encoding. The value is set through setPopLinkWitness or parsed by loadFromBuffer,
 * written out by saveToBuffer, and released by Destroy. create looks up and runs the static
 * factory of the given class through a reflective method reference.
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

public class TElPopLinkWitnessAttribute extends TElControlAttribute {
    /**
     * Empty rather than null until a value is set; getPopLinkWitness returns this same array, not
     * a copy.
     */
    byte[] FPopLinkWitness = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPopLinkWitnessAttribute() {
        super();
    }

    /**
     * releaseArray receives the field through a one-element holder so it can swap the reference,
     * which is copied back before the base Destroy runs.
     */
    public void Destroy() {
        byte[][] ref = new byte[1][];
        system.fpc_initialize_array_dynarr(ref, 0);
        ref[0] = FPopLinkWitness;
        SBUtils.releaseArray(ref);
        FPopLinkWitness = ref[0];
        super.Destroy();
    }

    public byte[] getOID() {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS);
    }

    public final void setPopLinkWitness(byte[] value) {
        FPopLinkWitness = SBBufferUtils.cloneArray(value);
    }

    /**
     * On return capacity always holds the encoded size. With a 22-byte encoding and capacity 8,
     * capacity becomes 22, false is returned and buf is untouched; with capacity 64, capacity
     * becomes 22 and 22 bytes are written.
     */
    public boolean saveToBuffer(byte[] buf, int off, TSBInteger capacity) {
        boolean result = false;
        byte[] v = null;
        try {
            v = SBASN1.writeOctetString(FPopLinkWitness);
            if (TSBInteger.greater(TSBInteger.assign(v != null ? v.length : 0), capacity)) {
                TSBInteger.assign(v != null ? v.length : 0).fpcDeepCopy(capacity);
                result = false;
                return result;
            }
            TSBInteger.assign(v != null ? v.length : 0).fpcDeepCopy(capacity);
            // Writing starts at index off of buf.
            SBBufferUtils.sbMove(v, 0, buf, off, TSBInteger.assign(capacity));
            result = true;
        } finally {
            // The temporary encoding is released whether the method returns true, returns false
            // early or throws.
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
        // Parsing sees only size bytes from off; they must form one simple ASN.1 element.
        v = SBStrUtils.sbCopy(buf, off, size);
        v = SBASN1Tree.asn1ReadSimpleValue(v, tag);
        // The element must be an OCTET STRING (tag 4) with non-empty content, otherwise the value
        // counts as corrupted.
        if ((v != null ? v.length : 0) == 0 || tag[0] != 4) {
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
        }
        // The decoded content replaces the stored witness.
        FPopLinkWitness = v;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    static public TElPopLinkWitnessAttribute create(Class<? extends TElControlAttribute> currentClass) {
        CreateProcVar proc = new CreateProcVar();
        new CreateProcVar(currentClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
        return proc.invoke();
    }

    public static TElPopLinkWitnessAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> currentClass) {
        // Returns a new TElPopLinkWitnessAttribute no matter which class is passed.
        return new TElPopLinkWitnessAttribute();
    }

    public static void fpc_init_typed_consts_helper() {}

    public final byte[] getPopLinkWitness() {
        return FPopLinkWitness;
    }

    /**
     * Binds create to the static factory by name and casts its result on invoke.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElPopLinkWitnessAttribute invoke() {
            return (TElPopLinkWitnessAttribute) invokeObjectFunc(new Object[0]);
        }
    }

}
