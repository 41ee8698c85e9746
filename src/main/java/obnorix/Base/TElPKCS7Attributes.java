/*
 * Keeps a list of PKCS#7-style attributes as three parallel lists indexed together: the attribute
 * identifier bytes, an optional raw encoded form of each whole attribute, and a list of value byte
 * arrays. The byte getters and setters copy arrays in and out, while setCount, remove, clear and
 * the sort change all three lists in step, so that one index addresses one attribute. saveToBuffer
 * and loadFromBuffer convert the whole collection to and from an ASN.1 SET through SBPKCS7Utils.
 * sortLexicographically first builds any missing raw encodings from the identifier and values,
 * then orders the entries by comparing those encodings as zero-padded unsigned byte strings.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Owns its three lists and the value lists stored in FValues; Destroy, clear and remove free the
 * value lists they take out.
 */
public class TElPKCS7Attributes extends TObject {
   // Frame object handed to compareLex by quickSort; it carries no state
   public static class LexSortVars {
   }

    /**
     * Entry i of FAttributes, FRawAttributeSequences and FValues belongs to the same attribute:
     * the identifier content, the encoded attribute (an empty array when none is known yet), and
     * one TElByteArrayList of value bytes.
     */
    TElByteArrayList FAttributes = new TElByteArrayList();
    TElByteArrayList FRawAttributeSequences = new TElByteArrayList();
    ArrayList /* of TElByteArrayList */ FValues = new ArrayList();

        /**
         * Frees both byte lists, then takes each value list off the front of FValues and frees it
         * before freeing FValues itself; super.Destroy runs last, after every field has been
         * released.
         */
        @Override
        public void Destroy(){
        {
            Object[] tempVar0 = new Object[] {FAttributes};
            SBUtils.freeAndNil(tempVar0);
            FAttributes = (TElByteArrayList) tempVar0[0];
        }

        {
            Object[] tempVar0 = new Object[] {FRawAttributeSequences};
            SBUtils.freeAndNil(tempVar0);
            FRawAttributeSequences = (TElByteArrayList) tempVar0[0];
        }

        TElByteArrayList LocalValue = null;
        while(FValues.getCount() > 0) {
            LocalValue = (TElByteArrayList) FValues.getItem(0);
            FValues.removeAt(0);

            {
                Object[] tempVar0 = new Object[] {LocalValue};
                SBUtils.freeAndNil(tempVar0);
                LocalValue = (TElByteArrayList) tempVar0[0];
            }

        }

        {
            Object[] tempVar0 = new Object[] {FValues};
            SBUtils.freeAndNil(tempVar0);
            FValues = (ArrayList) tempVar0[0];
        }

        super.Destroy();
    }

    /**
     * Empties all three lists, freeing each value list instead of just dropping it; the object
     * stays usable afterwards with a count of 0.
     */
    public final void clear(){
        FAttributes.clear();
        FRawAttributeSequences.clear();
        while(FValues.getCount() > 0) {

            TElByteArrayList LocalValue = (TElByteArrayList) FValues.getItem(0);
            FValues.removeAt(0);

            {
                Object[] tempVar0 = new Object[] {LocalValue};
                SBUtils.freeAndNil(tempVar0);
                LocalValue = (TElByteArrayList) tempVar0[0];
            }

        }
    }

    /**
     * An index at or past the end gives a new empty array instead of failing; otherwise the caller
     * gets a clone, so changing it does not touch the stored identifier.
     */
    public final byte[] getAttribute(int index){
        byte[] result;
        if(FAttributes.getCount() <= index)
        {
          result = new byte[0];
        }
        else
        {
          result = SBBufferUtils.cloneArray(FAttributes.getItem(index));
        }
        return result;
    }


    /**
     * Only replaces an existing entry: an index at or past getCount() is ignored without error, so
     * setCount must grow the list first. The stored bytes are a clone of value.
     */
    public final void setAttribute(int index, byte[] value) {
        if(FAttributes.getCount() > index) {
            FAttributes.setItem(index, SBBufferUtils.cloneArray(value));
        }
    }


