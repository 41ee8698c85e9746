/*
 * Holds a version-2 identity-proof control attribute made of a hash algorithm identifier, a MAC
 * algorithm identifier and a witness byte string, and converts it to and from DER. saveToBuffer
 * builds a SEQUENCE tree of the two identifiers followed by the witness as an OCTET STRING and
 * lets the tree write itself; loadFromBuffer parses a tree, checks its shape and fills the three
 * fields by position. Both identifiers must be set before saving, because saveToBuffer calls
 * saveToTag on them directly. Destroy frees both identifiers, including objects handed in through
 * the setters.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

public class TElIdentityProofV2Attribute extends TElControlAttribute  {

    /**
     * Null until set or loaded; Destroy frees it when non-null.
     */
    TElAlgorithmIdentifier FHashAlgID = null;
    TElAlgorithmIdentifier FMacAlgID = null;
    byte[] FWitness = SBUtils.emptyArray();

    @Override
    public void Destroy() {
        // Each identifier goes through freeAndNil in a one-element array so the cleared reference
        // is written back into the field.
        Object[] t$ref$0 = null;
        if (FHashAlgID != null) {
            t$ref$0 = new Object[]{FHashAlgID};
            SBUtils.freeAndNil(t$ref$0);
            FHashAlgID = (TElAlgorithmIdentifier) t$ref$0[0];
        }
        if (FMacAlgID != null) {
            t$ref$0 = new Object[]{FMacAlgID};
            SBUtils.freeAndNil(t$ref$0);
            FMacAlgID = (TElAlgorithmIdentifier) t$ref$0[0];
        }
        super.Destroy();
    }

    @Override
    public byte[] getOID() {
        return (TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF_V2));
    }

    public final void setWitness(byte[] Value) {
        FWitness = SBBufferUtils.cloneArray(Value);
    }

    @Override
    public boolean saveToBuffer(byte[] buffer, int ofs, TSBInteger size) {
        boolean result = false;
        TElASN1ConstrainedTag tag = null;
        tag = TElASN1ConstrainedTag.createInstance();
        try {
            // 48 is the DER tag of a constructed SEQUENCE.
            tag.setTagId((byte) 48);

            // addField(true) adds a constructed child and returns its index; getField fetches it
            // so the identifier writes its encoding into it.
            TElASN1ConstrainedTag b$ref$0 = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            FHashAlgID.saveToTag(b$ref$0);

            TElASN1ConstrainedTag b$ref$1 = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            FMacAlgID.saveToTag(b$ref$1);

            // The header is switched off because the content set below is already a complete OCTET
            // STRING encoding with its own tag and length.
            TElASN1SimpleTag b$ref$2 = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            b$ref$2.setWriteHeader(false);
            b$ref$2.setContent(SBASN1.writeOctetString(FWitness));

            result = tag.saveToBuffer(buffer, ofs, size);
        } finally {
            Object[] t$ref$1 = null;
            t$ref$1 = new Object[]{tag};
            SBUtils.freeAndNil(t$ref$1);
            tag = (TElASN1ConstrainedTag) t$ref$1[0];
        }
        return result;
    }

    @Override
    public void loadFromBuffer(byte[] buffer, int ofs, int size) {
        TElASN1ConstrainedTag tag = null;
        tag = TElASN1ConstrainedTag.createInstance();
        try {
            // Loading must yield exactly one top-level element, and it must be constructed, or the
            // same error is thrown.
            if (!tag.loadFromBuffer(buffer, ofs, size) || tag.getCount() != 1) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            if (!tag.getField(0).getIsConstrained()) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

            TElASN1ConstrainedTag b$ref$0 = (TElASN1ConstrainedTag) tag.getField(0);
            // The inner element needs exactly three children in this order: two constructed
            // SEQUENCEs (tag 48) and one primitive OCTET STRING (tag 4); any other count or order
            // is rejected.
            if ((b$ref$0.getCount() != 3) || !b$ref$0.getField(0).checkType((byte) 48,
                            true) || !b$ref$0.getField(1).checkType((byte) 48,
                            true) || !b$ref$0.getField(2).checkType((byte) 4,
                            false)) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }


            // Each identifier is built fresh from its subtree by createFromTag.
            FHashAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag) b$ref$0.getField(0)));
            FMacAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ((TElASN1ConstrainedTag) b$ref$0.getField(1)));
            FWitness = ((TElASN1SimpleTag) b$ref$0.getField(2)).getContent();
        } finally {
            // The parse tree is freed on success and after any of the rejections above.
            Object[] t$ref$1 = null;
            t$ref$1 = new Object[]{tag};
            SBUtils.freeAndNil(t$ref$1);
            tag = (TElASN1ConstrainedTag) t$ref$1[0];
        }
    }

    // dispatches to the virtual class constructor of the given class
    public static TElIdentityProofV2Attribute create(Class<? extends TElControlAttribute> aClass) {
        CreateProcVar createProc = new CreateProcVar();
        new CreateProcVar(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(createProc);
        return createProc.invoke();
    }

    /**
     * Ignores aClass and returns a new instance of this class.
     */
    public static TElIdentityProofV2Attribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> aClass) {
        return new TElIdentityProofV2Attribute();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final TElAlgorithmIdentifier getHashAlgID() {
        return FHashAlgID;
    }

    public final TElAlgorithmIdentifier getMacAlgID() {
        return FMacAlgID;
    }

    public final byte[] getWitness() {
        return FWitness;
    }

    /**
     * Stores the reference as given; Destroy later frees this object.
     */
    public final void setHashAlgID(TElAlgorithmIdentifier value) {
        FHashAlgID = value;
    }

    public final void setMacAlgID(TElAlgorithmIdentifier value) {
        FMacAlgID = value;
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

        /**
         * Casts the wrapped call's result to this attribute class.
         */
        public final obnorix.PKI.TElIdentityProofV2Attribute invoke() {
            return (TElIdentityProofV2Attribute) invokeObjectFunc(new Object[0]);

        }

    }

    static {
        fpc_init_typed_consts_helper();
    }
}
