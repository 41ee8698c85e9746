/*
 * Holds a content description and a content type and converts them to and from an ASN.1 encoding:
 * a SEQUENCE (tag 48) with an optional UTF8String (tag 12) description followed by an OBJECT
 * IDENTIFIER (tag 6) content type. Setters mark the value for rebuilding. getValue rebuilds the
 * encoding when needed and caches it in FValue, and setValue parses an encoding back into the
 * fields.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElCMSContentHints extends TElCMSProperty {
    protected String FContentDescription;
    protected byte[] FContentType;

    static {
        fpc_init_typed_consts_helper();
    }

    public void Destroy() {
        String[] refstr = new String[1];
        system.fpc_initialize_array_unicodestring(refstr, 0);
        refstr[0] = FContentDescription;
        SBUtils.releaseString(refstr);
        FContentDescription = refstr[0];

        byte[][] refb = new byte[1][];
        system.fpc_initialize_array_dynarr(refb, 0);
        refb[0] = FContentType;
        SBUtils.releaseArray(refb);
        FContentType = refb[0];

        super.Destroy();
    }

    protected byte[] getObjectID() {
        // Identifies this property by the content-hints OID constant.
        return TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_HINTS);
    }

    public final void setContentDescription(String value) {
        FContentDescription = value;


        // Setting the flag makes the next getValue rebuild the encoding instead of returning the
        // cached FValue.
        FRecalculateValue = true;
    }

    public final void setContentType(byte[] value) {
        FContentType = SBBufferUtils.cloneArray(value);
        FRecalculateValue = true;
    }

    protected byte[] getValue() {
        byte[] result = new byte[0];
        if (!FRecalculateValue)
        //return current value
        {
            // Returns a copy of the cached encoding, so callers cannot alter FValue.
            result = SBBufferUtils.cloneArray(FValue);
        } else {
            TElASN1ConstrainedTag hints = TElASN1ConstrainedTag.createInstance();

            TElASN1SimpleTag hint;
            try {
                hints.setTagId((byte) 48);

                // The description element is written only when the string is non-empty; both null
                // and "" omit it.
                if ((FContentDescription == null ? 0 : FContentDescription.length()) > 0) {
                    hint = ((TElASN1SimpleTag) hints.getField(hints.addField(false)));
                    hint.setTagId((byte) 12);
                    hint.setContent(SBStrUtils.strToUTF8(FContentDescription));
                }

                // The content type element is always written, even when FContentType is empty.
                hint = ((TElASN1SimpleTag) hints.getField(hints.addField(false)));
                hint.setTagId((byte) 6);
                hint.setContent(FContentType);

                byte[][] hintsBuf = new byte[1][];
                system.fpc_initialize_array_dynarr(hintsBuf, 0);
                hintsBuf[0] = result;
                int[] hintsBufSize = new int[1];
                // The first save into the empty result buffer reports the needed length in
                // hintsBufSize. The buffer is then sized to that length, the second save writes
                // the bytes, and the result is trimmed to the reported size.
                hints.saveToBuffer(hintsBuf, hintsBufSize);
                hintsBuf[0] = (byte[]) system.fpc_setlength_dynarr_generic(hintsBuf[0],
                        new byte[hintsBufSize[0]], false, true);

                hints.saveToBuffer(hintsBuf, hintsBufSize);
                result = (byte[]) system.fpc_setlength_dynarr_generic(hintsBuf[0],
                        new byte[hintsBufSize[0]], false, true);
            } finally {
                Object[] _originalArgs = new Object[]{hints};
                SBUtils.freeAndNil(_originalArgs);
                hints = (TElASN1ConstrainedTag) _originalArgs[0];
            }

            // Caches a copy of the new encoding for later calls made while no change is pending.
            FValue = SBBufferUtils.cloneArray(result);
        }
        return result;
    }

    protected void setValue(byte[] value) {
        // Both fields are reset first, so any element missing from the new encoding reads as empty
        // afterwards.
        FContentDescription = "";
        FContentType = SBUtils.emptyArray();
        super.setValue(value);

        int idx = 0;
        TElASN1ConstrainedTag hints = TElASN1ConstrainedTag.createInstance();
        try {
            //load tag
            if ((hints.loadFromBuffer(value))) {
                //check magic
                if (hints.getCount() != 1 || !(hints.getField(0).checkType((byte) 48, true))) {
                    // The outer structure must be exactly one SEQUENCE, and anything else is
                    // rejected with error 9236. If loadFromBuffer fails, no exception is raised
                    // and the fields stay empty.
                    throw new EElCMSError(9236, "Invalid content hints");
                }
                TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) (hints.getField(0));
                // The description is optional and is taken only when the first element is a
                // UTF8String; idx then moves on, so the content type is looked for in the element
                // after it. Elements that match neither check are ignored.
                if (seq.getCount() > 0 && seq.getField(0).checkType((byte) 12, false)) {
                    FContentDescription = SBStrUtils.utf8ToStr(((TElASN1SimpleTag) seq.getField(idx)).getContent());
                    idx++;
                }

                if (seq.getCount() > idx && seq.getField(idx).checkType((byte) 6, false)) {
                    FContentType =
                            ((TElASN1SimpleTag) seq.getField(idx)).getContent();
                }
            }
        } finally {
            Object[] _originalArgs = new Object[]{hints};
            SBUtils.freeAndNil(_originalArgs);
            hints = (TElASN1ConstrainedTag) _originalArgs[0];
        }

        // Clearing the flag makes getValue serve FValue instead of rebuilding it from the parsed
        // fields.
        FRecalculateValue = false;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getContentDescription() {
        return FContentDescription;
    }

    public byte[] getContentType() {
        return FContentType;
    }
}