    /**
     * Same bounds rule as getAttribute; an empty result also means no encoding has been built for
     * this entry yet, which is what sortLexicographically tests for.
     */
    public final byte[] getRawAttributeSequence(int index){
        byte[] result;
        if(FRawAttributeSequences.getCount() <= index) {
          result = new byte[0];
        }
        else {
          result = SBBufferUtils.cloneArray(FRawAttributeSequences.getItem(index));
        }
        return result;
    }

    /**
     * Indexes past the end are ignored; the encoding steps and quickSort write encodings back
     * through this setter.
     */
    public final void setRawAttributeSequence(int index, byte[] value){
        if(FRawAttributeSequences.getCount() > index) {
            FRawAttributeSequences.setItem(index, SBBufferUtils.cloneArray(value));
        }
    }

    /**
     * Linear search comparing whole contents; returns the first matching index, or -1 when nothing
     * matches or the list is empty, so with duplicates the later matches are never found.
     */
    public final int findAttribute(byte[] value) {
        int result;
        int I;
        int stop;

        result = -1;
        for(I = 0, stop = FAttributes.getCount() - 1; I <= stop; I++)
            if(SBBufferUtils.compareContent(FAttributes.getItem(I), value)) {
                result = I;
                break;
            }
        return result;
    }

    /**
     * Unlike the byte getters, this hands back the stored list itself without cloning it, so
     * adding to it changes this attribute; copy depends on that. Past the end it returns null.
     */
    public final TElByteArrayList getValue(int index){
        TElByteArrayList result;
        if(FValues.getCount() <= index)
        {
          result = null;
        }
        else
        {
          result = (TElByteArrayList) FValues.getItem(index);
        }
        return result;
    }

    public final int getCount(){
        return FAttributes.getCount();
    }

    /**
     * Resizes all three lists to value entries. Shrinking drops entries from the end, e.g. count 3
     * with setCount(1) deletes indexes 2 then 1 and removes the FValues range starting at 1 with
     * length 2. Growing appends empty identifier and raw arrays plus a new empty value list per
     * slot.
     */
    public final void setCount(int value) {
        if(FAttributes.getCount() > value)
        {
          while(FAttributes.getCount() > value) {
            FAttributes.delete(FAttributes.getCount() - 1);
          }
          while(FRawAttributeSequences.getCount() > value) {
            FRawAttributeSequences.delete(FRawAttributeSequences.getCount() - 1);
          }
          FValues.removeRange(value, FValues.getCount() - value);
        }
        else  if(FAttributes.getCount() < value)
            {
              while(FAttributes.getCount() < value) {
                FAttributes.add(SBUtils.emptyArray());
              }
              while(FRawAttributeSequences.getCount() < value) {
                FRawAttributeSequences.add(SBUtils.emptyArray());
              }
              while(FValues.getCount() < value) {
                FValues.add_2(new TElByteArrayList());
              }
            }
    }

    /**
     * Deletes the attribute at index from all three lists and frees its value list; returns false
     * with nothing changed when index is at or past the end.
     */
    public final boolean remove(int index){
        boolean result;
        result = false;
        if(FAttributes.getCount() > index) {
            FAttributes.delete(index);
            FRawAttributeSequences.delete(index);
            TElByteArrayList LocalValue = (TElByteArrayList) null;

            LocalValue = (TElByteArrayList) FValues.getItem(index);
            FValues.removeAt(index);

            {
                Object[] tempVar0 = new Object[] {LocalValue};
                SBUtils.freeAndNil(tempVar0);
                LocalValue = (TElByteArrayList) tempVar0[0];
            }

            result = true;
        }
        return result;
    }


    /**
     * Appends this collection's entries to attrs without replacing what attrs holds. Example:
     * attrs has 2 entries and this has 3, so attrs grows to 5 and entries 0..2 land at 2..4. Byte
     * arrays are cloned, and values are added to the empty lists setCount created. A null attrs
     * does nothing.
     */
    public final void copy(TElPKCS7Attributes attrs) {
        int off;

        if(attrs != null) {
            off = attrs.getCount();
            attrs.setCount(off + FAttributes.getCount());
            for(int i = 0, stop = FAttributes.getCount() - 1; i <= stop; i++) {
                attrs.FAttributes.setItem(off + i, SBBufferUtils.cloneArray(FAttributes.getItem(i)));
                attrs.FRawAttributeSequences.setItem(off + i, SBBufferUtils.cloneArray(FRawAttributeSequences.getItem(i)));
                for(int j = 0, stop1 = getValue(i).getCount() - 1; j <= stop1; j++)
                    attrs.getValue(off + i).add(SBBufferUtils.cloneArray(getValue(i).getItem(j)));
            }
        }
    }

