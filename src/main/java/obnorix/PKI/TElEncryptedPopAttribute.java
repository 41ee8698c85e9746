/*
 * Holds the fields of the CMC encrypted POP control attribute and converts them to and from DER.
 * saveToBuffer builds one SEQUENCE of five elements in a fixed order: tagged request, content
 * info, POP algorithm, witness algorithm, then the witness octets. loadFromBuffer expects that
 * same order and rebuilds each field from its position. The four object fields are owned by the
 * attribute: their setters keep the passed reference and Destroy frees whatever each field holds,
 * so an object handed to a setter must not be freed elsewhere.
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

// TElEncryptedPopAttribute
//   CMC Encrypted POP control attribute
 
public class TElEncryptedPopAttribute extends TElControlAttribute
{
    
    /**
     * The four object fields are encoded in this declaration order as elements 0 to 3 of the
     * sequence, and Destroy frees each one that is non-null.
     */
    TElTaggedRequest FRequest = null;
    TElContentInfo FCMS = null;
    TElAlgorithmIdentifier FPOPAlgID = null;
    TElAlgorithmIdentifier FWitnessAlgID = null;
    /**
     * Starts as SBUtils.emptyArray() so a fresh attribute still has a witness value to encode;
     * Destroy frees only the four objects and leaves this array alone.
     */
    byte[] FWitness = SBUtils.emptyArray();

    public void Destroy() 
    {
        if (FRequest != null)
        {
            // The one-element array carries the field into freeAndNil as a by-reference argument;
            // whatever the call leaves in the slot is copied back into the field, and the same
            // pattern repeats for each owned object.
            Object[] os = {FRequest};
            SBUtils.freeAndNil(os);
            FRequest = (TElTaggedRequest) os[0];
        }
        if (FCMS != null)
        {
            Object[] os = {FCMS};
            SBUtils.freeAndNil(os);
            FCMS = (TElContentInfo) os[0];
        }
        if (FPOPAlgID != null)
        {
            Object[] os = {FPOPAlgID};
            SBUtils.freeAndNil(os);
            FPOPAlgID = (TElAlgorithmIdentifier) os[0];
        }
        if (FWitnessAlgID != null)
        {
            Object[] os = {FWitnessAlgID};
            SBUtils.freeAndNil(os);
            FWitnessAlgID = (TElAlgorithmIdentifier) os[0];
        }
        super.Destroy();
    }

    public final void setWitness(byte[] value)
    {

        {
            // Stores the cloneArray result rather than the caller's array, unlike the object
            // setters further down, which keep the passed reference.
            FWitness = SBBufferUtils.cloneArray(value);
        }

    }

    public byte[] getOID() 
    {
        // Overrides the base attribute's type identifier with the SB_CMC_OID_ENCRYPTED_POP
        // constant, passed through TByteArrayConst.assign.
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_ENCRYPTED_POP);
    }
    
    public boolean saveToBuffer(byte[] buffer, int bufferOffset, TSBInteger bufferLength) 
    {
        {
            TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
            try
            {
                // 0x30 is the universal SEQUENCE tag; all four object fields must be set before
                // saving, because each is dereferenced to write its element.
                seq.setTagId((byte)(0x30));
                TElASN1ConstrainedTag subseq = (TElASN1ConstrainedTag)(seq.getField(seq.addField(true)));
                FRequest.saveToTag(subseq);
                subseq = (TElASN1ConstrainedTag)(seq.getField(seq.addField(true)));
                FCMS.saveToTag(subseq);
                subseq = (TElASN1ConstrainedTag)(seq.getField(seq.addField(true)));
                FPOPAlgID.saveToTag(subseq);
                subseq = (TElASN1ConstrainedTag)(seq.getField(seq.addField(true)));
                FWitnessAlgID.saveToTag(subseq);
                {
                    // Header writing is switched off and the content is the complete OCTET STRING
                    // encoding from writeOctetString, so the tag and length come from that call
                    // rather than from this node.
                    TElASN1SimpleTag tmpTag0 = (TElASN1SimpleTag)(seq.getField(seq.addField(false)));
                    tmpTag0.setWriteHeader(false);
                    tmpTag0.setContent(SBASN1.writeOctetString(FWitness));
                }
                // bufferLength is passed straight through, so buffer sizing, and what happens when
                // the buffer is too small, are decided by the sequence's own saveToBuffer.
                return seq.saveToBuffer(buffer, bufferOffset, bufferLength);
            }
            finally
            {
                // Frees the temporary tree on every exit, including when one of the saveToTag
                // calls throws.
                Object[] os = {seq};
                SBUtils.freeAndNil(os);
            }
        }
    }

    public void loadFromBuffer(byte[] buffer, int bufferOffset, int bufferLength) 
    {
        TElASN1ConstrainedTag seq = TElASN1ConstrainedTag.createInstance();
        try
        {
            // The parsed tree must hold exactly one constructed element, the attribute's SEQUENCE;
            // a parse failure or any other shape raises EElCertificateRequestError.
            if (!seq.loadFromBuffer(buffer, bufferOffset, bufferLength))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if ((seq.getCount() != 1) || !(seq.getField(0).getIsConstrained()))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag body = (TElASN1ConstrainedTag)(seq.getField(0));
            // Positions 2 and 3 must be constructed SEQUENCEs (0x30) for the two algorithm
            // identifiers, and position 4 must be a primitive OCTET STRING (0x04); positions 0 and
            // 1 are checked only through their casts and loaders below.
            if ((body.getCount() != 5) || !(body.getField(2).checkType((byte)(0x30), true)) || !(body.getField(3).checkType((byte)(0x30), true)) || !(body.getField(4).checkType((byte)(0x04), false)))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            TElASN1ConstrainedTag subseq = (TElASN1ConstrainedTag)(body.getField(0));
            // Each field is set to a new object built from the tree, in the same element order
            // that saveToBuffer writes.
            FRequest = new TElTaggedRequest();
            FRequest.loadFromTag(subseq);
            subseq = (TElASN1ConstrainedTag)(body.getField(1));
            FCMS = new TElContentInfo();
            FCMS.loadFromTag(subseq);
            FPOPAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(body.getField(2)));
            FWitnessAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(body.getField(3)));
            {
                TElASN1SimpleTag tmpTag0 = (TElASN1SimpleTag)(body.getField(4));
                // Keeps only the raw octets of the OCTET STRING, the same form setWitness stores,
                // so a load followed by a save writes the same witness.
                FWitness = tmpTag0.getContent();
            }
        }
        finally
        {
            Object[] os = {seq};
            SBUtils.freeAndNil(os);
        }
   }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds a VirtualCreateProcVar that looks up create__fpcvirtualclassmethod__ by name, with a
     * Class parameter type, on the passed class, then casts what it returns to this type.
     */
    static public TElEncryptedPopAttribute create(Class<? extends TElControlAttribute> _class_) {
        return new VirtualCreateProcVar(_class_, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
    }

    static public TElEncryptedPopAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> _class_) {
        // The _class_ argument is not used; this variant always returns a plain
        // TElEncryptedPopAttribute.
        return new TElEncryptedPopAttribute();
    }

    private static final class VirtualCreateProcVar extends FpcBaseProcVarType {
        public VirtualCreateProcVar() {
            super();
        }

        public VirtualCreateProcVar(Object component, String methodName, Class argTypes[]) {
            super(component, methodName, argTypes);
        }

        public VirtualCreateProcVar(TMethod aMethod) {
            super(aMethod);
        }

        public final TElEncryptedPopAttribute invoke() {
            return (TElEncryptedPopAttribute) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * The getters return the stored objects themselves; the attribute still frees them in Destroy.
     */
    public final TElContentInfo getCMS()
    {
        return FCMS;
    }

    public final TElAlgorithmIdentifier getPOPAlgID()
    {
        return FPOPAlgID;
    }

    public final TElTaggedRequest getRequest()
    {
        return FRequest;
    }

    public final byte[] getWitness()
    {
        return FWitness;
    }

    public final TElAlgorithmIdentifier getWitnessAlgID()
    {
        return FWitnessAlgID;
    }

    public final void setCMS(TElContentInfo value)
    {
        FCMS = value;
    }

    public final void setPOPAlgID(TElAlgorithmIdentifier value)
    {
        FPOPAlgID = value;
    }

    public final void setRequest(TElTaggedRequest value)
    {
        FRequest = value;
    }

    public final void setWitnessAlgID(TElAlgorithmIdentifier value)
    {
        FWitnessAlgID = value;
    }

}
