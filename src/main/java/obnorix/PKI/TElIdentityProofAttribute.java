/*
 * Holds an identity-proof control attribute as one byte string and converts it to and from its DER
 * form, an OCTET STRING. saveToBuffer encodes the stored bytes and copies them out, loadFromBuffer
 * parses one simple value and keeps its content, and getOID supplies the identifier constant the
 * attribute is filed under. The static create wraps the given class and the method name
 * create__fpcvirtualclassmethod__ in a CreateProcVar and returns what its invoke yields.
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

public class TElIdentityProofAttribute extends TElControlAttribute  {

    /**
     * Starts as an empty array rather than null; loadFromBuffer replaces it with parsed content
     * and the setters with the result of cloneArray.
     */
    byte[] FIdentifyProof = SBUtils.emptyArray();

    @Override
    public void Destroy() {
        // releaseArray takes a one-element array so it can write back the released reference,
        // which is then stored in the field again.
        byte[][] b$ref$0 = new byte[1][];
        system.fpc_initialize_array_dynarr(b$ref$0, 0);
        b$ref$0[0] = FIdentifyProof;
        SBUtils.releaseArray(b$ref$0);
        FIdentifyProof = b$ref$0[0];
        super.Destroy();
    }

    @Override
    public byte[] getOID() {
        return (TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF));
    }

    final void setIdentityProof(byte[] Value) {
        FIdentifyProof = SBBufferUtils.cloneArray(Value);
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int ofs, TSBInteger size) {
        boolean result = false;
        byte[] sv = null;
        sv = SBASN1.writeOctetString(FIdentifyProof);
        try {
            if (!TSBInteger.greater(TSBInteger.assign((sv != null ? sv.length : 0)), size)) {
                result = true;
                // size is set to the encoded length before the move, so only those bytes are
                // copied rather than the whole capacity.
                TSBInteger.assign((sv != null ? sv.length : 0)).fpcDeepCopy(size);
                // The copy starts at index ofs of buffer.
                SBBufferUtils.sbMove(sv, 0, buffer, ofs, TSBInteger.assign(size));
            } else {
                result = false;
                TSBInteger.assign((sv != null ? sv.length : 0)).fpcDeepCopy(size);
            }
        } finally {
            byte[][] b$ref$0 = new byte[1][];
            system.fpc_initialize_array_dynarr(b$ref$0, 0);
            b$ref$0[0] = sv;
            SBUtils.releaseArray(b$ref$0);
            sv = b$ref$0[0];
        }
        return result;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int ofs, int size) {
        byte[] Buf = SBStrUtils.sbCopy(buffer, ofs, size);
        int[] tagIdRef = new int[]{0};
        byte[] p = SBASN1Tree.asn1ReadSimpleValue(Buf, tagIdRef);
        int tagId = tagIdRef[0];
        // expects a non-empty OCTET STRING
        if (!((p != null ? p.length : 0) != 0) || tagId != 4) {
            throw new EElCertificateRequestError("Control attribute values is corrupted");
        }
        FIdentifyProof = p;
    }

    // dispatches to the virtual class constructor of the given class
    public static TElIdentityProofAttribute create(Class<? extends TElControlAttribute> aClass) {
        CreateProcVar createProc = new CreateProcVar();
        // The configured wrapper is copied into createProc, which is then invoked with no
        // arguments.
        new CreateProcVar(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(createProc);
        return createProc.invoke();
    }

    /**
     * Ignores aClass and returns a new instance of this class.
     */
    public static TElIdentityProofAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> aClass) {
        return new TElIdentityProofAttribute();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the stored array itself, so a caller changing it changes the attribute.
     */
    public final byte[] getIdentifyProof() {
        return FIdentifyProof;
    }

    public final void setIdentifyProof(byte[] value) {
        setIdentityProof(value);
    }

    private static final class CreateProcVar extends FpcBaseProcVarType  {

        public CreateProcVar() {
        }

        public CreateProcVar(Object aCode, String aFuncName, Class[] aArgs) {
            super(aCode, aFuncName, aArgs);
        }

        public CreateProcVar(TMethod aMethod) {
            super(aMethod);
        }

        public final obnorix.PKI.TElIdentityProofAttribute invoke() {
            return (TElIdentityProofAttribute) invokeObjectFunc(new Object[0]);

        }

    }

    static {
        // Runs the helper, whose body is empty, once when the class loads.
        fpc_init_typed_consts_helper();
    }
}
