/*
 * Holds a content reference made of a content type OID, a content identifier and an originator
 * signature value. It converts these to and from an ASN.1 SEQUENCE (tag 48) of an OBJECT
 * IDENTIFIER (tag 6) and two OCTET STRINGs (tag 4), in that order. Setters clone their input and
 * mark the value for rebuilding. getValue rebuilds the encoding and caches it in FValue, while
 * setValue parses an encoding and checks it strictly.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSContentReference extends TElCMSProperty {
    protected byte[] FContentIdentifier;
    protected byte[] FContentType;
    protected byte[] FOriginatorSignatureValue;

    static {
        fpc_init_typed_consts_helper();
    }

    protected byte[] getObjectID() {
        // Identifies this property by the content-reference OID constant.
        return TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_REFERENCE);
    }

    public final void setContentType(byte[] value) {
        FContentType = SBBufferUtils.cloneArray(value);
        // The flag makes the next getValue rebuild the encoding from the fields.
        FRecalculateValue = true;
    }

    public final void setContentIdentifier(byte[] value) {
        FContentIdentifier = SBBufferUtils.cloneArray(value);
        FRecalculateValue = true;
    }

    public final void setOriginatorSignatureValue(byte[] value) {
        FOriginatorSignatureValue = SBBufferUtils.cloneArray(value);
        FRecalculateValue = true;
    }

    protected byte[] getValue() {
        byte[] result = new byte[0];
        if (!FRecalculateValue)
        //return current
        {
            // Returns a copy of the cached encoding, so callers cannot change FValue.
            result = SBBufferUtils.cloneArray(FValue);
        } else {
            TElASN1ConstrainedTag ref = TElASN1ConstrainedTag.createInstance();

            TElASN1SimpleTag refTag;
            try {
                //build tag
                ref.setTagId((byte) 48);

                // All three elements are always written in the fixed order type, identifier,
                // signature, even when some are empty; setValue expects exactly this order.
                refTag = ((TElASN1SimpleTag) ref.getField(ref.addField(false)));
                refTag.setTagId((byte) 6);
                refTag.setContent(FContentType);
                refTag = ((TElASN1SimpleTag) ref.getField(ref.addField(false)));
                refTag.setTagId((byte) 4);
                refTag.setContent(FContentIdentifier);
                refTag = ((TElASN1SimpleTag) ref.getField(ref.addField(false)));
                refTag.setTagId((byte) 4);
                refTag.setContent(FOriginatorSignatureValue);

                byte[][] refBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(refBuf, 0);
                refBuf[0] = result;
                int[] refSize = new int[1];
                // The first save reports the required length in refSize. After refBuf is sized to
                // that length, the second save writes the bytes and the result is trimmed to it.
                ref.saveToBuffer(refBuf, refSize);
                refBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(refBuf[0],
                        new byte[refSize[0]], false, true);

                ref.saveToBuffer(refBuf, refSize);
                result = (byte[]) system.fpc_setlength_dynarr_generic(refBuf[0],
                        new byte[refSize[0]], false, true);
            } finally {
                Object[] _originalArgs = new Object[]{ref};
                SBUtils.freeAndNil(_originalArgs);
                ref = (TElASN1ConstrainedTag) _originalArgs[0];
            }

            // Caches a copy, which later calls return until a setter marks the value as changed.
            FValue = SBBufferUtils.cloneArray(result);
        }
        return result;
    }

    protected void setValue(byte[] value) {
        super.setValue(value);
        boolean valid;

        // Parsing succeeds only for one outer SEQUENCE holding exactly three elements, typed OID,
        // OCTET STRING and OCTET STRING. A failed load, a wrong count or a wrong type all lead to
        // error 9237. Example: a SEQUENCE with only two elements fails the count check.
        TElASN1ConstrainedTag ref = TElASN1ConstrainedTag.createInstance();
        try {
            //load tag
            valid = ref.loadFromBuffer(value);
            //check magic
            valid = valid && (ref.getCount() == 1 && ref.getField(0).checkType((byte) 48, true));
            //load content reference
            if (valid) {
                TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) (ref.getField(0));
                valid = (seq.getCount() == 3 && seq.getField(0).checkType((byte) 6, false)
                        && seq.getField(1).checkType((byte) 4, false)
                        && seq.getField(2).checkType((byte) 4, false));
                if (valid) {
                    // The fields are replaced only after the whole structure has passed the check,
                    // so on error they keep their previous values.
                    FContentType = ((TElASN1SimpleTag) seq.getField(0)).getContent();
                    FContentIdentifier = ((TElASN1SimpleTag) seq.getField(1)).getContent();
                    FOriginatorSignatureValue = ((TElASN1SimpleTag) seq.getField(2)).getContent();
                }
            }
            if (!valid) {
                throw new EElCMSError(9237, "Invalid content reference");
            }
        } finally {
            Object[] _originalArgs = new Object[]{ref};
            SBUtils.freeAndNil(_originalArgs);
            ref = (TElASN1ConstrainedTag) _originalArgs[0];
        }

        // Clearing the flag lets getValue return the stored value instead of rebuilding it.
        FRecalculateValue = false;
    }

    public void Destroy() {
        byte[][] refb = new byte[1][];
        system.fpc_initialize_array_dynarr(refb, 0);
        refb[0] = FContentType;
        byte[][] refb1 = new byte[1][];
        system.fpc_initialize_array_dynarr(refb1, 0);
        refb1[0] = FContentIdentifier;
        byte[][] refb2 = new byte[1][];
        system.fpc_initialize_array_dynarr(refb2, 0);
        refb2[0] = FOriginatorSignatureValue;
        // The three buffers are released together, and the returned replacements are written back
        // to the fields.
        SBUtils.releaseArrays(refb, refb1, refb2);
        FContentType = refb[0];
        FContentIdentifier = refb1[0];
        FOriginatorSignatureValue = refb2[0];

        super.Destroy();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public byte[] getContentIdentifier() {
        return FContentIdentifier;
    }

    public byte[] getContentType() {
        return FContentType;
    }

    public byte[] getOriginatorSignatureValue() {
        return FOriginatorSignatureValue;
    }
}
