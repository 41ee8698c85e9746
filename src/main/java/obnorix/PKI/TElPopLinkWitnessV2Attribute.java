/*
 * Encodes and decodes a control attribute made of a key-generation algorithm identifier, a MAC
 * algorithm identifier and a witness byte string, laid out as one ASN.1 SEQUENCE of two SEQUENCEs
 * and an OCTET STRING. saveToBuffer builds that SEQUENCE in a temporary tag tree and lets it
 * serialize into the caller's buffer. loadFromBuffer parses the buffer into a tag tree, checks its
 * shape and rebuilds the three fields. The two identifiers are owned by this object and freed in
 * Destroy; both must be set or loaded before saving.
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

public class TElPopLinkWitnessV2Attribute extends TElControlAttribute {
    /**
     * Null until set or loaded; saveToBuffer calls into both identifiers without checking for
     * null.
     */
    TElAlgorithmIdentifier FKeyGenAlgID = null;
    TElAlgorithmIdentifier FMacAlgID = null;
    byte[] FWitness = SBUtils.emptyArray();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElPopLinkWitnessV2Attribute() {
        super();
    }

    /**
     * Frees both algorithm identifiers; any object passed to a setter is freed here too, so
     * callers must not free it themselves.
     */
    public void Destroy() {
        if (FKeyGenAlgID != null) {
            Object[] ref = {FKeyGenAlgID};
            SBUtils.freeAndNil(ref);
            FKeyGenAlgID = (TElAlgorithmIdentifier) ref[0];
        }
        if (FMacAlgID != null) {
            Object[] ref = {FMacAlgID};
            SBUtils.freeAndNil(ref);
            FMacAlgID = (TElAlgorithmIdentifier) ref[0];
        }
        super.Destroy();
    }

    public byte[] getOID() {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS_V2);
    }

    public final void setWitness(byte[] value) {
        FWitness = SBBufferUtils.cloneArray(value);
    }

    public boolean saveToBuffer(byte[] buf, int off, TSBInteger capacity) {
        // outerTag itself becomes the SEQUENCE (tag 48, 0x30) and is freed in the finally block on
        // every path.
        TElASN1ConstrainedTag outerTag = TElASN1ConstrainedTag.createInstance();
        try {
            outerTag.setTagId((byte) 48);

            TElASN1ConstrainedTag tmpTag = null;
            // addField(true) appends a constructed child and returns its index; each algorithm
            // identifier writes its own SEQUENCE into the child it is given, key-generation first,
            // then MAC, matching the order loadFromBuffer expects.
            tmpTag = (TElASN1ConstrainedTag) (outerTag.getField(outerTag.addField(true)));
            FKeyGenAlgID.saveToTag(tmpTag);

            tmpTag = (TElASN1ConstrainedTag) (outerTag.getField(outerTag.addField(true)));
            FMacAlgID.saveToTag(tmpTag);

            TElASN1SimpleTag witnessTag = (TElASN1SimpleTag) (outerTag.getField(outerTag.addField(false)));
            // The content is already a complete OCTET STRING encoding, so the child's own header
            // is turned off to avoid wrapping it twice.
            witnessTag.setWriteHeader(false);
            witnessTag.setContent(SBASN1.writeOctetString(FWitness));

            // Capacity is passed straight through, so the tag's saveToBuffer decides how a
            // too-small buffer is reported.
            boolean tmpBool = (outerTag).saveToBuffer(buf, off, capacity);
            return tmpBool;
        } finally {
            Object[] ref = {outerTag};
            SBUtils.freeAndNil(ref);
        }
    }

    public void loadFromBuffer(byte[] buffer, int offset, int size) {
        TElASN1ConstrainedTag outerTag = TElASN1ConstrainedTag.createInstance();
        try {
            // Here outerTag is only a container whose fields are the top-level elements found in
            // the buffer, unlike in saveToBuffer where it is the SEQUENCE itself.
            boolean res = outerTag.loadFromBuffer(buffer, offset, size);
            if (!res) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

            // Exactly one top-level element is allowed, and it must be constructed.
            if (outerTag.getCount() != 1 || !outerTag.getField(0).getIsConstrained()) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

            TElASN1ConstrainedTag innerTag = (TElASN1ConstrainedTag) (outerTag.getField(0));

            // Expected shape: two constructed SEQUENCEs (tag 48) followed by a primitive OCTET
            // STRING (tag 4); any other count or order throws.
            if ((innerTag.getCount() != 3) || !(innerTag.getField(0).checkType((byte) 48, true)) || !(innerTag.getField(1).checkType((byte) 48, true)) || !(innerTag.getField(2).checkType((byte) 4, false))) {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }

            // New identifiers are built from the checked tags and replace the current references;
            // the witness becomes the raw OCTET STRING content.
            FKeyGenAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) (innerTag.getField(0)));
            FMacAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) (innerTag.getField(1)));
            FWitness = ((TElASN1SimpleTag) (innerTag.getField(2))).getContent();
        } finally {
            Object[] ref = {outerTag};
            SBUtils.freeAndNil(ref);
        }
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    static public TElPopLinkWitnessV2Attribute create(Class<? extends TElControlAttribute> currentClass) {
        CreateProcVar proc = new CreateProcVar();
        new CreateProcVar(currentClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(proc);
        return proc.invoke();
    }

    /**
     * Ignores currentClass and always returns a fresh instance.
     */
    public static TElPopLinkWitnessV2Attribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> currentClass) {
        return new TElPopLinkWitnessV2Attribute();
    }

    public static void fpc_init_typed_consts_helper() {}

    public final TElAlgorithmIdentifier getKeyGenAlgID() {
        return FKeyGenAlgID;
    }

    /**
     * Stores the reference as is, so this object takes ownership of value and frees it in Destroy.
     */
    public final void setKeyGenAlgID(TElAlgorithmIdentifier value) {
        FKeyGenAlgID = value;
    }

    public final TElAlgorithmIdentifier getMacAlgID() {
        return FMacAlgID;
    }

    public final void setMacAlgID(TElAlgorithmIdentifier value) {
        FMacAlgID = value;
    }

    public final byte[] getWitness() {
        return FWitness;
    }

    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {}

        public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElPopLinkWitnessV2Attribute invoke() {
            return (TElPopLinkWitnessV2Attribute) invokeObjectFunc(new Object[0]);
        }
    }

}