    /**
     * Produces an exactly sized encoding in two passes: the first call starts from a length of 0,
     * the length it writes back into i[0] sizes the array, the second call encodes into it, and
     * the array is trimmed to the final length reported. The second pass's result is returned and
     * bufferRef[0] receives the resized array.
     */
    public final boolean saveToBuffer(byte[][] bufferRef) {
        boolean result;
        byte[] buffer = bufferRef[0];
        int[] Loc = new int[1];
        int[] i = new int[1];
        
        i[0] = 0;
        saveToBuffer(buffer, i);
        Loc[0] = i[0];
        buffer =  (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[Loc[0]], false, true);

        result = saveToBuffer(buffer, Loc);
        buffer =  (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[Loc[0]], false, true);
        bufferRef[0] = buffer;
        return result;
    }

    /**
     * length[0] is the space available on entry and is overwritten with the length the encoder
     * reports. The attributes are written into a temporary tag with id 49, the ASN.1 SET tag,
     * which is freed in finally even if encoding throws.
     */
    public final boolean saveToBuffer(byte[] buffer, int[] length) {
        boolean result;
        TElASN1ConstrainedTag dummy;
        
        dummy = TElASN1ConstrainedTag.createInstance();
        try {
            SBPKCS7Utils.saveAttributes(dummy, this, (byte) 49);
            byte[][] bufferRef = new byte[][]{buffer};
            int[] lengthRef = new int[]{length[0]};
            result = dummy.saveToBuffer(bufferRef, lengthRef);
            length[0] = lengthRef[0];
        } finally {
            Object[] tempVar0 = new Object[] {dummy};
            SBUtils.freeAndNil(tempVar0);
            dummy = (TElASN1ConstrainedTag) tempVar0[0];
        }
        return result;
    }

    /**
     * Returns true only when the bytes parse, hold exactly one top-level element, that element is
     * a constructed tag 49, and processAttributes returns 0 for it; any other outcome gives false.
     */
    public final boolean loadFromBuffer(byte[] buffer, int offset, int length) {
        boolean result;
        TElASN1ConstrainedTag dummy;
        
        result = false;
        dummy = TElASN1ConstrainedTag.createInstance();
        try {
            if(dummy.loadFromBuffer(buffer, offset, length) && dummy.getCount() == 1 && dummy.getField(0).checkType((byte) 49, true)) {
                if(SBPKCS7Utils.processAttributes(dummy.getField(0), this) == 0)
                  result = true;
            }
        } finally {
            Object[] tempVar0 = new Object[] {dummy};
            SBUtils.freeAndNil(tempVar0);
            dummy = (TElASN1ConstrainedTag) tempVar0[0];
        }
        return result;
    }

    /**
     * Compares two byte strings after padding the shorter one with trailing zeros to the longer
     * length, treating null as empty. The result is the difference of the first unequal bytes,
     * e.g. {0x01} vs {0x01, 0x05} gives 0 - 5 = -5, while {0x01} vs {0x01, 0x00} gives 0 because
     * the padding makes them equal. This is the zero-padded comparison DER uses to order SET OF
     * elements.
     */
    public static final int compareLex(LexSortVars v, byte[] first, byte[] second) {
        int result;
        byte[] a1, a2;
        int L, l1, l2, i, stop;

        a1 = new byte[]{};
        a2 = new byte[]{};

        if(first != null)
            l1 = first.length;
        else
            l1 = 0;
        if(second != null)
            l2 = second.length;
        else
            l2 = 0;
        L = (int) SBUtils.max((long)l1, (long)l2);

        a1 =  (byte[]) system.fpc_setlength_dynarr_generic(a1, new byte[L], false, true);
        a2 =  (byte[]) system.fpc_setlength_dynarr_generic(a2, new byte[L], false, true);

        SBBufferUtils.sbMove(first, 0, a1, 0, l1);
        SBBufferUtils.sbMove(second, 0, a2, 0, l2);
        SBBufferUtils.fillChar(a1, L - l1, (byte) 0, 0);
        SBBufferUtils.fillChar(a2, L - l2, (byte) 0, 0);

        result = 0;

        for(i = 0, stop = L - 1; i <= stop; i++) {
            // Masking with 0xFF compares bytes as unsigned, so {0x80} vs {0x7F} gives 128 - 127 =
            // 1 instead of a negative signed difference.
            result = ((int)a1[i] & 0xFF) - ((int)a2[i]&0xFF);
            if(result != 0)
              break;
        }

        {
            byte[][] tempVar0 = new byte[][] {a1};
            SBUtils.releaseArray(tempVar0);
            a1 = tempVar0[0];
        }
        {
            byte[][] tempVar0 = new byte[][] {a2};
            SBUtils.releaseArray(tempVar0);
            a2 = tempVar0[0];
        }
        return result;
    }

