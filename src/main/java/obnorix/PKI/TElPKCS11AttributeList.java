/*
 * Keeps an ordered list of PKCS#11-style attributes as two parallel lists, one of attribute IDs
 * and one of byte-array values, and every add, insert, remove and count change keeps them the same
 * length. The typed add and insert helpers encode integers and booleans into little-endian byte
 * arrays, and the platform long-int size chooses between 4 and 8 bytes. serialize writes a native
 * template into caller memory: a block of fixed-size records built by TPKCS11Attribute, followed
 * by the value bytes, with each record's pointer aimed at its own value. toString prints one
 * NAME=value line per entry, naming IDs through getAttributeNameByID.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EObnoRixError;
import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

public class TElPKCS11AttributeList extends TObject
{
    /**
     * Attribute IDs are stored as boxed ints after truncation from long, and -1 marks a slot whose
     * ID has not been set yet; index i here pairs with index i in FValues.
     */
    protected ArrayList FAttributes;
    protected TElByteArrayList FValues;
    /**
     * These four layout settings are handed to every TPKCS11Attribute built in serialize;
     * FPlatformLongIntSize also picks the integer width in add and insert and the value alignment
     * in serialize.
     */
    protected int FPlatformAlignment;
    protected int FPlatformPointerSize;
    protected int FPlatformLongIntSize;
    protected boolean FAnsiCPaddingMode;

    public TElPKCS11AttributeList(int APlatformAlignment, int APlatformPointerSize, int APlatformLongIntSize, boolean AAnsiCPaddingMode)
    {
        FAttributes = new ArrayList();
        FValues = new TElByteArrayList();
        FPlatformAlignment = APlatformAlignment;
        FPlatformPointerSize = APlatformPointerSize;
        FPlatformLongIntSize = APlatformLongIntSize;
        FAnsiCPaddingMode = AAnsiCPaddingMode;
    }

    /**
     * Both lists are freed and nilled before the base Destroy runs, so the object must not be used
     * afterwards.
     */
    @Override
    public void Destroy()
    {
        Object[] attributesRef = new Object[]{FAttributes};
        SBUtils.freeAndNil(attributesRef);
        FAttributes = (ArrayList)(attributesRef[0]);
        Object[] valuesRef = new Object[]{FValues};
        SBUtils.freeAndNil(valuesRef);
        FValues = (TElByteArrayList)(valuesRef[0]);
        super.Destroy();
    }

    /**
     * Appends an unset entry (ID -1, empty value) to both lists; the index comes from FValues.add,
     * and it matches the ID's index because the two lists always have equal length.
     */
    public final int add()
    {
        int result;
        FAttributes.add_2(-1);
        result = FValues.add(SBUtils.emptyArray());
        return result;
    }

    public final int add(long attribute, byte[] value)
    {
        int result = 0;
        result = add();
        setAttribute(result, attribute);
        // Stores the result of cloneArray rather than the caller's array reference.
        setValue(result, SBBufferUtils.cloneArray(value));
        return result;
    }

    /**
     * Encodes value little-endian in 8 bytes unless the platform long-int size is exactly 4, in
     * which case only the low 32 bits are kept; for example, 258 with size 4 becomes 02 01 00 00.
     */
    public final int add(long attribute, long value)
    {
        int result = 0;
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        if (FPlatformLongIntSize != 4)
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[8], false, true);
            buf[0] = (byte)((int)value & 255);
            buf[1] = (byte)(((int)(value >>> 8)) & 255);
            buf[2] = (byte)(((int)(value >>> 16)) & 255);
            buf[3] = (byte)(((int)(value >>> 24)) & 255);
            buf[4] = (byte)(((int)(value >>> 32)) & 255);
            buf[5] = (byte)(((int)(value >>> 40)) & 255);
            buf[6] = (byte)(((int)(value >>> 48)) & 255);
            buf[7] = (byte)(((int)(value >>> 56)) & 255);
        }
        else
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[4], false, true);
            buf[0] = (byte)((int)value & 255);
            buf[1] = (byte)(((int)(value >>> 8)) & 255);
            buf[2] = (byte)(((int)(value >>> 16)) & 255);
            buf[3] = (byte)(((int)(value >>> 24)) & 255);
        }
        // The temporary buffer is handed to releaseArray only after add has stored its cloneArray
        // result.
        result = add(attribute, buf);
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        buf = bufRef[0];
        return result;
    }

    /**
     * Encodes the boolean as a single byte, 1 for true and 0 for false.
     */
    public final int add(long attribute, boolean value)
    {
        int result = 0;
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[1], false, true);
        if (!value)
            buf[0] = 0;
        else
            buf[0] = 1;

        result = add(attribute, buf);
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        buf = bufRef[0];
        return result;
    }

    public final int addByte(long attribute, byte value)
    {
        int result = 0;
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[1], false, true);
        buf[0] = (byte)(value & 255);
        result = add(attribute, buf);
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        buf = bufRef[0];
        return result;
    }

    /**
     * Two bytes little-endian, low byte first; for example, 0x1234 becomes 34 12.
     */
    public final int addWord(long attribute, short value)
    {
        int result = 0;
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);
        buf[0] = (byte)(value & 255);
        buf[1] = (byte)(((value & 65535) >>> 8) & 255);
        result = add(attribute, buf);
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        buf = bufRef[0];
        return result;
    }

    /**
     * Keeps only the low 24 bits, little-endian, and drops any higher bits.
     */
    public final int addThreeByteInteger(long attribute, long value)
    {
        int result = 0;
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[3], false, true);
        buf[0] = (byte)((int)value & 255);
        buf[1] = (byte)(((int)(value >>> 8)) & 255);
        buf[2] = (byte)(((int)(value >>> 16)) & 255);
        result = add(attribute, buf);
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        buf = bufRef[0];
        return result;
    }

    /**
     * Picks the narrowest encoding the value fits. For example, 300 goes to addWord as 2C 01, and
     * 70000 (0x11170) goes to three bytes as 70 11 01. A negative value is below 256, so it takes
     * the one-byte branch: -1 becomes FF.
     */
    public final int addIntegerOptEnc(long attribute, long value)
    {
        int result;
        if (value < 256)
            result = addByte(attribute, (byte)((int)value & 255));
        else if (value < 65536)
            result = addWord(attribute, (short)(value & 65535));
        else if (value < 16777216)
            result = addThreeByteInteger(attribute, value);
        else
            result = add(attribute, value);
        return result;
    }

    /**
     * Inserts an unset entry at position i in both lists, which shifts every later entry up by
     * one.
     */
    public final void insert(int i)
    {
        FAttributes.insert(i, -1);
        FValues.insert(i, SBUtils.emptyArray());
    }

    /**
     * The attribute ID is truncated to int, the same as in setAttribute.
     */
    public final void insert(int i, long attribute, byte[] value)
    {
        insert(i);
        FAttributes.setItem(i, (int)attribute);
        FValues.setItem(i, SBBufferUtils.cloneArray(value));
    }

    /**
     * Uses the same width rule and byte order as add(long, long), then inserts at i instead of
     * appending.
     */
    public final void insert(int i, long attribute, long value)
    {
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        if (FPlatformLongIntSize != 4)
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[8], false, true);
            buf[0] = (byte)((int)value & 255);
            buf[1] = (byte)(((int)(value >>> 8)) & 255);
            buf[2] = (byte)(((int)(value >>> 16)) & 255);
            buf[3] = (byte)(((int)(value >>> 24)) & 255);
            buf[4] = (byte)(((int)(value >>> 32)) & 255);
            buf[5] = (byte)(((int)(value >>> 40)) & 255);
            buf[6] = (byte)(((int)(value >>> 48)) & 255);
            buf[7] = (byte)(((int)(value >>> 56)) & 255);
        }
        else
        {
            buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[4], false, true);
            buf[0] = (byte)((int)value & 255);
            buf[1] = (byte)(((int)(value >>> 8)) & 255);
            buf[2] = (byte)(((int)(value >>> 16)) & 255);
            buf[3] = (byte)(((int)(value >>> 24)) & 255);
        }
        insert(i, attribute, buf);
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        buf = bufRef[0];
    }

    public final void insert(int i, long attribute, boolean value)
    {
        byte[] buf = new byte[0];
        byte[][] bufRef = new byte[1][];
        bufRef[0] = buf;
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[1], false, true);
        if (!value)
            buf[0] = 0;
        else
            buf[0] = 1;

        insert(i, attribute, buf);
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = buf;
        SBUtils.releaseArray(bufRef);
        buf = bufRef[0];
    }

    /**
     * Removes from both lists so the indexes stay paired.
     */
    public final void remove(int i)
    {
        FValues.delete(i);
        FAttributes.removeAt(i);
    }

    /**
     * Linear scan that returns the first matching index. The search ID is truncated to int before
     * the comparison, and the result is -1 when there is no match or the list is empty.
     */
    public final int indexOf(long attribute)
    {
        int result = -1;
        int i;
        int stop;
        i = 0;
        stop = FAttributes.getCount() - 1;
        if (i <= stop)
        {
            do
            {
                if (Integer.valueOf((int)attribute).equals(FAttributes.getItem(i)))
                {
                    result = i;
                    break;
                }
                i++;
            }        while (i <= stop);
        }
        return result;
    }

    public final void clear()
    {
        FAttributes.clear();
        FValues.clear();
    }

    public final long getAttribute(int i)
    {
        long result = 0;
        // The stored Integer is sign-extended to long, so an unset slot reads back as -1.
        result = (int)(Integer)(FAttributes.getItem(i));
        return result;
    }

    public final void setAttribute(int i, long value)
    {
        FAttributes.setItem(i, (int)value);
    }

    public final byte[] getValue(int i)
    {
        byte[] result = null;
        result = FValues.getItem(i);
        return result;
    }

    /**
     * Stores the array as given, without the cloneArray step that add and insert use.
     */
    public final void setValue(int i, byte[] value)
    {
        FValues.setItem(i, value);
    }

    public final int getCount()
    {
        int result;
        result = FAttributes.getCount();
        return result;
    }

    /**
     * Shrinks by deleting from the end, or grows by appending unset entries, changing both lists
     * in the same step so they stay paired.
     */
    public final void setCount(int value)
    {
        while (FValues.getCount() > value)
        {
            FValues.delete(FValues.getCount() - 1);
            FAttributes.removeAt(FAttributes.getCount() - 1);
        }
        while (FValues.getCount() < value)
        {
            FAttributes.add_2(-1);
            FValues.add(SBUtils.emptyArray());
        }
    }

    /**
     * Clears this list first, then rebuilds it entry by entry from source, with each value passed
     * through cloneArray.
     */
    public final void assign(TElPKCS11AttributeList source)
    {
        int i;
        int stop;
        int idx;
        clear();
        i = 0;
        stop = source.getCount() - 1;
        if (i <= stop)
        {
            do
            {
                idx = add();
                setAttribute(idx, source.getAttribute(i));
                setValue(idx, SBBufferUtils.cloneArray(source.getValue(i)));
                i++;
            }            while (i <= stop);
        }
    }

    /**
     * Two-call size protocol. With bufferSize[0] == 0 it only writes the required size back;
     * otherwise the buffer must hold at least that many bytes or EObnoRixError 88080 is thrown,
     * and on return bufferSize[0] holds the number of bytes actually used.
     */
    public final void serialize(JNI.Pointer buffer, int[] bufferSize)
    {
        byte[] buf;
        byte[] value;
        TPKCS11Attribute attr;
        int bufSize;
        int j;
        int stop;
        int requiredSize;
        JNI.Pointer p2;
        long p2Offset;
        int entryOffset;
        int valueOffset;
        int i;
        int stop1;
        int p2RealLen;
        long padLen;
        long address;
        // The fixed record size is taken from a throwaway TPKCS11Attribute built with the same
        // layout settings.
        bufSize = new TPKCS11Attribute(FPlatformAlignment, FPlatformPointerSize, FPlatformLongIntSize, FAnsiCPaddingMode).getSize();
        requiredSize = 0;
        j = 0;
        stop = getCount() - 1;
        if (j <= stop)
        {
            do
            {
                requiredSize = requiredSize + bufSize;
                value = getValue(j);
                requiredSize += value != null ? value.length : 0;
                j++;
            }                while (j <= stop);
        }
        // Adds 8 spare bytes per entry to cover alignment padding. For example, 2 entries with a
        // 24-byte record and values of 4 and 1 bytes need 48 + 5 + 16 = 69.
        requiredSize = requiredSize + (getCount() << 3);
        if (bufferSize[0] != 0)
            if (bufferSize[0] < requiredSize)
                throw new EObnoRixError(88080, "Buffer is too small");

        if (bufferSize[0] != 0)
        {
            // The value area starts right after the block of count fixed-size records.
            p2Offset = getCount() * bufSize;
            p2 = JNI.Pointer.getInstance(buffer.getValue() + p2Offset);
            entryOffset = 0;
            valueOffset = 0;
            i = 0;
            stop1 = getCount() - 1;
            if (i <= stop1)
            {
                do
                {
                    value = getValue(i);
                    p2RealLen = value != null ? value.length : 0;
                    // align each value to the platform's long int size
                    address = (int)(valueOffset + p2.getValue()) & 0xffffffffL;
                    // For example, with a long-int size of 8 and an address ending in 19, 19 % 8 =
                    // 3, so 5 pad bytes move the value to 24. An address that is already aligned
                    // yields padLen equal to the size, which the check below rejects, so no
                    // padding is added.
                    padLen = FPlatformLongIntSize - address % FPlatformLongIntSize;
                    if (padLen > 0 && padLen < FPlatformLongIntSize)
                        valueOffset += (int)padLen;

                    attr = new TPKCS11Attribute(FPlatformAlignment, FPlatformPointerSize, FPlatformLongIntSize, FAnsiCPaddingMode);
                    try
                    {
                        attr._type = getAttribute(i);
                        // The record points at the value's absolute address and states its
                        // unpadded length.
                        attr.pValue = JNI.Pointer.getInstance(valueOffset + p2.getValue());
                        attr.ulValueLen = p2RealLen;
                        buf = attr.serialize();
                        // The record bytes go to entryOffset in the record block, and the value
                        // bytes go to valueOffset past p2.
                        JNI.Pointer.copyToPtr(SBUtils.byteArrayToJByteArray(buf), 0, buffer, entryOffset, buf != null ? buf.length : 0);
                        JNI.Pointer.copyToPtr(value, 0, p2, valueOffset, p2RealLen);
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = buf;
                        SBUtils.releaseArray(bufRef);
                        buf = bufRef[0];
                    }
                    finally
                    {
                        // The attribute object is freed even if one of the copies throws.
                        Object[] attrRef = new Object[]{attr};
                        SBUtils.freeAndNil(attrRef);
                        attr = (TPKCS11Attribute)(attrRef[0]);
                    }
                    entryOffset += bufSize;
                    // Only the real length is advanced here; the padding for the next value was
                    // already added before that value's record was built.
                    valueOffset += p2RealLen;
                    i++;
                }                    while (i <= stop1);
            }
            // Reports bytes used from the buffer start to the end of the last value, which can be
            // less than requiredSize when less padding was needed than was reserved.
            bufferSize[0] = (int)(valueOffset + p2.getValue() - (buffer.getValue()));
        }
        else
            bufferSize[0] = requiredSize;
    }

    /**
     * Builds one line per entry in the form NAME=binaryToString(value), each ending in CRLF; an
     * empty list yields "".
     */
    @Override
    public String toString()
    {
        String result = "";
        PKCS11BaseVars203 tmp = new PKCS11BaseVars203();
        int i;
        int stop;
        byte[] v;
        i = 0;
        stop = getCount() - 1;
        if (i <= stop)
        {
            do
            {
                v = getValue(i);
                String[] resultRef = new String[1];
                system.fpc_initialize_array_unicodestring(resultRef, 0);
                resultRef[0] = result;
                String[] parts = new String[5];
                system.fpc_initialize_array_unicodestring(parts, 0);
                parts[0] = result;
                parts[1] = getAttributeNameByID(tmp, getAttribute(i));
                parts[2] = "=";
                parts[3] = SBBufferUtils.binaryToString(v);
                parts[4] = "\r\n";
                system.fpc_unicodestr_concat_multi(resultRef, parts);
                result = resultRef[0];
                i++;
            }            while (i <= stop);
        }
        return result;
    }

    /**
     * Maps well-known CKA_ attribute IDs to their names. Any negative or unlisted ID yields
     * "UNKNOWN".
     */
    public final static String getAttributeNameByID(PKCS11BaseVars203 tmp, long i)
    {
        String result = "UNKNOWN";
        if (i >= 0)
        {
            if (i == 0)
                result = "CKA_CLASS";
            else if (i == 1)
                result = "CKA_TOKEN";
            else if (i == 2)
                result = "CKA_PRIVATE";
            else if (i == 3)
                result = "CKA_LABEL";
            else if (i == 16)
                result = "CKA_APPLICATION";
            else if (i == 17)
                result = "CKA_VALUE";
            else if (i == 18)
                result = "CKA_OBJECT_ID";
            else if (i == 128)
                result = "CKA_CERTIFICATE_TYPE";
            else if (i == 129)
                result = "CKA_ISSUER";
            else if (i == 130)
                result = "CKA_SERIAL_NUMBER";
            else if (i == 131)
                result = "CKA_AC_ISSUER";
            else if (i == 132)
                result = "CKA_OWNER";
            else if (i == 133)
                result = "CKA_ATTR_TYPES";
            else if (i == 134)
                result = "CKA_TRUSTED";
            else if (i == 135)
                result = "CKA_CERTIFICATE_CATEGORY";
            else if (i == 137)
                result = "CKA_URL";
            else if (i == 138)
                result = "CKA_HASH_OF_SUBJECT_PUBLIC_KEY";
            else if (i == 139)
                result = "CKA_HASH_OF_ISSUER_PUBLIC_KEY";
            else if (i == 144)
                result = "CKA_CHECK_VALUE";
            else if (i == 256)
                result = "CKA_KEY_TYPE";
            else if (i == 257)
                result = "CKA_SUBJECT";
            else if (i == 258)
                result = "CKA_ID";
            else if (i == 259)
                result = "CKA_SENSITIVE";
            else if (i == 260)
                result = "CKA_ENCRYPT";
            else if (i == 261)
                result = "CKA_DECRYPT";
            else if (i == 262)
                result = "CKA_WRAP";
            else if (i == 263)
                result = "CKA_UNWRAP";
            else if (i == 264)
                result = "CKA_SIGN";
            else if (i == 265)
                result = "CKA_SIGN_RECOVER";
            else if (i == 266)
                result = "CKA_VERIFY";
            else if (i == 267)
                result = "CKA_VERIFY_RECOVER";
            else if (i == 268)
                result = "CKA_DERIVE";
            else if (i == 272)
                result = "CKA_START_DATE";
            else if (i == 273)
                result = "CKA_END_DATE";
            else if (i == 288)
                result = "CKA_MODULUS";
            else if (i == 289)
                result = "CKA_MODULUS_BITS";
            else if (i == 290)
                result = "CKA_PUBLIC_EXPONENT";
            else if (i == 291)
                result = "CKA_PRIVATE_EXPONENT";
            else if (i == 292)
                result = "CKA_PRIME_1";
            else if (i == 293)
                result = "CKA_PRIME_2";
            else if (i == 294)
                result = "CKA_EXPONENT_1";
            else if (i == 295)
                result = "CKA_EXPONENT_2";
            else if (i == 296)
                result = "CKA_COEFFICIENT";
            else if (i == 304)
                result = "CKA_PRIME";
            else if (i == 305)
                result = "CKA_SUBPRIME";
            else if (i == 306)
                result = "CKA_BASE";
            else if (i == 307)
                result = "CKA_PRIME_BITS";
            else if (i == 308)
                result = "CKA_SUBPRIME_BITS";
            else if (i == 353)
                result = "CKA_VALUE_LEN";
            else if (i == 354)
                result = "CKA_EXTRACTABLE";
            else if (i == 355)
                result = "CKA_LOCAL";
            else if (i == 356)
                result = "CKA_NEVER_EXTRACTABLE";
            else if (i == 357)
                result = "CKA_ALWAYS_SENSITIVE";
            else if (i == 368)
                result = "CKA_MODIFIABLE";
            else if (i == 514)
                result = "CKA_ALWAYS_AUTHENTICATE";
            else if (i == 528)
                result = "CKA_WRAP_WITH_TRUSTED";
            else
                result = "UNKNOWN";
        }
        return result;
    }

    /**
     * Leaves every field at its Java default: both lists null and all sizes zero.
     */
    public TElPKCS11AttributeList ()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
