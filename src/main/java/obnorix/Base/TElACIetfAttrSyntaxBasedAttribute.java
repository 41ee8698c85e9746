/*
 * Holds an attribute whose single value is an IetfAttrSyntax structure. That structure is kept in
 * FValue and converted to and from the raw value bytes that the parent attribute holds in FValues.
 * loadFromTag lets the parent fill FValues first and then parses the one encoded value into
 * FValue. saveToTag works the other way: it encodes FValue, appends the bytes to FValues, and only
 * then lets the parent write the tag.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACIetfAttrSyntaxBasedAttribute extends TElACAttribute {
    protected TElACIetfAttrSyntax FValue = new TElACIetfAttrSyntax();

    static {
        fpc_init_typed_consts_helper();
    }

    public TElACIetfAttrSyntax getValue() {
        return FValue;
    }

    @Override
    public void Destroy() {
        // The field is passed in a one-element array so freeAndNil can clear it, and the cleared
        // reference is copied back before the parent destructor runs.
        Object[] os = {FValue};
        SBUtils.freeAndNil(os);
        FValue = (TElACIetfAttrSyntax) os[0];
        super.Destroy();
    }

    @Override
    public void loadFromTag(TElASN1ConstrainedTag tag) {
        super.loadFromTag(tag);
        // More than one value raises format error 37377, so only a single value is ever decoded.
        if (FValues.getCount() > 1) {
            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
        }
        TElASN1ConstrainedTag t = TElASN1ConstrainedTag.createInstance();
        try {
            byte[] value = FValues.getItem(0);
            // A null value counts as length 0. A buffer that fails to parse or yields no fields is
            // rejected, so getField(0) below has an element to return.
            if (!t.loadFromBuffer(value, 0, (value != null) ? value.length : 0) || t.getCount() == 0) {
                throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
            }
            TElASN1ConstrainedTag tmp = (TElASN1ConstrainedTag) (t.getField(0));
            FValue.loadFromTag(tmp);
        }  finally {
            Object[] os = {t};
            SBUtils.freeAndNil(os);
            t = (TElASN1ConstrainedTag) os[0];
        }
    }

    @Override
    public void saveToTag(TElASN1ConstrainedTag tag) {
        byte[] tmp = new byte[0];
        TElASN1ConstrainedTag t = TElASN1ConstrainedTag.createInstance();
        try {
            FValue.saveToTag(t);
            int[] l_ref = new int[1];
            // first pass obtains the required buffer size
            {
                byte[][] b_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(b_ref, 0);
                b_ref[0] = tmp;
                int[ ] l = new int[]{ 0 };
                // First pass: with an empty buffer and a length of 0, the call reports the needed
                // size in l, and the buffer is then resized to that size.
                t.saveToBuffer(b_ref, 0, l);
                b_ref[0] = (byte[]) system.fpc_setlength_dynarr_generic(b_ref[0], new byte[l[0]], false, true);
                l_ref[0] = l[0];
                tmp = b_ref[0];
            }
            {
                byte[][] b_ref = new byte[1][];
                system.fpc_initialize_array_dynarr(b_ref, 0);
                b_ref[0] = tmp;
                // The second pass writes into the sized buffer and stores the written length in
                // l_ref, and the array is trimmed to that length.
                t.saveToBuffer(b_ref, 0, l_ref);
                b_ref[0] = (byte[]) system.fpc_setlength_dynarr_generic(b_ref[0], new byte[l_ref[0]], false, true);
                tmp = b_ref[0];
            }
            FValues.add(tmp);
        }  finally {
            Object[] os = {t};
            SBUtils.freeAndNil(os);
            t = (TElASN1ConstrainedTag) os[0];
        }
        // The parent writes the tag from FValues, so the encoded value must be appended before
        // this call.
        super.saveToTag(tag);
    }

    static public void fpc_init_typed_consts_helper() {
    }

}