    /**
     * In-place Hoare-style quicksort of entries L..R by their raw encodings, pivoting on the
     * middle entry. Each swap moves the encoding, identifier and value list together so the
     * parallel lists stay aligned. The left part is sorted by recursion and the right part by
     * looping with L = I. Requires 0 <= L <= R < getCount().
     */
    protected final void quickSort(int L, int R) {
        byte[] X;
        byte[] Temp;
        Object LocalValue;
        int I, J;
        LexSortVars v = new LexSortVars();

        do {
            // X is a clone, so later swaps that overwrite the middle slot leave the pivot value
            // unchanged.
            X = getRawAttributeSequence((L + R) >>> 1);
            I = L;
            J = R;
            do {
                // An element not less than X, at worst one equal to the pivot, stops this scan,
                // and the matching element stops the J scan below, keeping both inside L..R.
                while(compareLex(v, getRawAttributeSequence(I), X) < 0)
                    I++;
    
    
                while(compareLex(v, getRawAttributeSequence(J), X) > 0)
                    J--;
    
                if(J >= I) {
                    if(J != I) {
                        Temp = getRawAttributeSequence(I);
                        setRawAttributeSequence(I, getRawAttributeSequence(J));
                        setRawAttributeSequence(J, SBBufferUtils.cloneArray(Temp));

                        Temp = getAttribute(I);
                        setAttribute(I, getAttribute(J));
                        setAttribute(J, SBBufferUtils.cloneArray(Temp));

                        // Value lists are swapped as object references; none is copied or freed.
                        LocalValue = FValues.getItem(I);
                        FValues.setItem(I, FValues.getItem(J));
                        FValues.setItem(J, LocalValue);
                    }
                    I++;
                    J--;
                }
            } while (J >= I);

            if(J > L)
                quickSort(L, J);
            L = I;
        } while(I < R);
    }

