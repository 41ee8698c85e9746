/*
 * Holds a body part id, an algorithm identifier and a byte string, encoded together as SEQUENCE {
 * INTEGER, AlgorithmIdentifier, OCTET STRING }. saveToBuffer builds that three-field tag tree and
 * serializes it. loadFromBuffer checks the field count and the outer field types, then fills all
 * three fields from the parsed tree. Destroy frees the algorithm identifier object, including one
 * handed in through setPOPAlgID, which stores the caller's reference as is.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TSBInteger;

public class TElDecryptedPopAttribute extends TElControlAttribute {
    int FBodyPartId = 0;
    TElAlgorithmIdentifier FPOPAlgID = null;
    /**
     * Starts out as the array from SBUtils.emptyArray, so an unset value encodes as an empty OCTET
     * STRING.
     */
    byte[] FPOP = SBUtils.emptyArray();

    /**
     * The identifier is freed only when one is set. freeAndNil works through a one-element array
     * and its result is written back to the field.
     */
    public void Destroy() {
        Object[] locvalues = { null };
        if (FPOPAlgID != null) {
            locvalues[0] = FPOPAlgID;
            SBUtils.freeAndNil(locvalues);
            FPOPAlgID = (TElAlgorithmIdentifier) locvalues[0];
        }
        super.Destroy();
    }

    public byte[] getOID() {
        byte[] result = null;
        result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_DECRYPTED_POP);
        return result;
    }

    public final void setPOP(byte[] Value) {
        FPOP = SBBufferUtils.cloneArray(Value);
    }

    public boolean saveToBuffer(byte[] Buffer, int Offset, TSBInteger Size) {
        boolean result = false;
        TElASN1ConstrainedTag tag = null;
        TElASN1SimpleTag sTag = null;

        tag = TElASN1ConstrainedTag.createInstance();
        try {
            // 0x30 makes the top level a SEQUENCE holding the three fields in a fixed order.
            tag.setTagId((byte) 0x30);
            sTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            // The first field is the body part id, written as an INTEGER.
            SBASN1Tree.asn1WriteInteger(sTag, FBodyPartId);
            // The second field is a constructed tag that the algorithm identifier fills with its
            // own encoding.
            TElASN1ConstrainedTag oTag = (TElASN1ConstrainedTag) tag.getField(tag.addField(true));
            FPOPAlgID.saveToTag(oTag);
            sTag = (TElASN1SimpleTag) tag.getField(tag.addField(false));
            // writeOctetString already produces a complete tag-length-value. With the header
            // turned off, the field outputs that encoding as is instead of wrapping it in a second
            // header.
            sTag.setWriteHeader(false);
            sTag.setContent(SBASN1.writeOctetString(FPOP));
            result = tag.saveToBuffer(Buffer, Offset, Size);
        } finally {
            // The tree is freed even if filling a field or serializing throws.
            Object[] locvalues = { tag };
            SBUtils.freeAndNil(locvalues);
            tag = (TElASN1ConstrainedTag) locvalues[0];
        }
        return result;
    }

    public void loadFromBuffer(byte[] Buffer, int Offset, int Size) {
        TElASN1ConstrainedTag tag = null;
        TElASN1ConstrainedTag sTag = null;
        TElASN1SimpleTag ssTag = null;

        tag = TElASN1ConstrainedTag.createInstance();
        try {
            if (!tag.loadFromBuffer(Buffer, Offset, Size))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // The parsed root must hold exactly one top-level element, and that element must be
            // constructed.
            if ((tag.getCount() != 1) || !tag.getField(0).getIsConstrained())
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            sTag = (TElASN1ConstrainedTag) tag.getField(0);
            // The sequence must have exactly three children, with the first an INTEGER (0x2) and
            // the third an OCTET STRING (0x4). The middle child is passed on to
            // TElAlgorithmIdentifier.createFromTag.
            if ((sTag.getCount() != 3) || !sTag.getField(0).checkType((byte) 0x2, false) || !sTag.getField(2).checkType(
                    (byte) 0x4, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            FBodyPartId = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) sTag.getField(0));
            // createFromTag builds a new identifier object from the middle child, and that object
            // becomes the stored FPOPAlgID.
            FPOPAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) sTag.getField(1));
            ssTag = (TElASN1SimpleTag) sTag.getField(2);
            // FPOP takes the content of the OCTET STRING field.
            FPOP = ssTag.getContent();
        } finally {
            Object[] locvalues = { tag };
            SBUtils.freeAndNil(locvalues);
            tag = (TElASN1ConstrainedTag) locvalues[0];
        }
    }

    // Dispatches to the virtual class constructor of the given class
    public static TElDecryptedPopAttribute create(Class<? extends TElControlAttribute> c) {
        return new VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).invoke();
    }

    /**
     * Returns a fresh instance with body part id 0, no algorithm identifier and an empty POP.
     */
    public static TElDecryptedPopAttribute create__fpcvirtualclassmethod__(Class<? extends TElControlAttribute> c) {
        TElDecryptedPopAttribute result = new TElDecryptedPopAttribute();
        return result;
    }

    public final int getBodyPartId() {
        return FBodyPartId;
    }

    public final byte[] getPOP() {
        return FPOP;
    }

    public final TElAlgorithmIdentifier getPOPAlgID() {
        return FPOPAlgID;
    }

    public final void setBodyPartId(int Value) {
        FBodyPartId = Value;
    }

    public final void setPOPAlgID(TElAlgorithmIdentifier Value) {
        FPOPAlgID = Value;
    }

    /**
     * Wraps a named method so that invoke() can call it and cast the result to this attribute
     * type.
     */
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
        }

        public VirtualClassMethodProcVar(Object obj, String methodName, Class[] args) {
            super(obj, methodName, args);
        }

        public VirtualClassMethodProcVar(TMethod method) {
            super(method);
        }

        public final TElDecryptedPopAttribute invoke() {
            return (TElDecryptedPopAttribute) invokeObjectFunc(new Object[0]);
        }

    }

    static {
        // Runs the typed-constant initializer when the class loads. The helper's body is empty.
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {
    }

}