    /**
     * Builds any missing raw encodings, then sorts all entries by them. An entry that already has
     * a raw sequence keeps it, so loaded encodings are compared as they were read. With no entries
     * nothing happens, which also avoids calling quickSort(0, -1).
     */
    public final void sortLexicographically() {
        byte[] value;
        TElASN1ConstrainedTag attr;
        TElASN1SimpleTag oidField;
        TElASN1ConstrainedTag valuesField;
        int[] valueLen = new int[1];

        value = new byte[]{};

        if(getCount() != 0) {
            for(int i1 = 0, stop = getCount() - 1; i1 <= stop; i1++)
                if((getRawAttributeSequence(i1) != null?getRawAttributeSequence(i1).length:0) == 0) // there are no raw attributes, so, we need to prepopulate
                {
                    // The built encoding is an ASN.1 SEQUENCE (tag 48) holding an OBJECT
                    // IDENTIFIER (tag 6) with the stored identifier bytes, followed by a SET (tag
                    // 49) of the values.
                    attr = TElASN1ConstrainedTag.createInstance();
                    try {
                        attr.setTagId((byte) 48);
                        oidField = (TElASN1SimpleTag)attr.getField(attr.addField(false));
                        oidField.setTagId((byte) 6);
                        oidField.setContent(FAttributes.getItem(i1));
                        valuesField = (TElASN1ConstrainedTag)attr.getField(attr.addField(true));
                        valuesField.setTagId((byte) 49);
                        for(int j1 = 0, stop1 = getValue(i1).getCount() - 1; j1 <= stop1; j1++) {
                            oidField = (TElASN1SimpleTag)valuesField.getField(valuesField.addField(false));
                            // Values are written without a tag header, so each stored value's
                            // bytes are emitted exactly as stored and must already form a complete
                            // encoded element.
                            oidField.setWriteHeader(false);
                            oidField.setContent(getValue(i1).getItem(j1));
                        }
                        // Two-pass save: saving with a length of 0 reports a size in valueLen, the
                        // array is resized to it and saved again, then trimmed to the length
                        // written. value is reused across entries, which is why valueLen is reset
                        // each time.
                        valueLen[0] = 0;
                        byte[][] valueRef = new byte[][] {value};
                        attr.saveToBuffer(valueRef, valueLen);
                        value =  (byte[]) system.fpc_setlength_dynarr_generic(valueRef[0], new byte[valueLen[0]], false, true);
                        valueRef = new byte[][] {value};
                        attr.saveToBuffer(valueRef, valueLen);
                        value =  (byte[]) system.fpc_setlength_dynarr_generic(valueRef[0], new byte[valueLen[0]], false, true);

                        // Stored through the setter as a clone, so the shared value buffer can be
                        // overwritten for the next entry.
                        setRawAttributeSequence(i1, SBBufferUtils.cloneArray(value));
                    } finally {
                        Object[] tempVar0 = new Object[] {attr};
                        SBUtils.freeAndNil(tempVar0);
                        attr = (TElASN1ConstrainedTag) tempVar0[0];
                    }
                }
    
            quickSort(0, getCount() - 1);

            byte[][] tempVar1 = new byte[][] {value};
            SBUtils.releaseArray(tempVar1);
            value = tempVar1[0];
        }
    }

    /**
     * Same encoding step as sortLexicographically, without the sort. Only entries whose raw
     * sequence is empty are built, so an entry whose identifier or values changed after its raw
     * sequence was set keeps the old encoding.
     */
    public final void recalculateRawAttributeSequences(){
        byte[] value;
        TElASN1ConstrainedTag attr;
        TElASN1SimpleTag oidField;
        TElASN1ConstrainedTag valuesField;
        int[] valueLen = new int[1];

        value = new byte[]{};

        for(int i = 0, stop = getCount() - 1; i <= stop; i++)
            if((getRawAttributeSequence(i) != null?getRawAttributeSequence(i).length:0) == 0) { // there are no raw attributes, so, we need to prepopulate
                attr = TElASN1ConstrainedTag.createInstance();
                try {
                    attr.setTagId((byte) 48);
                    oidField = (TElASN1SimpleTag)attr.getField(attr.addField(false));
                    oidField.setTagId((byte) 6);
                    oidField.setContent(FAttributes.getItem(i));
                    valuesField = (TElASN1ConstrainedTag)attr.getField(attr.addField(true));
                    valuesField.setTagId((byte) 49);
                    for(int j = 0, stop1 = getValue(i).getCount() - 1; j <= stop1; j++) {
                        oidField = (TElASN1SimpleTag)valuesField.getField(valuesField.addField(false));
                        oidField.setWriteHeader(false);
                        oidField.setContent(getValue(i).getItem(j));
                    }
                    valueLen[0] = 0;
                    byte[][] valueRef = new byte[][] {value};
                    attr.saveToBuffer(valueRef, valueLen);
                    value =  (byte[]) system.fpc_setlength_dynarr_generic(valueRef[0], new byte[valueLen[0]], false, true);
                    valueRef = new byte[][] {value};
                    attr.saveToBuffer(valueRef, valueLen);
                    value =  (byte[]) system.fpc_setlength_dynarr_generic(valueRef[0], new byte[valueLen[0]], false, true);

                    setRawAttributeSequence(i, SBBufferUtils.cloneArray(value));
                } finally {
                    Object[] tempVar1 = new Object[] {attr};
                    SBUtils.freeAndNil(tempVar1);
                    attr = (TElASN1ConstrainedTag) tempVar1[0];
                }
            }
    }


    static {
        // Runs the typed-constant initializer when the class loads; the helper below has an empty
        // body.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
