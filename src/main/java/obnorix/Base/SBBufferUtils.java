/*
 * Collects static helpers for raw byte buffers: allocating typed arrays, copying bytes between
 * arrays of different element widths, filling and zeroing ranges, comparing buffers, concatenating
 * and cloning them, packing integers and message digests to and from little- or big-endian bytes,
 * and rendering bytes as hex text. Most methods treat a null array as length zero by testing for
 * null before reading its length. The mixed-width copy routines reach single bytes inside short,
 * int, long and char arrays through the package-level get/set byte helpers, which put byte n of an
 * element at bit (n mod width)·8, low byte first. String routines use 1-based character positions
 * and return changed strings through one-element arrays that act as in-out parameters. Range
 * failures throw EElOutOfBoundsError with a message built from a format string and the range
 * values; some routines instead return false or clip the count.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

/**
 * Holds no fields; every member is static, so calls share no state except the arrays and holders
 * that callers pass in.
 */
public final class SBBufferUtils
{

    /**
     * Allocates a byte array of the given length by passing an empty array and a new array of that
     * size to the runtime's fpc_setlength_dynarr_generic and casting the result; the allocators
     * below follow the same pattern for their element types.
     */
    public static final byte[] newByteArray(int size)
    {
        return (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[size], false, true);
    }

    public static final short[] newWordArray(int size)
    {
        return (short[]) system.fpc_setlength_dynarr_generic(new short[0], new short[size], false, true);
    }

    public static final int[] newInt32Array(int size)
    {
        return (int[]) system.fpc_setlength_dynarr_generic(new int[0], new int[size], false, true);
    }

    /**
     * Runs the same code as newInt32Array; Java has no unsigned 32-bit type, so unsigned values
     * are kept as the same bit patterns in signed ints.
     */
    public static final int[] newUInt32Array(int size)
    {
        return (int[]) system.fpc_setlength_dynarr_generic(new int[0], new int[size], false, true);
    }

    public static final long[] newInt64Array(int size)
    {
        return (long[]) system.fpc_setlength_dynarr_generic(new long[0], new long[size], false, true);
    }

    /**
     * Runs the same code as newInt64Array; unsigned 64-bit values live in signed longs with their
     * bits unchanged.
     */
    public static final long[] newUInt64Array(int size)
    {
        return (long[]) system.fpc_setlength_dynarr_generic(new long[0], new long[size], false, true);
    }

    /**
     * Reads byte number Offset of a short array viewed as a little-endian byte stream: Offset / 2
     * picks the element and (Offset % 2) * 8 the bit shift. Example: Offset 3 gives index 1 and
     * shift 8, so the high byte of Arr[1] is returned. The & 0xffff stops the sign of a negative
     * short from spreading into the shifted value.
     */
    static final byte getByteFromWordArr(short[] Arr, int Offset)
    {
        int index = Offset / 2;
        int shift = Offset % 2 << 3;
        return (byte) (((Arr[index] & 0xffff) >>> shift) & 0xff);
    }

    /**
     * Replaces one byte inside a short element while leaving the other byte of that element as it
     * was.
     */
    static final void setByteInWordArr(short[] Arr, int Offset, byte value)
    {
        int index = Offset / 2;
        int shift = Offset % 2 << 3;
        // XOR with the current byte shifted back into place clears exactly that byte. Example:
        // element 0x1234, Offset 1, value 0xAB: shift 8, current byte 0x12, del 0x0034, add
        // 0xAB00, stored 0xAB34.
        int del = (Arr[index] & 0xffff) ^ (((Arr[index] & 0xffff) >>> shift & 0xff) << shift);
        del &= 0xffff;
        int add = (value & 0xff) << shift;
        Arr[index] = (short) ((add ^ del) & 0xffff & 0xffff);
    }

    /**
     * Reads byte Offset of an int array taken four bytes per element, low byte first; >>> keeps
     * the sign bit out before the mask. Example: element 0x11223344 at sub-offset 1 gives 0x33.
     */
    static final byte getByteFromUInt32Arr(int[] Arr, int Offset)
    {
        int index = Offset / 4;
        int shift = Offset % 4 << 3;
        return (byte) ((Arr[index] >>> shift) & 0xff);
    }

    static final void setByteInUInt32Arr(int[] Arr, int Offset, byte value)
    {
        int index = Offset / 4;
        int shift = Offset % 4 << 3;
        // Same clear-then-insert step as setByteInWordArr on 32-bit elements. Example: element
        // 0x11223344, Offset 2, value 0xEE: current byte 0x22, del 0x11003344, result 0x11EE3344.
        int del = Arr[index] ^ (((Arr[index] >>> shift) & 0xff) << shift);
        int add = (value & 0xff) << shift;
        Arr[index] = add ^ del;
    }

    static final byte getByteFromInt64Arr(long[] Arr, int Offset)
    {
        int index = Offset / 8;
        int shift = Offset % 8 << 3;
        // The shift is at most 56, so after shifting the wanted byte sits in the low 8 bits and
        // survives the cast to int.
        return (byte) (((int) (Arr[index] >>> shift)) & 0xff);
    }

    static final void setByteInInt64Arr(long[] Arr, int Offset, byte value)
    {
        int index = Offset / 8;
        int shift = Offset % 8 << 3;
        long del = (Arr[index]) ^ (((Arr[index] >>> shift) & 0xff) << shift);
        // add is widened to long before shifting; an int shifted by 32 or more would have its
        // shift distance taken mod 32 and land the byte in the wrong place.
        long add = ((long) (value & 0xff)) << shift;
        Arr[index] = add ^ del;
    }

    static final byte getByteFromWCharArr(char[] Arr, int Offset)
    {
        // Splits the char at Offset / 2 into two little-endian bytes with getByteArrayFromWordLE
        // and takes the low byte for an even Offset, the high byte for an odd one.
        return (byte) (getByteArrayFromWordLE((short) Arr[Offset / 2])[Offset % 2] & 0xff);
    }

    static final void setByteInWCharArr(char[] Arr, int Offset, byte value)
    {
        // Round-trips the char through a two-byte little-endian array: split, overwrite one byte,
        // rebuild with getWordFromByteArrayLE, so the other byte of the char is kept.
        int index = Offset / 2;
        byte[] ba = getByteArrayFromWordLE((short) Arr[index]);
        ba[Offset % 2] = (byte) (value & 0xff);
        Arr[index] = (char) (getWordFromByteArrayLE(ba, 0) & 0xffff);
    }

    static final byte getByte(int[] Arr, int Offset)
    {
        // Moves the wanted byte to the top of the int and then down by 24. Example: Offset 5 gives
        // element 1, sub-offset 1, a left shift of 32 - 16 = 16 that lifts bits 8..15 to 24..31
        // before >>> 24 brings them to the bottom.
        return (byte) ((((Arr[Offset / 4]) << (32 - (((Offset % 4) + 1) << 3))) >>> 24) & 0xff);
    }

    static final void setByte(int[] Arr, int Offset, byte value)
    {
        int subOffset = Offset % 4;
        int index = Offset / 4;
        // Splits the target element into four little-endian bytes, overwrites one, and rebuilds
        // the element with SBUtils.getInt32 from index 0.
        byte[] ba = getByteArrayFromDWordLE(Arr[index]);
        ba[subOffset] = (byte) (value & 0xff);
        Arr[index] = SBUtils.getInt32(ba, 0);
    }

    public static final void sbMove(byte[] Source, byte[] Dest)
    {
        // Copies all of Source into the start of Dest through the checked overload; a null Source
        // gives a count of 0 and copies nothing, and a Dest shorter than Source throws
        // EElOutOfBoundsError.
        sbMove(Source, 0, Dest, 0, Source == null ? 0 : Source.length);
    }

    public static final void sbMove(long[] Source, long[] Dest)
    {
        // Dest must be at least as long as Source; the error reports Source's index range against
        // Dest's last index.
        if ((Source == null ? 0 : Source.length) > (Dest == null ? 0 : Dest.length)) {
            throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", 0, (Source == null ? 0 : Source.length) - 1, (Dest == null ? 0 : Dest.length) - 1);
        }
        System.arraycopy(Source, 0, Dest, 0, Source == null ? 0 : Source.length);
    }

    public static final void sbMove(byte[] Source, byte[] Dest, int Count)
    {
        // Copies the first Count bytes of Source to the start of Dest with the checks of the
        // offset overload.
        sbMove(Source, 0, Dest, 0, Count);
    }

    public static final void sbMove(Object Source, int Offset1, Object Dest, int Offset2, int Count)
    {
        // Unchecked copy for any array types; failures come straight from System.arraycopy as
        // IndexOutOfBoundsException, ArrayStoreException or NullPointerException.
        System.arraycopy(Source, Offset1, Dest, Offset2, Count);
    }

    public static final void sbMove(byte[] Source, int Offset1, byte[] Dest, int Offset2, int Count)
    {
        // A Count of zero or less does nothing, so null arrays pass when nothing is copied. Both
        // ranges are checked before any byte moves, so a failing call leaves Dest unchanged.
        // Example: Source of length 5, Offset1 3, Count 3 leaves only 2 bytes, so it throws with
        // range [3, 5] against bounds [0, 4].
        if (Count > 0) {
            // Comparing length minus offset with Count keeps Offset1 + Count out of the test, so a
            // large Count cannot wrap the sum past the limit.
            if (((Offset1 < 0) || ((Source == null ? 0 : Source.length) - Offset1 < Count))) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if (((Offset2 < 0) || ((Dest == null ? 0 : Dest.length) - Offset2 < Count))) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            System.arraycopy(Source, Offset1, Dest, Offset2, Count);
        }
    }

    public static final void sbMove(TByteArrayConst Source, int Offset1, byte[] Dest, int Offset2, int Count)
    {
        // Unwraps the TByteArrayConst to its Data array and uses the checked byte overload.
        sbMove(Source.Data, Offset1, Dest, Offset2, Count);
    }

    public static final void sbMove(boolean[] Source, int Offset1, boolean[] Dest, int Offset2, int Count)
    {
        // Rejects a non-zero Count only when an array is empty or null; offsets are left to
        // System.arraycopy, which throws IndexOutOfBoundsException when a range does not fit.
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            System.arraycopy(Source, Offset1, Dest, Offset2, Count);
        }
    }

    public static final void sbMove(short[] Source, int Offset1, short[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            // Count and both offsets arrive in bytes and are halved into short indices, so odd
            // values round down. Example: Offset1 6 and Count 10 copy shorts 3..7.
            Count /= 2;
            System.arraycopy(Source, Offset1 / 2, Dest, Offset2 / 2, Count);
        }
    }

    public static final void sbMove(int[] Source, int Offset1, int[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            // Count and offsets are byte values divided by four into int indices. Example: Offset1
            // 8 and Count 12 copy ints 2..4.
            Count /= 4;
            System.arraycopy(Source, Offset1 / 4, Dest, Offset2 / 4, Count);
        }
    }

    public static final void sbMove(short[] Source, int Offset1, byte[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            // Walks Count bytes of the short array as a little-endian byte stream from byte
            // Offset1 into Dest from Offset2; only emptiness was checked, so a range past either
            // end throws ArrayIndexOutOfBoundsException partway through with earlier bytes already
            // written.
            for (int I = 0; I <= (Count - 1); I++)
            {
                Dest[Offset2 + I] = (byte) (getByteFromWordArr(Source, Offset1 + I) & 0xff);
            }
        }
    }

    public static final void sbMove(byte[] Source, int Offset1, short[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                setByteInWordArr(Dest, Offset2 + I, (byte) (Source[Offset1 + I] & 0xff));
            }
        }
    }

    public static final void sbMove(byte[] Source, int Offset1, int[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                // Writes bytes into the int array at byte positions, four per element, low byte
                // first. Example: Offset2 5 with Count 2 sets bits 8..15 and 16..23 of Dest[1].
                setByteInUInt32Arr(Dest, Offset2 + I, (byte) (Source[Offset1 + I] & 0xff));
            }
        }
    }

    public static final void sbMove(char[] Source, int Offset1, char[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            // Char-to-char copy whose byte-based Count and offsets are halved, as in the short
            // overload.
            Count /= 2;
            System.arraycopy(Source, Offset1 / 2, Dest, Offset2 / 2, Count);
        }
    }

    public static final void sbMove(long[] Source, int Offset1, long[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            // Count and offsets are divided by eight, so a Count below 8 becomes 0 and
            // System.arraycopy copies nothing.
            Count /= 8;
            System.arraycopy(Source, Offset1 / 8, Dest, Offset2 / 8, Count);
        }
    }

    public static final void sbMove(char[] Source, int Offset1, byte[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                // Reads bytes out of chars at byte positions via getByteFromWCharArr, low byte of
                // each char first.
                Dest[Offset2 + I] = (byte) (getByteFromWCharArr(Source, Offset1 + I) & 0xff);
            }
        }
    }

    public static final void sbMove(byte[] Source, int Offset1, char[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                // Each write rebuilds one char with a single byte changed, so filling both bytes
                // of a char touches it twice.
                setByteInWCharArr(Dest, Offset2 + I, (byte) (Source[Offset1 + I] & 0xff));
            }
        }
    }

    public static final void sbMove(byte[] Source, int Offset1, long[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                // Merges bytes into longs at byte positions through setByteInInt64Arr; Offset2 8
                // starts at the low byte of Dest[1].
                setByteInInt64Arr(Dest, Offset2 + I, (byte) (Source[Offset1 + I] & 0xff));
            }
        }
    }

    public static final void sbMove(byte[] Source, int Offset1, byte[] Dest, int Offset2, int Count, boolean Reverse)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            // Same plain copy as the five-argument byte overload, but the checks above only reject
            // empty arrays, leaving range errors to System.arraycopy.
            System.arraycopy(Source, Offset1, Dest, Offset2, Count);
        }
    }

    public static final void sbMove(int[] Source, int Offset1, byte[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                // Reads bytes out of ints by byte position with getByteFromUInt32Arr. Example:
                // Offset1 6 starts at bits 16..23 of Source[1].
                Dest[Offset2 + I] = (byte) (getByteFromUInt32Arr(Source, Offset1 + I) & 0xff);
            }
        }
    }

    public static final void sbMove(AnsistringClass Source, int Offset1, AnsistringClass[] Dest, int Offset2, int Count)
    {
        // Source positions are 1-based (charAt(Offset1 + I - 1)) and Dest[0] holds the string
        // being changed; every fpc_ansistr_setchar result is stored back into Dest[0], so the
        // caller reads the updated string from the array after the call.
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length()) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length()) - 1);
            }
            if (((Dest[0] == null ? 0 : Dest[0].length()) == 0)) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest[0] == null ? 0 : Dest[0].length()) - 1);
            }
            // When fpc_ansistr_compare_equal reports a difference, or the target start lies before
            // Offset1 or past Offset1 + Count, a forward copy runs. Otherwise the copy goes from
            // the last character down, the order a memory move uses when the destination overlaps
            // the source at a higher position.
            if (system.fpc_ansistr_compare_equal(Source, Dest[0]) != 0 || Offset2 < Offset1 || Offset2 > Offset1 + Count) {
                for (int I = 0; I <= (Count - 1); I++)
                {
                    Dest[0] = system.fpc_ansistr_setchar(Dest[0], Offset2 + I, (byte) (Source.charAt(Offset1 + I - 1) & 0xff));
                }
            }
            else {
                for (int I = (Count - 1); I >= 0; I--)
                {
                    Dest[0] = system.fpc_ansistr_setchar(Dest[0], Offset2 + I, (byte) (Source.charAt(Offset1 + I - 1) & 0xff));
                }
            }
        }
    }

    public static final void sbMove(String Source, int Offset1, String[] Dest, int Offset2, int Count)
    {
        // UnicodeString form of the ansistring move: 1-based Source positions, Dest[0] as the
        // in-out string, and the same choice between forward and backward copying.
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length()) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length()) - 1);
            }
            if (((Dest[0] == null ? 0 : Dest[0].length()) == 0)) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest[0] == null ? 0 : Dest[0].length()) - 1);
            }
            if (system.fpc_unicodestr_compare_equal(Source, Dest[0]) != 0 || Offset2 < Offset1 || Offset2 > Offset1 + Count) {
                for (int I = 0; I <= (Count - 1); I++)
                {
                    Dest[0] = system.fpc_unicodestr_setchar(Dest[0], Offset2 + I, Source.charAt(Offset1 + I - 1));
                }
            }
            else {
                for (int I = (Count - 1); I >= 0; I--)
                {
                    Dest[0] = system.fpc_unicodestr_setchar(Dest[0], Offset2 + I, Source.charAt(Offset1 + I - 1));
                }
            }
        }
    }

    public static final void sbMove(AnsistringClass Source, int Offset1, byte[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length()) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length()) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                // Copies Count characters from 1-based position Offset1 into 0-based Dest indices,
                // keeping the low 8 bits of each. Example: Offset1 1 puts the string's first
                // character into Dest[Offset2].
                Dest[Offset2 + I] = (byte) (Source.charAt(Offset1 + I - 1) & 0xff);
            }
        }
    }

    public static final void sbMove(byte[] Source, int Offset1, AnsistringClass[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if (((Dest[0] == null ? 0 : Dest[0].length()) == 0)) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest[0] == null ? 0 : Dest[0].length()) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                // Writes bytes into the ansistring in Dest[0] at positions Offset2 + I, storing
                // each returned string back into Dest[0].
                Dest[0] = system.fpc_ansistr_setchar(Dest[0], Offset2 + I, (byte) (Source[Offset1 + I] & 0xff));
            }
        }
    }

    public static final void sbMove(int[] Source, int Offset1, byte[][] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            // Dest is treated as one flat byte space of rows that all have Dest[0]'s length;
            // Offset1 counts whole ints (it is multiplied by 4) while Offset2 counts bytes in the
            // flat space.
            int Sz = (Dest[0] == null ? 0 : Dest[0].length);
            for (int I = 0; I <= (Count - 1); I++)
            {
                int Bt = getByte(Source, (Offset1 * 4) + I) & 0xff;
                int Idx = Offset2 + I;
                // Example: with rows of 4 bytes, flat index 6 lands in row 1, column 2. A
                // zero-length first row makes Sz zero and the division throws ArithmeticException.
                Dest[Idx / Sz][Idx % Sz] = (byte) (Bt);
            }
        }
    }

    public static final void sbMove(byte[][] Source, int Offset1, int[] Dest, int Offset2, int Count)
    {
        if (Count != 0) {
            if ((Source == null ? 0 : Source.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset1, Offset1 + Count - 1, (Source == null ? 0 : Source.length) - 1);
            }
            if ((Dest == null ? 0 : Dest.length) == 0) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset2, Offset2 + Count - 1, (Dest == null ? 0 : Dest.length) - 1);
            }
            int Sz = (Source[0] == null ? 0 : Source[0].length);
            for (int I = 0; I <= (Count - 1); I++)
            {
                int Idx = Offset1 + I;
                setByte(Dest, (Offset2 * 4) + I, (byte) (Source[Idx / Sz][Idx % Sz] & 0xff));
            }
        }
    }

    public static final void fillChar(byte[] b, int count, byte val, int index)
    {
        int fromByte = val & 0xff;
        // Clips count to the room after index. Example: length 10, index 8, count 5: 10 - 8 < 5
        // gives 2, then 2 + 7 = 9, so indices 8 and 9 are filled. A zero or negative clipped count
        // writes nothing.
        int toByte = (b == null ? 0 : b.length) - index < count ? (b == null ? 0 : b.length) - index : count;
        toByte += index - 1;
        if (toByte >= index) {
            for (int I = index; I <= toByte; I++)
            {
                b[I] = (byte) (fromByte);
            }
        }
    }

    public static final void fillChar(int[] i32, int count, int val, int index)
    {
        // Same clipping as the byte version, storing val into whole int elements.
        int toByte = (i32 == null ? 0 : i32.length) - index < count ? (i32 == null ? 0 : i32.length) - index : count;
        toByte += index - 1;
        if (toByte >= index) {
            for (int I = index; I <= toByte; I++)
            {
                i32[I] = val;
            }
        }
    }

    public static final void fillChar(char[] ws, int count, byte val, int index)
    {
        int fromByte = val & 0xff;
        // Fills count bytes of the char array, seen as little-endian byte pairs, from byte index;
        // no clipping is done, so the range must fit ws.
        int toByte = count;
        toByte += index - 1;
        if (toByte >= index) {
            for (int I = index; I <= toByte; I++)
            {
                setByteInWCharArr(ws, I, (byte) (fromByte));
            }
        }
    }

    static final void jFillChar(byte[][] b, int count, byte val, int index)
    {
        int fromByte = val & 0xff;
        // Fills count bytes of b[0] only, from index, without clipping.
        int toByte = count;
        toByte += index - 1;
        if (toByte >= index) {
            for (int I = index; I <= toByte; I++)
            {
                b[0][I] = (byte) (fromByte);
            }
        }
    }

    public static final void fillByteArray(byte[] bytes, int offset, int count, byte val)
    {
        int fromByte = val & 0xff;
        int toByte;
        // Nothing happens when count is zero or negative or offset lies past the end; with offset
        // equal to the length the clip below gives zero bytes and the loop never runs.
        if ((count > 0) && ((bytes == null ? 0 : bytes.length) >= offset)) {
            // A positive count on an empty or null array throws EObnoRixError, as does a negative
            // offset checked next. Example of a valid call: length 4, offset 1, count 10 fills
            // indices 1..3.
            if ((bytes == null ? 0 : bytes.length) == 0) {
                throw new EObnoRixError("Buffer cannot be empty");
            }
            if (offset < 0) {
                throw new EObnoRixError("Array index is out of bounds");
            }
            toByte = ((bytes == null ? 0 : bytes.length) - offset) < count ? (bytes == null ? 0 : bytes.length) - offset : count;
            toByte += offset - 1;
            if (toByte >= offset) {
                for (int I = offset; I <= toByte; I++)
                {
                    bytes[I] = (byte) (fromByte);
                }
            }
        }
    }

    public static final void fillByteArray(byte[] bytes, byte val)
    {
        // Fills the whole array; null or empty gives a count of 0, which the offset overload
        // ignores.
        fillByteArray(bytes, 0, bytes == null ? 0 : bytes.length, (byte) (val & 0xff));
    }

    public static final void zeroBytes(byte[] Bytes)
    {
        // Zeroes every byte; empty and null arrays are skipped before fillChar is reached.
        if ((Bytes == null ? 0 : Bytes.length) != 0) {
            byte InternalBuffer_IsNil = 0;
            fillChar(Bytes, Bytes == null ? 0 : Bytes.length, InternalBuffer_IsNil, 0);
        }
    }

    public static final void zeroBytes(byte[] Bytes, int Offset)
    {
        // Offset equal to the length is accepted and zeroes nothing; a negative Offset or one past
        // the length throws.
        if ((Offset < 0) || ((Bytes == null ? 0 : Bytes.length) < (Offset))) {
            throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", Offset, (Bytes == null ? 0 : Bytes.length) - 1);
        }
        byte InternalBuffer_IsNil = 0;
        fillChar(Bytes, (Bytes == null ? 0 : Bytes.length) - Offset, InternalBuffer_IsNil, Offset);
    }

    public static final void zeroBytes(byte[] Bytes, int Offset, int Count)
    {
        if (Count > 0) {
            // Zeroes exactly Count bytes from Offset; the whole range must fit or
            // EElOutOfBoundsError is thrown, and a Count of zero or less does nothing.
            if ((Offset < 0) || ((Bytes == null ? 0 : Bytes.length) < Count + Offset)) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset, Offset + Count - 1, (Bytes == null ? 0 : Bytes.length) - 1);
            }
            byte InternalBuffer_IsNil = 0;
            fillChar(Bytes, Count, InternalBuffer_IsNil, Offset);
        }
    }

    public static final void zeroBytes(int[] I32)
    {
        // Zeroes each int; the body matches zeroArray(int[]).
        if ((I32 == null ? 0 : I32.length) != 0) {
            for (int I = 0; I <= ((I32 == null ? 0 : I32.length) - 1); I++)
            {
                I32[I] = 0;
            }
        }
    }

    public static final void zeroArray(int[] I32)
    {
        if ((I32 == null ? 0 : I32.length) != 0) {
            for (int I = 0; I <= ((I32 == null ? 0 : I32.length) - 1); I++)
            {
                I32[I] = 0;
            }
        }
    }

    public static final void zeroArray(int[] I32, int Offset)
    {
        // Zeroes ints from Offset to the end, accepting Offset equal to the length as zeroBytes
        // does.
        if ((Offset < 0) || ((I32 == null ? 0 : I32.length) < (Offset))) {
            throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", Offset, (I32 == null ? 0 : I32.length) - 1);
        }
        for (int I = Offset; I <= ((I32 == null ? 0 : I32.length) - 1); I++)
        {
            I32[I] = 0;
        }
    }

    public static final void zeroArray(int[] I32, int Offset, int Count)
    {
        if (Count > 0) {
            // Zeroes Count ints from Offset after checking that the range fits.
            if ((Offset < 0) || ((I32 == null ? 0 : I32.length) < Count + Offset)) {
                throw new EElOutOfBoundsError(0, "Range [%d, %d] is out of array bounds [0, %d]", Offset, Offset + Count - 1, (I32 == null ? 0 : I32.length) - 1);
            }
            for (int I = 0; I <= (Count - 1); I++)
            {
                I32[Offset + I] = 0;
            }
        }
    }

    public static final boolean compareMem(byte[] P1, byte[] P2)
    {
        boolean _result = false;
        _result = false;
        // Arrays of different lengths are unequal without reading any byte; two null or empty
        // arrays compare equal, and the loop stops at the first differing byte.
        if ((P1 == null ? 0 : P1.length) == (P2 == null ? 0 : P2.length)) {
            _result = true;
            int Siz = (P1 == null ? 0 : P1.length) - 1;
            int I = 0;
            while (I <= Siz)
            {
                if ((P1[I] & 0xff) != (P2[I] & 0xff)) {
                    _result = false;
                    break;
                }
                I++;
            }
        }
        return _result;
    }

    public static final boolean compareMem(byte[] P1, int Offset1, byte[] P2, int Offset2)
    {
        boolean _result = false;
        _result = false;
        // Compares the tails from each offset: the tails must have equal length and both offsets
        // must be non-negative, else the result is false. Example: P1 {9,1,2} with Offset1 1 and
        // P2 {1,2} with Offset2 0 both leave 2 bytes that agree, so the result is true.
        if (((P1 == null ? 0 : P1.length) - Offset1 == (P2 == null ? 0 : P2.length) - Offset2) && (Offset1 >= 0) && (Offset2 >= 0)) {
            _result = true;
            int Siz = P1 == null ? 0 : P1.length;
            if ((Siz > 0) && (Siz - 1 < Offset1)) {
                Offset1 = Siz - 1;
            }
            Siz = P2 == null ? 0 : P2.length;
            if ((Siz > 0) && (Siz - 1 < Offset2)) {
                Offset2 = Siz - 1;
            }
            for (int I = Offset1; I <= (P1 == null ? 0 : P1.length) - 1; I++)
            {
                if ((P2[I - Offset1 + Offset2] & 0xff) != (P1[I] & 0xff)) {
                    _result = false;
                    break;
                }
            }
        }
        return _result;
    }

    public static final boolean compareMem(byte[] P1, int Offset1, byte[] P2, int Offset2, int Size)
    {
        boolean _result = false;
        _result = true;
        // A Size of zero returns true without looking at the arrays.
        if (Size != 0) {
            _result = false;
            // Both Size-byte windows must fit and the offsets must be non-negative, or the result
            // is false. Example: P1 of 8 bytes with Offset1 6 and Size 3 leaves only 2 bytes, so
            // the call returns false without comparing.
            if ((((P1 == null ? 0 : P1.length) - Offset1 >= Size) && ((P2 == null ? 0 : P2.length) - Offset2 >= Size)) && (Offset1 >= 0) && (Offset2 >= 0) && (Size >= 0)) {
                _result = true;
                int Siz = P1 == null ? 0 : P1.length;
                if ((Siz > 0) && (Siz - 1 < Offset1)) {
                    Offset1 = Siz - 1;
                }
                Siz = P2 == null ? 0 : P2.length;
                if ((Siz > 0) && (Siz - 1 < Offset2)) {
                    Offset2 = Siz - 1;
                }
                for (int I = Offset1; I <= (Offset1 + Size - 1); I++)
                {
                    if ((P2[I - Offset1 + Offset2] & 0xff) != (P1[I] & 0xff)) {
                        _result = false;
                        break;
                    }
                }
            }
        }
        return _result;
    }

    public static final boolean compareMem(byte[] P1, TByteArrayConst P2)
    {
        // Unwraps TByteArrayConst.Data and delegates to the byte-array overload; the wrappers
        // below do the same for the other argument orders and offset forms.
        return compareMem(P1, P2.Data);
    }

    public static final boolean compareMem(TByteArrayConst P1, byte[] P2)
    {
        return compareMem(P1.Data, P2);
    }

    public static final boolean compareMem(byte[] P1, int Offset1, TByteArrayConst P2, int Offset2)
    {
        return compareMem(P1, Offset1, P2.Data, Offset2);
    }

    public static final boolean compareMem(TByteArrayConst P1, int Offset1, byte[] P2, int Offset2)
    {
        return compareMem(P1.Data, Offset1, P2, Offset2);
    }

    public static final boolean compareMem(TByteArrayConst P1, int Offset1, byte[] P2, int Offset2, int Size)
    {
        return compareMem(P1.Data, Offset1, P2, Offset2, Size);
    }

    public static final boolean compareMem(byte[] P1, int Offset1, TByteArrayConst P2, int Offset2, int Size)
    {
        return compareMem(P1, Offset1, P2.Data, Offset2, Size);
    }

    public static final boolean compareMem(byte[] P1, AnsistringClass P2)
    {
        boolean _result = false;
        _result = false;
        // Compares a byte array with an ansistring character by character using 0-based charAt and
        // the low 8 bits of each character, after the lengths match.
        if ((P1 == null ? 0 : P1.length) == (P2 == null ? 0 : P2.length())) {
            _result = true;
            int Siz = (P1 == null ? 0 : P1.length) - 1;
            int I = 0;
            while (I <= Siz)
            {
                if ((P2.charAt(I) & 0xff) != (P1[I] & 0xff)) {
                    _result = false;
                    break;
                }
                I++;
            }
        }
        return _result;
    }

    public static final boolean compareMem(String W1, int Offset1, String W2, int Offset2, int Size)
    {
        boolean _result = false;
        _result = false;
        // Offsets are 1-based string positions, and a window fits when length - offset + 1 is at
        // least Size. Example: W1 "abcd", Offset1 2, Size 3 compares positions 2..4, "bcd". A Size
        // of zero passes and returns true.
        if (((W1 == null ? 0 : W1.length()) - Offset1) + 1 >= Size && ((W2 == null ? 0 : W2.length()) - Offset2) + 1 >= Size) {
            int i = (Offset1) + (Size - 1);
            for (int I = Offset1; I <= i; I++)
            {
                if (W2.charAt(I - Offset1 + Offset2 - 1) != W1.charAt(I - 1)) {
                    return _result;
                }
            }
            _result = true;
        }
        return _result;
    }

    public static final boolean compareContent(byte[] P1, byte[] P2)
    {
        boolean _result = false;
        _result = false;
        // Lengths must match; two empty or null arrays are equal here without reaching compareMem.
        if ((P1 == null ? 0 : P1.length) == (P2 == null ? 0 : P2.length)) {
            if ((P1 == null ? 0 : P1.length) == 0) {
                _result = true;
            }
            else {
                _result = compareMem(P1, P2);
            }
        }
        return _result;
    }

    public static final boolean compareContent(byte[] P1, int Offset1, int Size1, byte[] P2, int Offset2, int Size2)
    {
        boolean _result = false;
        _result = false;
        // Unequal sizes give false and two zero sizes give true without touching the arrays;
        // otherwise compareMem checks the window bounds and the bytes.
        if (Size1 == Size2) {
            if (Size1 == 0) {
                _result = true;
            }
            else {
                _result = compareMem(P1, Offset1, P2, Offset2, Size2);
            }
        }
        return _result;
    }

    public static final boolean compareContent(byte[] P1, int Offset1, int Size, byte[] P2)
    {
        // Compares a window of P1 with the whole of P2.
        return compareContent(P1, Offset1, Size, P2, 0, P2 == null ? 0 : P2.length);
    }

    public static final int compareArrays(byte[] Ar1, byte[] Ar2)
    {
        int _result = 0;
        _result = 0;
        // Orders two arrays lexicographically by unsigned byte value, returning -1, 0 or 1; when
        // one is a prefix of the other the shorter sorts first. Example: {0x80} against {0x7F}
        // returns 1 because 0x80 counts as 128; {1,2} against {1,2,0} returns -1.
        int I = SBUtils.min((Ar1 == null ? 0 : Ar1.length), (Ar2 == null ? 0 : Ar2.length));
        for (int J = 0; J <= (I - 1); J++)
        {
            if ((Ar2[J] & 0xff) > (Ar1[J] & 0xff)) {
                return -1;
            }
            if ((Ar1[J] & 0xff) > (Ar2[J] & 0xff)) {
                return 1;
            }
        }
        if ((Ar1 == null ? 0 : Ar1.length) > (Ar2 == null ? 0 : Ar2.length)) {
            _result = 1;
        }
        else if ((Ar2 == null ? 0 : Ar2.length) > (Ar1 == null ? 0 : Ar1.length)) {
            _result = -1;
        }
        return _result;
    }

    public static final int compareBuffers(byte[] P1, byte[] P2)
    {
        int _result = 0;
        _result = 0;
        // Same ordering as compareArrays over the whole of both buffers.
        int Siz = SBUtils.min((P1 == null ? 0 : P1.length), (P2 == null ? 0 : P2.length));
        for (int I = 0; I <= (Siz - 1); I++)
        {
            if ((P2[I] & 0xff) > (P1[I] & 0xff)) {
                return -1;
            }
            if ((P1[I] & 0xff) > (P2[I] & 0xff)) {
                return 1;
            }
        }
        if ((P1 == null ? 0 : P1.length) > (P2 == null ? 0 : P2.length)) {
            _result = 1;
        }
        else if ((P2 == null ? 0 : P2.length) > (P1 == null ? 0 : P1.length)) {
            _result = -1;
        }
        return _result;
    }

    static final boolean intCompareHashes(byte[] digest1, int loc_0, int length_0, byte[] digest2, int loc_1, int length_1)
    {
        boolean _result = false;
        int dif;
        _result = false;
        // Different lengths return false before any byte is read.
        if (length_0 == length_1) {
            dif = 0;
            for (int I = 0; I <= (length_0 - 1); I++)
            {
                // ORs the XOR of every byte pair into dif and tests it once after the loop, so the
                // loop runs the full length wherever the first mismatch lies. Example: 0x5A and
                // 0x5B XOR to 0x01, and once a bit is set in dif it stays set.
                dif = (dif | ((digest2[loc_1 + I] & 0xff) ^ (digest1[loc_0 + I] & 0xff))) & 0xff;
            }
            _result = (dif == 0);
        }
        return _result;
    }

    public static final boolean compareHashes(byte[] digest1, byte[] digest2)
    {
        // Compares two whole digests; different lengths give false.
        return intCompareHashes(digest1, 0, digest1 == null ? 0 : digest1.length, digest2, 0, digest2 == null ? 0 : digest2.length);
    }

    public static final boolean compareHashes(byte[] digest1, int loc_0, int length_0, byte[] digest2, int loc_1, int length_1)
    {
        return intCompareHashes(digest1, loc_0, length_0, digest2, loc_1, length_1);
    }

    public static final boolean compareContent(TByteArrayConst a, String b2)
    {
        // Converts b2 through TByteArrayConst.assign and fpcDeepCopy into a fresh TByteArrayConst,
        // then compares its Data with a's bytes using compareMem.
        byte[] aData = a.Data;
        TByteArrayConst copy = new TByteArrayConst();
        TByteArrayConst.assign(b2).fpcDeepCopy(copy);
        return compareMem(aData, copy.Data);
    }

    public static final boolean compareContent(String a, TByteArrayConst b2)
    {
        TByteArrayConst copy = new TByteArrayConst();
        TByteArrayConst.assign(a).fpcDeepCopy(copy);
        return compareMem(copy.Data, b2.Data);
    }

    public static final boolean compareContent(TByteArrayConst a, byte[] b)
    {
        return compareMem(a.Data, b);
    }

    public static final boolean compareContent(byte[] a, TByteArrayConst b2)
    {
        return compareMem(a, b2.Data);
    }

    public static final boolean compareContent(TByteArrayConst a, TByteArrayConst b2)
    {
        return compareMem(a.Data, b2.Data);
    }

    public static final boolean compareContent(byte[] a, String b2)
    {
        // Converts the string with SBUtils.bytesOfString before the byte comparison.
        return compareMem(a, SBUtils.bytesOfString(b2));
    }

    public static final boolean compareContent(String a, byte[] b2)
    {
        return compareMem(SBUtils.bytesOfString(a), b2);
    }

    public static final boolean compareContent(String a, String b2)
    {
        // Uses String.compareTo, so a null a throws NullPointerException, and the test is on
        // UTF-16 characters rather than converted bytes.
        return a.compareTo(b2) == 0;
    }

    public static final byte[] sbConcatArrays(byte[] a, byte[] b)
    {
        // Allocates one array of the summed length and copies each non-empty part at its running
        // offset; null parts count as empty. Example: a {1,2} and b {3} give {1,2,3} with b placed
        // at offset 2.
        int sza = a == null ? 0 : a.length;
        int szb = b == null ? 0 : b.length;
        byte[] result = newByteArray(sza + szb);
        if (sza > 0) {
            sbMove(a, 0, result, 0, sza);
        }
        if (szb > 0) {
            sbMove(b, 0, result, sza, szb);
        }
        return result;
    }

    public static final byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c)
    {
        // Three-part form: c lands at offset sza + szb.
        int sza = a == null ? 0 : a.length;
        int szb = b == null ? 0 : b.length;
        int szc = c == null ? 0 : c.length;
        byte[] result = newByteArray(sza + szb + szc);
        if (sza > 0) {
            sbMove(a, 0, result, 0, sza);
        }
        if (szb > 0) {
            sbMove(b, 0, result, sza, szb);
        }
        if (szc > 0) {
            sbMove(c, 0, result, sza + szb, szc);
        }
        return result;
    }

    public static final byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c, byte[] d)
    {
        // Four-part form: d lands after a, b and c at sza + szb + szc.
        int sza = a == null ? 0 : a.length;
        int szb = b == null ? 0 : b.length;
        int szc = c == null ? 0 : c.length;
        int szd = d == null ? 0 : d.length;
        byte[] result = newByteArray(sza + szb + szc + szd);
        if (sza > 0) {
            sbMove(a, 0, result, 0, sza);
        }
        if (szb > 0) {
            sbMove(b, 0, result, sza, szb);
        }
        if (szc > 0) {
            sbMove(c, 0, result, sza + szb, szc);
        }
        if (szd > 0) {
            sbMove(d, 0, result, sza + szb + szc, szd);
        }
        return result;
    }

    public static final byte[] sbConcatArrays(byte[] a, byte[] b, byte[] c, byte[] d, byte[] e)
    {
        // Five-part form; each part starts where the previous ones end.
        int sza = a == null ? 0 : a.length;
        int szb = b == null ? 0 : b.length;
        int szc = c == null ? 0 : c.length;
        int szd = d == null ? 0 : d.length;
        int sze = e == null ? 0 : e.length;
        byte[] result = newByteArray(sza + szb + szc + szd + sze);
        if (sza > 0) {
            sbMove(a, 0, result, 0, sza);
        }
        if (szb > 0) {
            sbMove(b, 0, result, sza, szb);
        }
        if (szc > 0) {
            sbMove(c, 0, result, sza + szb, szc);
        }
        if (szd > 0) {
            sbMove(d, 0, result, sza + szb + szc, szd);
        }
        if (sze > 0) {
            sbMove(e, 0, result, sza + szb + szc + szd, sze);
        }
        return result;
    }

    public static final byte[] sbConcatArrays(byte v, byte[] a)
    {
        v &= 0xff;
        // v goes to index 0 and a follows from index 1. Example: v 7 and a {1,2} give {7,1,2}.
        int sza = a == null ? 0 : a.length;
        byte[] result = newByteArray(1 + sza);
        result[0] = v;
        if (sza > 0) {
            sbMove(a, 0, result, 1, sza);
        }
        return result;
    }

    public static final byte[] sbConcatArrays(byte[] a, byte v)
    {
        v &= 0xff;
        // a is copied first and v is written at index sza, the slot just past it.
        int sza = a == null ? 0 : a.length;
        byte[] result = newByteArray(1 + sza);
        if (sza > 0) {
            sbMove(a, 0, result, 0, sza);
        }
        result[sza] = v;
        return result;
    }

    public static final byte[] sbConcatArrays(byte v1, byte v2, byte[] a)
    {
        v1 &= 0xff;
        v2 &= 0xff;
        // Two leading bytes at indices 0 and 1, then a from index 2.
        int sza = a == null ? 0 : a.length;
        byte[] result = newByteArray(2 + sza);
        result[0] = v1;
        result[1] = v2;
        if (sza > 0) {
            sbMove(a, 0, result, 2, sza);
        }
        return result;
    }

    public static final byte[] sbConcatArrays(byte v, byte[] a, byte[] b)
    {
        v &= 0xff;
        // v at index 0, a from index 1, b from index sza + 1.
        int sza = a == null ? 0 : a.length;
        int szb = b == null ? 0 : b.length;
        byte[] result = newByteArray(1 + sza + szb);
        result[0] = v;
        if (sza > 0) {
            sbMove(a, 0, result, 1, sza);
        }
        if (szb > 0) {
            sbMove(b, 0, result, sza + 1, szb);
        }
        return result;
    }

    public static final byte[] sbConcatArrays(byte[] a, byte v1, byte v2)
    {
        v1 &= 0xff;
        v2 &= 0xff;
        // a first, then v1 and v2 at sza and sza + 1.
        int sza = a == null ? 0 : a.length;
        byte[] result = newByteArray(2 + sza);
        if (sza > 0) {
            sbMove(a, 0, result, 0, sza);
        }
        result[sza] = v1;
        result[sza + 1] = v2;
        return result;
    }

    public static final byte[] sbConcatMultipleArrays(byte[][] av)
    {
        // Two passes: the first sums the part lengths to size the result, the second copies each
        // part at SzWritten; a null av or null parts add zero, and the checked sbMove does nothing
        // for a count of 0.
        int szTotal = 0;
        for (int I = 0; I <= ((av == null ? 0 : av.length) - 1); I++)
        {
            byte[] a = av[I];
            szTotal += a == null ? 0 : a.length;
        }
        byte[] result = newByteArray(szTotal);
        int SzWritten = 0;
        for (int I = 0; I <= ((av == null ? 0 : av.length) - 1); I++)
        {
            byte[] a = av[I];
            int sza = a == null ? 0 : a.length;
            sbMove(a, 0, result, SzWritten, sza);
            SzWritten += sza;
        }
        return result;
    }

    public static final byte[] cloneArray(byte[] source)
    {
        byte[] CloneArray;
        // Non-empty sources are copied into a new array; empty or null ones return
        // SBUtils.emptyArray().
        if ((source == null ? 0 : source.length) != 0) {
            CloneArray = newByteArray(source == null ? 0 : source.length);
            if ((source == null ? 0 : source.length) > 0) {
                sbMove(source, 0, CloneArray, 0, source == null ? 0 : source.length);
            }
        }
        else {
            CloneArray = SBUtils.emptyArray();
        }
        return CloneArray;
    }

    public static final byte[] cloneArray(byte[] source, int Offset)
    {
        // Copies from Offset to the end; Offset equal to the length gives a zero-length array,
        // while a negative Offset or one past the length throws.
        if ((Offset < 0) || ((source == null ? 0 : source.length) < (Offset))) {
            throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", Offset, (source == null ? 0 : source.length) - 1);
        }
        byte[] CloneArray = newByteArray((source == null ? 0 : source.length) - Offset);
        if (((source == null ? 0 : source.length) - Offset) > 0) {
            sbMove(source, Offset, CloneArray, 0, (source == null ? 0 : source.length) - Offset);
        }
        return CloneArray;
    }

    public static final byte[] cloneArray(byte[] source, int Offset, int Size)
    {
        byte[] CloneArray;
        // Size 0 returns SBUtils.emptyArray() without checking Offset.
        if (Size != 0) {
            if ((Offset < 0) || ((source == null ? 0 : source.length) < (Offset))) {
                throw new EElOutOfBoundsError(0, "Range start %d is out of array bounds [0, %d]", Offset, (source == null ? 0 : source.length) - 1);
            }
            // Clips the copy to the bytes after Offset. Example: length 10, Offset 7, Size 5 gives
            // Sz 3 and a 3-byte clone.
            int Sz = (source == null ? 0 : source.length) - Offset;
            if (Sz > Size) {
                Sz = Size;
            }
            CloneArray = newByteArray(Sz);
            if (Sz > 0) {
                sbMove(source, Offset, CloneArray, 0, Sz);
            }
        }
        else {
            CloneArray = SBUtils.emptyArray();
        }
        return CloneArray;
    }

    public static final byte[] cloneArray(TByteArrayConst source)
    {
        byte[] CloneArray = new byte[0];
        // Copies a TByteArrayConst's Data; an empty or null Data gives a new zero-length array.
        if ((source.Data == null ? 0 : source.Data.length) != 0) {
            CloneArray = (byte[]) system.fpc_setlength_dynarr_generic(CloneArray, new byte[source.Data == null ? 0 : source.Data.length], false, true);
            if ((source.Data == null ? 0 : source.Data.length) > 0) {
                sbMove(source.Data, 0, CloneArray, 0, source.Data == null ? 0 : source.Data.length);
            }
        }
        else {
            CloneArray = new byte[0];
        }
        return CloneArray;
    }

    public static final int[] cloneArray(int[] source)
    {
        // Copies each int into a new array of the same length; a null source gives a zero-length
        // array and the loop is skipped.
        int[] CloneArray = (int[]) system.fpc_setlength_dynarr_generic(new int[0], new int[source == null ? 0 : source.length], false, true);
        int I = 0;
        int J = (CloneArray == null ? 0 : CloneArray.length) - 1;
        if (J >= I) {
            for (int K = I; K <= J; K++)
            {
                CloneArray[K] = source[K];
            }
        }
        return CloneArray;
    }

    public static final int[] cloneArray(int[] source, boolean unused)
    {
        // Copies element by element like the one-argument overload.
        int[] CloneArray = (int[]) system.fpc_setlength_dynarr_generic(new int[0], new int[source == null ? 0 : source.length], false, true);
        int I = 0;
        int J = (CloneArray == null ? 0 : CloneArray.length) - 1;
        if (J >= I) {
            for (int K = I; K <= J; K++)
            {
                CloneArray[K] = source[K];
            }
        }
        return CloneArray;
    }

    public static final String[] cloneArray(String[] source)
    {
        String[] CloneArray = new String[0];
        system.fpc_initialize_array_unicodestring(CloneArray, 0);
        // Copies the string references into a new array of the same length; Java strings are
        // immutable, so later changes to source's slots do not reach the clone.
        String[] NewItems = new String[source == null ? 0 : source.length];
        system.fpc_initialize_array_unicodestring(NewItems, 0);
        CloneArray = (String[]) system.fpc_setlength_dynarr_generic(CloneArray, NewItems, false, true);
        int I = 0;
        int J = (CloneArray == null ? 0 : CloneArray.length) - 1;
        if (J >= I) {
            for (int K = I; K <= J; K++)
            {
                CloneArray[K] = source[K];
            }
        }
        return CloneArray;
    }

    public static final byte[] cloneArrayPtr(byte[] source, int SourceOffset, int Size)
    {
        // Delegates to cloneArray with its clipping rules.
        return cloneArray(source, SourceOffset, Size);
    }

    public static final boolean copyOrCloneArray(byte[] source, int SourceOffset, int SourceSize, byte[][] target)
    {
        boolean _result = false;
        _result = true;
        // target is an in-out slot: when its length already equals SourceSize it is reused and the
        // result stays true; otherwise it is resized to SourceSize and the result becomes false.
        if ((target[0] == null ? 0 : target[0].length) != SourceSize) {
            target[0] = (byte[]) system.fpc_setlength_dynarr_generic(target[0], new byte[SourceSize], false, true);
            _result = false;
        }
        // The checked sbMove then copies the bytes, so a window past the end of source throws
        // EElOutOfBoundsError after target may already have been resized.
        sbMove(source, SourceOffset, target[0], 0, SourceSize);
        return _result;
    }

    public static final String digestToStr128(TMessageDigest128 Digest, boolean LowerCase)
    {
        // Hex-encodes the 16 digest bytes two characters per byte, high nibble first, in upper or
        // lower case. Example: byte 0xA7 becomes "A7" or "a7".
        byte[] ba = digestToByteArray128(Digest);
        String chTable = "";
        if (!LowerCase) {
            chTable = "0123456789ABCDEF";
        }
        else {
            chTable = "0123456789abcdef";
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        // The string is sized to 32 characters first and then filled with fpc_unicodestr_setchar
        // at 1-based positions 2i + 1 and 2i + 2.
        system.fpc_unicodestr_setlength(holder, 16 * 2);
        String s = holder[0];
        int i = -1;
        // The do-while runs for i = 0..15, one pass per digest byte.
        do {
            ++i;
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), chTable.charAt(((ba[i] & 0xFF) >>> 4)));
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), chTable.charAt((ba[i] & 0xFF) & 15));
        } while (i < 15);
        return s;
    }

    public static final String digestToStr160(TMessageDigest160 Digest, boolean LowerCase)
    {
        // Same encoding over the 20 bytes of a 160-bit digest, giving 40 characters.
        byte[] ba = digestToByteArray160(Digest);
        String chTable = "";
        if (!LowerCase) {
            chTable = "0123456789ABCDEF";
        }
        else {
            chTable = "0123456789abcdef";
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        system.fpc_unicodestr_setlength(holder, 20 * 2);
        String s = holder[0];
        int i = -1;
        do {
            ++i;
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), chTable.charAt(((ba[i] & 0xFF) >>> 4)));
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), chTable.charAt((ba[i] & 0xFF) & 15));
        } while (i < 19);
        return s;
    }

    public static final String digestToStr224(TMessageDigest224 Digest, boolean LowerCase)
    {
        // Same encoding over 28 bytes, giving 56 characters.
        byte[] ba = digestToByteArray224(Digest);
        String chTable = "";
        if (!LowerCase) {
            chTable = "0123456789ABCDEF";
        }
        else {
            chTable = "0123456789abcdef";
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        system.fpc_unicodestr_setlength(holder, 28 * 2);
        String s = holder[0];
        int i = -1;
        do {
            ++i;
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), chTable.charAt(((ba[i] & 0xFF) >>> 4)));
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), chTable.charAt((ba[i] & 0xFF) & 15));
        } while (i < 27);
        return s;
    }

    public static final String digestToStr256(TMessageDigest256 Digest, boolean LowerCase)
    {
        // Same encoding over 32 bytes, giving 64 characters.
        byte[] ba = digestToByteArray256(Digest);
        String chTable = "";
        if (!LowerCase) {
            chTable = "0123456789ABCDEF";
        }
        else {
            chTable = "0123456789abcdef";
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        system.fpc_unicodestr_setlength(holder, 32 * 2);
        String s = holder[0];
        int i = -1;
        do {
            ++i;
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), chTable.charAt(((ba[i] & 0xFF) >>> 4)));
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), chTable.charAt((ba[i] & 0xFF) & 15));
        } while (i < 31);
        return s;
    }

    public static final String digestToStr320(TMessageDigest320 Digest, boolean LowerCase)
    {
        // Same encoding over 40 bytes, giving 80 characters.
        byte[] ba = digestToByteArray320(Digest);
        String chTable = "";
        if (!LowerCase) {
            chTable = "0123456789ABCDEF";
        }
        else {
            chTable = "0123456789abcdef";
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        system.fpc_unicodestr_setlength(holder, 40 * 2);
        String s = holder[0];
        int i = -1;
        do {
            ++i;
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), chTable.charAt(((ba[i] & 0xFF) >>> 4)));
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), chTable.charAt((ba[i] & 0xFF) & 15));
        } while (i < 39);
        return s;
    }

    public static final String digestToStr384(TMessageDigest384 Digest, boolean LowerCase)
    {
        // Same encoding over 48 bytes, giving 96 characters.
        byte[] ba = digestToByteArray384(Digest);
        String chTable = "";
        if (!LowerCase) {
            chTable = "0123456789ABCDEF";
        }
        else {
            chTable = "0123456789abcdef";
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        system.fpc_unicodestr_setlength(holder, 48 * 2);
        String s = holder[0];
        int i = -1;
        do {
            ++i;
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), chTable.charAt(((ba[i] & 0xFF) >>> 4)));
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), chTable.charAt((ba[i] & 0xFF) & 15));
        } while (i < 47);
        return s;
    }

    public static final String digestToStr512(TMessageDigest512 Digest, boolean LowerCase)
    {
        // Same encoding over 64 bytes, giving 128 characters.
        byte[] ba = digestToByteArray512(Digest);
        String chTable = "";
        if (!LowerCase) {
            chTable = "0123456789ABCDEF";
        }
        else {
            chTable = "0123456789abcdef";
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        system.fpc_unicodestr_setlength(holder, 64 * 2);
        String s = holder[0];
        int i = -1;
        do {
            ++i;
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), chTable.charAt(((ba[i] & 0xFF) >>> 4)));
            s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), chTable.charAt((ba[i] & 0xFF) & 15));
        } while (i < 63);
        return s;
    }

    public static final boolean strToDigest128(String Str, TMessageDigest128 Digest)
    {
        boolean _result = false;
        _result = false;
        try {
            if (Str != null) {
                // Parses exactly 32 characters as four groups of 8 hex digits, one per word A..D;
                // null or any other length returns false and leaves Digest unchanged.
                if (Str.length() == 32) {
                    int j = -1;
                    int l;
                    String s;
                    String[] hexHolder = new String[1];
                    system.fpc_initialize_array_unicodestring(hexHolder, 0);
                    do {
                        ++j;
                        s = SBStrUtils.stringSubstring(Str, (j << 3) + 1, 8);
                        hexHolder[0] = "";
                        // Prefixing "$" gives the Pascal hexadecimal form fed to
                        // SBStrUtils.strToInt; the parsed value passes through SBUtils.swapInt32
                        // before it is stored.
                        system.fpc_unicodestr_concat(hexHolder, "$", s);
                        l = SBUtils.swapInt32(SBStrUtils.strToInt(hexHolder[0]));
                        // j picks the field: 0 to A, 1 to B, 2 to C, 3 to D, with the default
                        // branch recovering 2 and 3 by subtracting and comparing with 1.
                        switch (j)
                        {
                            case 0:
                                Digest.A = l;
                            break;
                            case 1:
                                Digest.B = l;
                            break;
                            default:
                                if ((j - 1) == 1) {
                                    Digest.C = l;
                                }
                                else if ((j - 2) == 1) {
                                    Digest.D = l;
                                }
                            break;
                        }
                    } while (!(j >= 3));
                    _result = true;
                }
            }
        } catch (Exception E) {
            // A parse failure goes to SBBaseClasses.defaultExceptionHandler; when it returns true
            // the exception is rethrown, otherwise false is returned, possibly after some fields
            // were already written.
            if (SBBaseClasses.defaultExceptionHandler(E, "")) throw E;
        }
        return _result;
    }

    public static final boolean strToDigest160(String Str, TMessageDigest160 Digest)
    {
        boolean _result = false;
        _result = false;
        try {
            if (Str != null) {
                // 160-bit form: exactly 40 characters, five 8-digit groups into A..E.
                if (Str.length() == 40) {
                    int j = -1;
                    int l;
                    String s;
                    String[] hexHolder = new String[1];
                    system.fpc_initialize_array_unicodestring(hexHolder, 0);
                    do {
                        ++j;
                        s = SBStrUtils.stringSubstring(Str, (j << 3) + 1, 8);
                        hexHolder[0] = "";
                        system.fpc_unicodestr_concat(hexHolder, "$", s);
                        l = SBUtils.swapInt32(SBStrUtils.strToInt(hexHolder[0]));
                        switch (j)
                        {
                            case 0:
                                Digest.A = l;
                            break;
                            case 1:
                                Digest.B = l;
                            break;
                            default:
                                if ((j - 1) == 1) {
                                    Digest.C = l;
                                }
                                else if ((j - 2) == 1) {
                                    Digest.D = l;
                                }
                                else if ((j - 3) == 1) {
                                    Digest.E = l;
                                }
                            break;
                        }
                    } while (!(j >= 4));
                    _result = true;
                }
            }
        } catch (Exception E) {
            if (SBBaseClasses.defaultExceptionHandler(E, "")) throw E;
        }
        return _result;
    }

    public static final byte[] digestToBinary128(TMessageDigest128 Digest)
    {
        // Returns the 16-byte little-endian form from digestToByteArray128.
        return digestToByteArray128(Digest);
    }

    public static final byte[] digestToBinary160(TMessageDigest160 Digest)
    {
        return digestToByteArray160(Digest);
    }

    public static final boolean binaryToDigest(byte[] ba, TMessageDigest128 Digest)
    {
        // Reads a 128-bit digest from the start of ba through byteArrayToDigest128 and returns its
        // success flag.
        return byteArrayToDigest128(ba, 0, Digest);
    }

    public static final boolean binaryToDigest(byte[] ba, TMessageDigest160 Digest)
    {
        return byteArrayToDigest160(ba, 0, Digest);
    }

    public static final byte[] digestToByteArray128(TMessageDigest128 Digest)
    {
        byte[] Result = new byte[0];
        // Lays the four 32-bit words out in field order, each low byte first. Example: A =
        // 0x01234567 gives bytes 67 45 23 01 at indices 0..3.
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[16], false, true);
        writeDWordToByteArrayLE(Digest.A, Result, 0);
        writeDWordToByteArrayLE(Digest.B, Result, 4);
        writeDWordToByteArrayLE(Digest.C, Result, 8);
        writeDWordToByteArrayLE(Digest.D, Result, 12);
        return Result;
    }

    public static final byte[] digestToByteArray160(TMessageDigest160 Digest)
    {
        byte[] Result = new byte[0];
        // 20-byte layout: A..E at offsets 0, 4, 8, 12 and 16.
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[20], false, true);
        writeDWordToByteArrayLE(Digest.A, Result, 0);
        writeDWordToByteArrayLE(Digest.B, Result, 4);
        writeDWordToByteArrayLE(Digest.C, Result, 8);
        writeDWordToByteArrayLE(Digest.D, Result, 12);
        writeDWordToByteArrayLE(Digest.E, Result, 16);
        return Result;
    }

    public static final byte[] digestToByteArray224(TMessageDigest224 Digest)
    {
        byte[] Result = new byte[0];
        // 28-byte layout of seven words: A1, B1, C1, D1, A2, B2, C2.
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[28], false, true);
        writeDWordToByteArrayLE(Digest.A1, Result, 0);
        writeDWordToByteArrayLE(Digest.B1, Result, 4);
        writeDWordToByteArrayLE(Digest.C1, Result, 8);
        writeDWordToByteArrayLE(Digest.D1, Result, 12);
        writeDWordToByteArrayLE(Digest.A2, Result, 16);
        writeDWordToByteArrayLE(Digest.B2, Result, 20);
        writeDWordToByteArrayLE(Digest.C2, Result, 24);
        return Result;
    }

    public static final byte[] digestToByteArray256(TMessageDigest256 Digest)
    {
        byte[] Result = new byte[0];
        // 32-byte layout of eight words, the first four from the 1-fields and the last four from
        // the 2-fields.
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[32], false, true);
        writeDWordToByteArrayLE(Digest.A1, Result, 0);
        writeDWordToByteArrayLE(Digest.B1, Result, 4);
        writeDWordToByteArrayLE(Digest.C1, Result, 8);
        writeDWordToByteArrayLE(Digest.D1, Result, 12);
        writeDWordToByteArrayLE(Digest.A2, Result, 16);
        writeDWordToByteArrayLE(Digest.B2, Result, 20);
        writeDWordToByteArrayLE(Digest.C2, Result, 24);
        writeDWordToByteArrayLE(Digest.D2, Result, 28);
        return Result;
    }

    public static final byte[] digestToByteArray320(TMessageDigest320 Digest)
    {
        byte[] Result = new byte[0];
        // 40-byte layout of ten words, E1 following D1 and E2 closing the array.
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[40], false, true);
        writeDWordToByteArrayLE(Digest.A1, Result, 0);
        writeDWordToByteArrayLE(Digest.B1, Result, 4);
        writeDWordToByteArrayLE(Digest.C1, Result, 8);
        writeDWordToByteArrayLE(Digest.D1, Result, 12);
        writeDWordToByteArrayLE(Digest.E1, Result, 16);
        writeDWordToByteArrayLE(Digest.A2, Result, 20);
        writeDWordToByteArrayLE(Digest.B2, Result, 24);
        writeDWordToByteArrayLE(Digest.C2, Result, 28);
        writeDWordToByteArrayLE(Digest.D2, Result, 32);
        writeDWordToByteArrayLE(Digest.E2, Result, 36);
        return Result;
    }

    public static final byte[] digestToByteArray384(TMessageDigest384 Digest)
    {
        byte[] Result = new byte[0];
        // 48 bytes from six 64-bit fields, each written low byte first by writeInt64ToByteArrayLE.
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[48], false, true);
        writeInt64ToByteArrayLE(Digest.A, Result, 0);
        writeInt64ToByteArrayLE(Digest.B, Result, 8);
        writeInt64ToByteArrayLE(Digest.C, Result, 16);
        writeInt64ToByteArrayLE(Digest.D, Result, 24);
        writeInt64ToByteArrayLE(Digest.E, Result, 32);
        writeInt64ToByteArrayLE(Digest.F, Result, 40);
        return Result;
    }

    public static final byte[] digestToByteArray512(TMessageDigest512 Digest)
    {
        byte[] Result = new byte[0];
        // 64 bytes from eight 64-bit fields in the order A1..D1, A2..D2.
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[64], false, true);
        writeInt64ToByteArrayLE(Digest.A1, Result, 0);
        writeInt64ToByteArrayLE(Digest.B1, Result, 8);
        writeInt64ToByteArrayLE(Digest.C1, Result, 16);
        writeInt64ToByteArrayLE(Digest.D1, Result, 24);
        writeInt64ToByteArrayLE(Digest.A2, Result, 32);
        writeInt64ToByteArrayLE(Digest.B2, Result, 40);
        writeInt64ToByteArrayLE(Digest.C2, Result, 48);
        writeInt64ToByteArrayLE(Digest.D2, Result, 56);
        return Result;
    }

    public static final boolean byteArrayToDigest128(byte[] Arr, int Offset, TMessageDigest128 Digest)
    {
        boolean _result = false;
        _result = false;
        // Fills A..D from little-endian words at Offset, Offset + 4, Offset + 8 and Offset + 12
        // and returns true; when this test fails, Digest is untouched and false is returned. Each
        // read checks its own bounds and throws EElOutOfBoundsError when a word does not fit.
        if ((Arr == null ? 0 : Arr.length) + Offset >= 16) {
            Digest.A = getDWordFromByteArrayLE(Arr, Offset);
            Digest.B = getDWordFromByteArrayLE(Arr, Offset + 4);
            Digest.C = getDWordFromByteArrayLE(Arr, Offset + 8);
            Digest.D = getDWordFromByteArrayLE(Arr, Offset + 12);
            _result = true;
        }
        return _result;
    }

    public static final boolean byteArrayToDigest160(byte[] Arr, int Offset, TMessageDigest160 Digest)
    {
        boolean _result = false;
        _result = false;
        // Same pattern with five words A..E, the last at Offset + 16.
        if ((Arr == null ? 0 : Arr.length) + Offset >= 20) {
            Digest.A = getDWordFromByteArrayLE(Arr, Offset);
            Digest.B = getDWordFromByteArrayLE(Arr, Offset + 4);
            Digest.C = getDWordFromByteArrayLE(Arr, Offset + 8);
            Digest.D = getDWordFromByteArrayLE(Arr, Offset + 12);
            Digest.E = getDWordFromByteArrayLE(Arr, Offset + 16);
            _result = true;
        }
        return _result;
    }

    public static final boolean byteArrayToDigest224(byte[] Arr, int Offset, TMessageDigest224 Digest)
    {
        boolean _result = false;
        _result = false;
        // Same pattern with seven words, A2..C2 at Offset + 16..Offset + 24.
        if ((Arr == null ? 0 : Arr.length) + Offset >= 28) {
            Digest.A1 = getDWordFromByteArrayLE(Arr, Offset);
            Digest.B1 = getDWordFromByteArrayLE(Arr, Offset + 4);
            Digest.C1 = getDWordFromByteArrayLE(Arr, Offset + 8);
            Digest.D1 = getDWordFromByteArrayLE(Arr, Offset + 12);
            Digest.A2 = getDWordFromByteArrayLE(Arr, Offset + 16);
            Digest.B2 = getDWordFromByteArrayLE(Arr, Offset + 20);
            Digest.C2 = getDWordFromByteArrayLE(Arr, Offset + 24);
            _result = true;
        }
        return _result;
    }

    public static final boolean byteArrayToDigest256(byte[] Arr, int Offset, TMessageDigest256 Digest)
    {
        boolean _result = false;
        _result = false;
        // Same pattern with eight words, D2 at Offset + 28.
        if ((Arr == null ? 0 : Arr.length) + Offset >= 32) {
            Digest.A1 = getDWordFromByteArrayLE(Arr, Offset);
            Digest.B1 = getDWordFromByteArrayLE(Arr, Offset + 4);
            Digest.C1 = getDWordFromByteArrayLE(Arr, Offset + 8);
            Digest.D1 = getDWordFromByteArrayLE(Arr, Offset + 12);
            Digest.A2 = getDWordFromByteArrayLE(Arr, Offset + 16);
            Digest.B2 = getDWordFromByteArrayLE(Arr, Offset + 20);
            Digest.C2 = getDWordFromByteArrayLE(Arr, Offset + 24);
            Digest.D2 = getDWordFromByteArrayLE(Arr, Offset + 28);
            _result = true;
        }
        return _result;
    }

    public static final boolean byteArrayToDigest320(byte[] Arr, int Offset, TMessageDigest320 Digest)
    {
        boolean _result = false;
        _result = false;
        // Same pattern with ten words, E1 at Offset + 16 and E2 at Offset + 36.
        if ((Arr == null ? 0 : Arr.length) + Offset >= 40) {
            Digest.A1 = getDWordFromByteArrayLE(Arr, Offset);
            Digest.B1 = getDWordFromByteArrayLE(Arr, Offset + 4);
            Digest.C1 = getDWordFromByteArrayLE(Arr, Offset + 8);
            Digest.D1 = getDWordFromByteArrayLE(Arr, Offset + 12);
            Digest.E1 = getDWordFromByteArrayLE(Arr, Offset + 16);
            Digest.A2 = getDWordFromByteArrayLE(Arr, Offset + 20);
            Digest.B2 = getDWordFromByteArrayLE(Arr, Offset + 24);
            Digest.C2 = getDWordFromByteArrayLE(Arr, Offset + 28);
            Digest.D2 = getDWordFromByteArrayLE(Arr, Offset + 32);
            Digest.E2 = getDWordFromByteArrayLE(Arr, Offset + 36);
            _result = true;
        }
        return _result;
    }

    public static final boolean byteArrayToDigest384(byte[] Arr, int Offset, TMessageDigest384 Digest)
    {
        boolean _result = false;
        _result = false;
        // Reads six 64-bit little-endian values eight bytes apart.
        if ((Arr == null ? 0 : Arr.length) + Offset >= 48) {
            Digest.A = getInt64FromByteArrayLE(Arr, Offset);
            Digest.B = getInt64FromByteArrayLE(Arr, Offset + 8);
            Digest.C = getInt64FromByteArrayLE(Arr, Offset + 16);
            Digest.D = getInt64FromByteArrayLE(Arr, Offset + 24);
            Digest.E = getInt64FromByteArrayLE(Arr, Offset + 32);
            Digest.F = getInt64FromByteArrayLE(Arr, Offset + 40);
            _result = true;
        }
        return _result;
    }

    public static final boolean byteArrayToDigest512(byte[] Arr, int Offset, TMessageDigest512 Digest)
    {
        boolean _result = false;
        _result = false;
        // Reads eight 64-bit little-endian values eight bytes apart.
        if ((Arr == null ? 0 : Arr.length) + Offset >= 64) {
            Digest.A1 = getInt64FromByteArrayLE(Arr, Offset);
            Digest.B1 = getInt64FromByteArrayLE(Arr, Offset + 8);
            Digest.C1 = getInt64FromByteArrayLE(Arr, Offset + 16);
            Digest.D1 = getInt64FromByteArrayLE(Arr, Offset + 24);
            Digest.A2 = getInt64FromByteArrayLE(Arr, Offset + 32);
            Digest.B2 = getInt64FromByteArrayLE(Arr, Offset + 40);
            Digest.C2 = getInt64FromByteArrayLE(Arr, Offset + 48);
            Digest.D2 = getInt64FromByteArrayLE(Arr, Offset + 56);
            _result = true;
        }
        return _result;
    }

    public static final boolean compareMD128(TMessageDigest128 a, TMessageDigest128 b)
    {
        // Field-by-field equality; the && chain stops at the first differing field, and null
        // arguments throw NullPointerException.
        return (b.A == a.A) && (b.B == a.B) && (b.C == a.C) && (b.D == a.D);
    }

    public static final boolean compareMD160(TMessageDigest160 a, TMessageDigest160 b)
    {
        return (b.A == a.A) && (b.B == a.B) && (b.C == a.C)
                && (b.D == a.D) && (b.E == a.E);
    }

    public static final boolean compareMD224(TMessageDigest224 a, TMessageDigest224 b)
    {
        return (b.A1 == a.A1) && (b.B1 == a.B1) && (b.C1 == a.C1) && (b.D1 == a.D1) && (b.A2 == a.A2) && (b.B2 == a.B2) && (b.C2 == a.C2);
    }

    public static final boolean compareMD256(TMessageDigest256 a, TMessageDigest256 b)
    {
        return (b.A1 == a.A1) && (b.B1 == a.B1) && (b.C1 == a.C1)
                && (b.D1 == a.D1) && (b.A2 == a.A2) && (b.B2 == a.B2)
                && (b.C2 == a.C2) && (b.D2 == a.D2);
    }

    public static final boolean compareMD320(TMessageDigest320 a, TMessageDigest320 b)
    {
        return (b.A1 == a.A1) && (b.B1 == a.B1) && (b.C1 == a.C1) && (b.D1 == a.D1)
                && (b.E1 == a.E1) && (b.A2 == a.A2) && (b.B2 == a.B2)
                && (b.C2 == a.C2) && (b.D2 == a.D2) && (b.E2 == a.E2);
    }

    public static final boolean compareMD384(TMessageDigest384 a, TMessageDigest384 b)
    {
        return (b.A == a.A) && (b.B == a.B) && (b.C == a.C)
                && (b.D == a.D) && (b.E == a.E) && (b.F == a.F);
    }

    public static final boolean compareMD512(TMessageDigest512 a, TMessageDigest512 b)
    {
        return (b.A1 == a.A1) && (b.B1 == a.B1) && (b.C1 == a.C1) && (b.D1 == a.D1)
                && (b.A2 == a.A2) && (b.B2 == a.B2) && (b.C2 == a.C2) && (b.D2 == a.D2);
    }

    public static final String binaryToString(byte[] Input)
    {
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        // Upper-case hex of the whole array, two characters per byte. Example: {0x0F, 0xA0} gives
        // "0FA0". A null or empty input skips the loop and returns the string sized to zero
        // characters.
        system.fpc_unicodestr_setlength(holder, (Input == null ? 0 : Input.length) * 2);
        String s = holder[0];
        int i = -1;
        int top = (Input == null ? 0 : Input.length) - 1;
        if (top >= 0) {
            do {
                ++i;
                s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), "0123456789ABCDEF".charAt(((Input[i] & 0xFF) >>> 4)));
                s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), "0123456789ABCDEF".charAt((short) ((Input[i] & 0xFF) & 15)));
            } while (top > i);
        }
        return s;
    }

    public static final String binaryToString(byte[] Input, int Offset, int Count)
    {
        // Count is cut down to the bytes after Offset when the window runs past the end. Example:
        // 4 bytes, Offset 2, Count 5 becomes Count 2 and 4 characters of output.
        if ((Input == null ? 0 : Input.length) < Offset + Count) {
            Count = (Input == null ? 0 : Input.length) - Offset;
        }
        String[] holder = new String[1];
        system.fpc_initialize_array_unicodestring(holder, 0);
        holder[0] = "";
        system.fpc_unicodestr_setlength(holder, Count * 2);
        String s = holder[0];
        int i = -1;
        int top = Count - 1;
        if (top >= 0) {
            do {
                ++i;
                s = system.fpc_unicodestr_setchar(s, (i * 2 + 1), "0123456789ABCDEF".charAt(((Input[i + Offset] & 0xFF) >>> 4)));
                s = system.fpc_unicodestr_setchar(s, (i * 2 + 2), "0123456789ABCDEF".charAt((Input[i + Offset] & 0xFF) & 15));
            } while (top > i);
        }
        return s;
    }

    public static final boolean stringToBinary(String Input, byte[] Output, int[] Size)
    {
        boolean _result = false;
        _result = false;
        // Decodes pairs of hex digits into Output; an odd-length input returns false and leaves
        // Size alone.
        if ((((Input == null ? 0 : Input.length()) & 1) != 1)) {
            // Size is in-out: on entry the room in Output, on exit the number of bytes the input
            // needs. Input needing more than Size sets Size and returns false without writing.
            // Example: "0AFF" with Size 4 writes 0x0A and 0xFF, sets Size to 2 and returns true.
            if ((Input == null ? 0 : Input.length()) >>> 1 <= Size[0]) {
                Size[0] = (Input == null ? 0 : Input.length()) >>> 1;
                int i = -1;
                int top = Size[0] - 1;
                String s1, s2, s;
                String[] holder = new String[1];
                system.fpc_initialize_array_unicodestring(holder, 0);
                if (top >= 0) {
                    do {
                        ++i;
                        holder[0] = "";
                        s1 = system.fpc_uchar_to_unicodestr(Input.charAt(i * 2));
                        s2 = system.fpc_uchar_to_unicodestr(Input.charAt(i * 2 + 1));
                        system.fpc_unicodestr_concat(holder, s1, s2);
                        s = holder[0];
                        // Integer.parseInt with radix 16 throws NumberFormatException for a
                        // non-hex pair after earlier bytes were written; the cast keeps the low 8
                        // bits, so "FF" becomes -1 as a Java byte.
                        Output[i] = (byte) (Integer.parseInt(s, 16));
                    } while (top > i);
                }
                _result = true;
            }
            else {
                Size[0] = (Input == null ? 0 : Input.length()) >>> 1;
            }
        }
        return _result;
    }

    public static final String beautifyBinaryString(String Value, char Delimiter)
    {
        String Result = "";
        int I;
        int J;
        char Delim;
        char Symb;
        // Inserts Delimiter between each pair of characters of an even-length string; odd-length
        // input is returned unchanged. Example: "0AFF" with ':' is sized to 3·4/2 − 1 = 5
        // characters and becomes "0A:FF".
        if ((Value == null ? 0 : Value.length()) % 2 == 0) {
            Delim = Delimiter;
            Result = "";
            J = (Value == null ? 0 : Value.length()) >>> 1;
            String[] holder = new String[1];
            system.fpc_initialize_array_unicodestring(holder, 0);
            holder[0] = "";
            system.fpc_unicodestr_setlength(holder, ((3 * (Value == null ? 0 : Value.length())) >>> 1) - 1);
            Result = holder[0];
            int top = J - 1;
            if (top >= 0) {
                I = -1;
                do {
                    ++I;
                    Symb = Value.charAt(I << 1);
                    Result = system.fpc_unicodestr_setchar(Result, (I * 3 + 1), Symb);
                    Symb = Value.charAt((I << 1) + 1);
                    Result = system.fpc_unicodestr_setchar(Result, (I * 3 + 2), Symb);
                    // No delimiter follows the last pair, which is why the size is one less than
                    // three per pair.
                    if (top > I) {
                        Result = system.fpc_unicodestr_setchar(Result, (I * 3 + 3), Delim);
                    }
                } while (top > I);
            }
            Value = Result;
        }
        return Value;
    }

    public static final String hexDump(byte[] buf, int offset, int size)
    {
        String s = "";
        // XOR with Integer.MIN_VALUE flips the sign bit so a signed < acts as an unsigned
        // comparison; a negative offset counts as huge and is moved to the end.
        if ((Integer.MIN_VALUE ^ (buf == null ? 0 : buf.length)) < (Integer.MIN_VALUE ^ offset)) {
            offset = buf == null ? 0 : buf.length;
        }
        // Masking both sides into longs compares size with the remaining bytes as unsigned 32-bit
        // values; zero or an oversized size means everything to the end. Example: buf {1, 2, 255},
        // offset 0, size 0 gives "01 02 FF".
        if (size == 0 || (0xFFFFFFFFL & size) > ((0xFFFFFFFFL & (buf == null ? 0 : buf.length)) - (0xFFFFFFFFL & offset))) {
            size = (buf == null ? 0 : buf.length) - offset;
        }
        if (size != 0) {
            int i = offset - 1;
            int top = i + size;
            if (top >= offset) {
                do {
                    ++i;
                    // A space goes before every byte except the first.
                    if ((s == null ? 0 : s.length()) != 0) {
                        String[] separatorHolder = new String[1];
                        system.fpc_initialize_array_unicodestring(separatorHolder, 0);
                        separatorHolder[0] = s;
                        system.fpc_unicodestr_concat(separatorHolder, s, " ");
                        s = separatorHolder[0];
                    }
                    String[] hexHolder = new String[1];
                    system.fpc_initialize_array_unicodestring(hexHolder, 0);
                    hexHolder[0] = s;
                    // Each byte is passed to SBUtils.intToHex with width 2.
                    system.fpc_unicodestr_concat(hexHolder, s, SBUtils.intToHex(buf[i] & 0xFF, 2));
                    s = hexHolder[0];
                } while (top > i);
            }
        }
        return s;
    }

    public static final String hexDump(byte[] buf, int offset, int size, boolean asc)
    {
        String s1, s2;
        String s = "";
        int i, j;
        // Same unsigned clamping of offset and size as the one-line dump.
        if ((Integer.MIN_VALUE ^ (buf == null ? 0 : buf.length)) < (Integer.MIN_VALUE ^ offset)) {
            offset = buf == null ? 0 : buf.length;
        }
        if (size == 0 || (0xFFFFFFFFL & size) > ((0xFFFFFFFFL & (buf == null ? 0 : buf.length)) - (0xFFFFFFFFL & offset))) {
            size = (buf == null ? 0 : buf.length) - offset;
        }
        if (size != 0) {
            s = "";
            // top is the line count minus one, size divided by 16 rounded up. Example: size 20
            // gives 1 + 1 − 1 = 1, so two lines, the second holding 4 bytes.
            int top = (size >>> 4) + ((size & 15) != 0 ? 1 : 0) - 1;
            if ((Integer.MIN_VALUE ^ top) >= (Integer.MIN_VALUE ^ 0)) {
                int k = -1;
                // this loop executed only for every 0x10 bytes of data
                do {
                    ++k;
                    s1 = "";
                    s2 = "";
                    j = -1;
                    // this loop executed for every byte of data
                    do {
                        ++j;
                        // i is the absolute buffer index of byte j on line k.
                        i = offset + k * 16 + j;
                        if ((s1 == null ? 0 : s1.length()) != 0) {
                            // At j == 8 the separator is a dash, splitting each full line into two
                            // groups of eight.
                            if (j != 8) {
                                String[] spaceHolder = new String[1];
                                system.fpc_initialize_array_unicodestring(spaceHolder, 0);
                                spaceHolder[0] = s1;
                                system.fpc_unicodestr_concat(spaceHolder, s1, " ");
                                s1 = spaceHolder[0];
                            } else {
                                String[] dashHolder = new String[1];
                                system.fpc_initialize_array_unicodestring(dashHolder, 0);
                                dashHolder[0] = s1;
                                system.fpc_unicodestr_concat(dashHolder, s1, "-");
                                s1 = dashHolder[0];
                            }
                        }
                        String[] hexHolder = new String[1];
                        system.fpc_initialize_array_unicodestring(hexHolder, 0);
                        hexHolder[0] = s1;
                        system.fpc_unicodestr_concat(hexHolder, s1, SBUtils.intToHex(buf[i] & 0xFF, 2));
                        s1 = hexHolder[0];
                        if (asc) {
                            // With asc set, bytes of 31 and above are converted with
                            // fpc_char_to_unicodestr and lower ones print as a dot.
                            if ((buf[i] & 0xFF) >= 31) {
                                String[] charHolder = new String[1];
                                system.fpc_initialize_array_unicodestring(charHolder, 0);
                                charHolder[0] = s2;
                                system.fpc_unicodestr_concat(charHolder, s2, system.fpc_char_to_unicodestr((byte) (buf[i] & 0xFF)));
                                s2 = charHolder[0];
                            } else {
                                String[] dotHolder = new String[1];
                                system.fpc_initialize_array_unicodestring(dotHolder, 0);
                                dotHolder[0] = s2;
                                system.fpc_unicodestr_concat(dotHolder, s2, ".");
                                s2 = dotHolder[0];
                            }
                        }
                    } while (!(size == k * 16 + j + 1 || (Integer.MIN_VALUE ^ j) >= (Integer.MIN_VALUE ^ 15)));
                    // The inner loop ends after the sixteenth byte of a line or when k·16 + j + 1
                    // reaches size, which stops the last short line; each line ends in CR LF.
                    if (!asc) {
                        String[] lineHolder = new String[1];
                        system.fpc_initialize_array_unicodestring(lineHolder, 0);
                        lineHolder[0] = s;
                        String[] lineParts = new String[3];
                        system.fpc_initialize_array_unicodestring(lineParts, 0);
                        lineParts[0] = s;
                        lineParts[1] = s1;
                        lineParts[2] = "\r\n";
                        system.fpc_unicodestr_concat_multi(lineHolder, lineParts);
                        s = lineHolder[0];
                    } else {
                        String[] lineHolder = new String[1];
                        system.fpc_initialize_array_unicodestring(lineHolder, 0);
                        lineHolder[0] = s;
                        String[] lineParts = new String[5];
                        system.fpc_initialize_array_unicodestring(lineParts, 0);
                        lineParts[0] = s;
                        lineParts[1] = s1;
                        // A full line of hex is 16·2 + 15 = 47 characters and gets 3 spaces, while
                        // shorter last lines get more, keeping the character column at position
                        // 50.
                        lineParts[2] = SBUtils.stringOfChar((char) 32, 50 - (s1 == null ? 0 : s1.length()));
                        lineParts[3] = s2;
                        lineParts[4] = "\r\n";
                        system.fpc_unicodestr_concat_multi(lineHolder, lineParts);
                        s = lineHolder[0];
                    }
                } while (top > k);
            }
        }
        return s;
    }

    public static final int bufferBitCount(byte[] Buffer, int Offset, int Count)
    {
        int _result = 0;
        if (Count > 0) {
            int l = Offset;
            // Count is clipped to the bytes after Offset; a Count of zero or less returns 0.
            if ((Buffer == null ? 0 : Buffer.length) - Offset < Count) {
                Count = (Buffer == null ? 0 : Buffer.length) - Offset;
            }
            int i = 0;
            // Skips leading zero bytes but stops at Count − 1, so l stays inside the window; an
            // all-zero window ends on its last byte, whose value 0 adds no bits, giving 0.
            while (i < Count - 1)
            {
                if ((Buffer[l + i] & 0xff) != 0) {
                    break;
                }
                ++i;
            }
            l += i;
            int b = Buffer[l] & 0xff;
            // Every byte after the first non-zero one adds 8 and that byte adds its bit length.
            // Example: {0x00, 0x05, 0xFF}: i is 1, (3 − 1 − 1)·8 = 8, and 0x05 has 3 bits, giving
            // 11.
            _result = (Count - i - 1) << 3;
            while (b > 0)
            {
                ++_result;
                b = (b >>> 1) & 255;
            }
        }
        return _result;
    }

    public static final byte[] getByteArrayFromByte(byte b)
    {
        // Wraps one byte in a new one-element array.
        byte[] _result = newByteArray(1);
        _result[0] = (byte) (b & 255);
        return _result;
    }

    public static final void writeByteToByteArray(byte b, byte[] ba, int loc)
    {
        int bb = b & 255;
        // loc must lie in [0, length − 1]; a null array fails every loc.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 1);
        }
        ba[loc] = (byte) (bb);
    }

    public static final byte[] getByteArrayFromBytes(byte b1, byte b2)
    {
        byte[] _result = newByteArray(2);
        _result[0] = (byte) (b1 & 255);
        _result[1] = (byte) (b2 & 255);
        return _result;
    }

    public static final void getByteArrayFromBytes(byte b1, byte b2, byte[] ba, int loc)
    {
        int bb1 = b1 & 255;
        int bb2 = b2 & 255;
        // Stores two bytes at loc and loc + 1; the test rejects any loc whose second byte would
        // fall past the end, and the message reports length − 2 as the last valid start.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 1 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 2);
        }
        ba[loc] = (byte) (bb1);
        ba[loc + 1] = (byte) (bb2);
    }

    public static final byte[] getByteArrayFromBytes(byte b1, byte b2, byte b3)
    {
        byte[] _result = newByteArray(3);
        _result[0] = (byte) (b1 & 255);
        _result[1] = (byte) (b2 & 255);
        _result[2] = (byte) (b3 & 255);
        return _result;
    }

    public static final void getByteArrayFromBytes(byte b1, byte b2, byte b3, byte[] ba, int loc)
    {
        int bb1 = b1 & 255;
        int bb2 = b2 & 255;
        int bb3 = b3 & 255;
        // Three bytes need loc + 2 inside the array, so the last valid start is length − 3.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 2 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 3);
        }
        ba[loc] = (byte) (bb1);
        ba[loc + 1] = (byte) (bb2);
        ba[loc + 2] = (byte) (bb3);
    }

    public static final byte[] getByteArrayFromWordLE(short w)
    {
        byte[] _result = newByteArray(2);
        // Splits a 16-bit value low byte first. Example: 0x1234 gives {0x34, 0x12}.
        _result[0] = (byte) (w & 255);
        _result[1] = (byte) (((w & 0xffff) >>> 8) & 255);
        return _result;
    }

    public static final void writeWordToByteArrayLE(short w, byte[] ba, int loc)
    {
        int ww = w & 0xffff;
        // loc + 1 must be inside ba; the low byte goes to loc.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 1 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 2);
        }
        ba[loc] = (byte) (w & 255);
        ba[loc + 1] = (byte) ((ww >>> 8) & 255);
    }

    public static final byte[] getByteArrayFromWordBE(short w)
    {
        byte[] _result = newByteArray(2);
        // High byte first. Example: 0x1234 gives {0x12, 0x34}.
        _result[0] = (byte) (((w & 0xffff) >>> 8) & 255);
        _result[1] = (byte) (w & 255);
        return _result;
    }

    public static final void writeWordToByteArrayBE(short w, byte[] ba, int loc)
    {
        int ww = w & 0xffff;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 1 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 2);
        }
        ba[loc] = (byte) ((ww >>> 8) & 255);
        ba[loc + 1] = (byte) (w & 255);
    }

    public static final byte[] getByteArrayFromDWordLE(int dw)
    {
        byte[] _result = newByteArray(4);
        // Example: 0x11223344 gives {0x44, 0x33, 0x22, 0x11}; >>> keeps the sign bit out of the
        // shifted bytes.
        _result[3] = (byte) ((dw >>> 24) & 255);
        _result[2] = (byte) ((dw >>> 16) & 255);
        _result[1] = (byte) ((dw >>> 8) & 255);
        _result[0] = (byte) (dw & 255);
        return _result;
    }

    public static final void writeDWordToByteArrayLE(int dw, byte[] ba, int loc)
    {
        // Needs four bytes from loc: with an 8-byte array, loc 4 passes (8 − 3 = 5 > 4) and loc 5
        // throws.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 3 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 4);
        }
        ba[loc + 3] = (byte) ((dw >>> 24) & 255);
        ba[loc + 2] = (byte) ((dw >>> 16) & 255);
        ba[loc + 1] = (byte) ((dw >>> 8) & 255);
        ba[loc] = (byte) (dw & 255);
    }

    public static final byte[] getByteArrayFromDWordBE(int dw)
    {
        byte[] _result = newByteArray(4);
        // Big-endian order. Example: 0x11223344 gives {0x11, 0x22, 0x33, 0x44}.
        _result[0] = (byte) ((dw >>> 24) & 255);
        _result[1] = (byte) ((dw >>> 16) & 255);
        _result[2] = (byte) ((dw >>> 8) & 255);
        _result[3] = (byte) (dw & 255);
        return _result;
    }

    public static final void writeDWordToByteArrayBE(int dw, byte[] ba, int loc)
    {
        // Same four-byte bounds rule as the little-endian writer, with the most significant byte
        // at loc.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 3 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 4);
        }
        ba[loc] = (byte) ((dw >>> 24) & 255);
        ba[loc + 1] = (byte) ((dw >>> 16) & 255);
        ba[loc + 2] = (byte) ((dw >>> 8) & 255);
        ba[loc + 3] = (byte) (dw & 255);
    }

    public static final byte[] getByteArrayFromInt64LE(long qw)
    {
        // Eight bytes, least significant first; >>> keeps the sign bit of a negative long out of
        // the upper bytes.
        byte[] _result = newByteArray(8);
        _result[7] = (byte) ((qw >>> 56) & 255);
        _result[6] = (byte) ((qw >>> 48) & 255);
        _result[5] = (byte) ((qw >>> 40) & 255);
        _result[4] = (byte) ((qw >>> 32) & 255);
        _result[3] = (byte) ((qw >>> 24) & 255);
        _result[2] = (byte) ((qw >>> 16) & 255);
        _result[1] = (byte) ((qw >>> 8) & 255);
        _result[0] = (byte) (qw & 255);
        return _result;
    }

    public static final void writeInt64ToByteArrayLE(long qw, byte[] ba, int loc)
    {
        // Needs eight bytes from loc; the last valid start is length − 8.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        ba[loc + 7] = (byte) ((qw >>> 56) & 255);
        ba[loc + 6] = (byte) ((qw >>> 48) & 255);
        ba[loc + 5] = (byte) ((qw >>> 40) & 255);
        ba[loc + 4] = (byte) ((qw >>> 32) & 255);
        ba[loc + 3] = (byte) ((qw >>> 24) & 255);
        ba[loc + 2] = (byte) ((qw >>> 16) & 255);
        ba[loc + 1] = (byte) ((qw >>> 8) & 255);
        ba[loc] = (byte) (qw & 255);
    }

    public static final byte[] getByteArrayFromUInt64LE(long qw)
    {
        // Same layout as getByteArrayFromInt64LE; the unsigned value's bits sit unchanged in the
        // long.
        byte[] _result = newByteArray(8);
        _result[7] = (byte) ((qw >>> 56) & 255);
        _result[6] = (byte) ((qw >>> 48) & 255);
        _result[5] = (byte) ((qw >>> 40) & 255);
        _result[4] = (byte) ((qw >>> 32) & 255);
        _result[3] = (byte) ((qw >>> 24) & 255);
        _result[2] = (byte) ((qw >>> 16) & 255);
        _result[1] = (byte) ((qw >>> 8) & 255);
        _result[0] = (byte) (qw & 255);
        return _result;
    }

    public static final void writeUInt64ToByteArrayLE(long qw, byte[] ba, int loc)
    {
        // Writes the same little-endian layout as writeInt64ToByteArrayLE, with the same bounds
        // rule.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        ba[loc + 7] = (byte) ((qw >>> 56) & 255);
        ba[loc + 6] = (byte) ((qw >>> 48) & 255);
        ba[loc + 5] = (byte) ((qw >>> 40) & 255);
        ba[loc + 4] = (byte) ((qw >>> 32) & 255);
        ba[loc + 3] = (byte) ((qw >>> 24) & 255);
        ba[loc + 2] = (byte) ((qw >>> 16) & 255);
        ba[loc + 1] = (byte) ((qw >>> 8) & 255);
        ba[loc] = (byte) (qw & 255);
    }

    public static final byte[] getByteArrayFromInt64BE(long qw)
    {
        // Most significant byte first. Example: 1L gives seven zero bytes followed by 0x01.
        byte[] _result = newByteArray(8);
        _result[0] = (byte) ((qw >>> 56) & 255);
        _result[1] = (byte) ((qw >>> 48) & 255);
        _result[2] = (byte) ((qw >>> 40) & 255);
        _result[3] = (byte) ((qw >>> 32) & 255);
        _result[4] = (byte) ((qw >>> 24) & 255);
        _result[5] = (byte) ((qw >>> 16) & 255);
        _result[6] = (byte) ((qw >>> 8) & 255);
        _result[7] = (byte) (qw & 255);
        return _result;
    }

    public static final void writeInt64ToByteArrayBE(long qw, byte[] ba, int loc)
    {
        // Big-endian eight-byte store with the last valid start at length − 8.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        ba[loc] = (byte) ((qw >>> 56) & 255);
        ba[loc + 1] = (byte) ((qw >>> 48) & 255);
        ba[loc + 2] = (byte) ((qw >>> 40) & 255);
        ba[loc + 3] = (byte) ((qw >>> 32) & 255);
        ba[loc + 4] = (byte) ((qw >>> 24) & 255);
        ba[loc + 5] = (byte) ((qw >>> 16) & 255);
        ba[loc + 6] = (byte) ((qw >>> 8) & 255);
        ba[loc + 7] = (byte) (qw & 255);
    }

    public static final byte[] getByteArrayFromUInt64BE(long qw)
    {
        // Same big-endian layout as getByteArrayFromInt64BE.
        byte[] _result = newByteArray(8);
        _result[0] = (byte) ((qw >>> 56) & 255);
        _result[1] = (byte) ((qw >>> 48) & 255);
        _result[2] = (byte) ((qw >>> 40) & 255);
        _result[3] = (byte) ((qw >>> 32) & 255);
        _result[4] = (byte) ((qw >>> 24) & 255);
        _result[5] = (byte) ((qw >>> 16) & 255);
        _result[6] = (byte) ((qw >>> 8) & 255);
        _result[7] = (byte) (qw & 255);
        return _result;
    }

    public static final void writeUInt64ToByteArrayBE(long qw, byte[] ba, int loc)
    {
        // Same big-endian store and bounds rule as writeInt64ToByteArrayBE.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        ba[loc] = (byte) ((qw >>> 56) & 255);
        ba[loc + 1] = (byte) ((qw >>> 48) & 255);
        ba[loc + 2] = (byte) ((qw >>> 40) & 255);
        ba[loc + 3] = (byte) ((qw >>> 32) & 255);
        ba[loc + 4] = (byte) ((qw >>> 24) & 255);
        ba[loc + 5] = (byte) ((qw >>> 16) & 255);
        ba[loc + 6] = (byte) ((qw >>> 8) & 255);
        ba[loc + 7] = (byte) (qw & 255);
    }

    public static final short getWordFromByteArrayLE(byte[] ba, int loc)
    {
        short _result = 0;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 1 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 2);
        }
        // Rebuilds a 16-bit value from two bytes, low byte at loc; & 255 stops sign extension.
        // Example: {0x34, 0x12} gives 0x1234.
        int res = ((ba[loc + 1] & 255) << 8) + (ba[loc] & 255);
        _result = (short) (res & 0xffff);
        return _result;
    }

    public static final short getWordFromByteArrayBE(byte[] ba, int loc)
    {
        short _result = 0;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 1 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 2);
        }
        // Big-endian read. Example: {0x12, 0x34} gives 0x1234.
        int res = ((ba[loc] & 255) << 8) + (ba[loc + 1] & 255);
        _result = (short) (res & 0xffff);
        return _result;
    }

    public static final int getDWordFromByteArrayLE(byte[] ba, int loc)
    {
        int _result = 0;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 3 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 4);
        }
        // Assembles four bytes low first. Example: {0x44, 0x33, 0x22, 0x11} gives 0x11223344; a
        // top byte of 0x80 or more lands in the sign bit, so the int comes out negative.
        int res = (ba[loc + 1] & 255) << 8;
        res += ba[loc] & 255;
        res += (ba[loc + 2] & 255) << 16;
        res += (ba[loc + 3] & 255) << 24;
        _result = res;
        return _result;
    }

    public static final int getDWordFromByteArrayLE(byte[] ba, int loc, int size)
    {
        int _result = 0;
        // Reads size bytes little-endian and needs loc + size within the array. Example: size 3
        // over {0x01, 0x02, 0x03} gives 0x030201; size 0 reads nothing and returns 0.
        if ((loc < 0) || ((ba == null ? 0 : ba.length) < loc + size)) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - size);
        }
        int res = 0;
        int i = 0;
        int top = size - 1;
        if (top >= i) {
            do {
                ++i;
                // i runs from 1 to size, so byte i − 1 lands at bit 8·(i − 1).
                res |= (ba[i - 1 + loc] & 255) << (8 * (i - 1));
            } while (top > i - 1);
        }
        _result = res;
        return _result;
    }

    public static final int getDWordFromByteArrayBE(byte[] ba, int loc)
    {
        int _result = 0;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 3 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 4);
        }
        // Big-endian: ba[loc] is the most significant byte. Example: {0x11, 0x22, 0x33, 0x44}
        // gives 0x11223344.
        int res = (ba[loc + 2] & 255) << 8;
        res += ba[loc + 3] & 255;
        res += (ba[loc + 1] & 255) << 16;
        res += (ba[loc] & 255) << 24;
        _result = res;
        return _result;
    }

    public static final long getInt64FromByteArrayLE(byte[] ba, int loc)
    {
        long _result = 0L;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        // Builds the low and high 32-bit halves as ints and joins them in a long.
        int res = ((ba[loc + 1] & 255) << 8) + (ba[loc] & 255);
        res += (ba[loc + 2] & 255) << 16;
        res += (ba[loc + 3] & 255) << 24;
        long res64 = 0L;
        // Masking with 0xffffffffL makes the half unsigned, so a low half with its top bit set
        // does not fill the upper 32 bits with ones.
        res64 += 0xffffffffL & (res);
        res = (ba[loc + 5] & 255) << 8;
        res += ba[loc + 4] & 255;
        res += (ba[loc + 6] & 255) << 16;
        res += (ba[loc + 7] & 255) << 24;
        res64 += (0xffffffffL & (res)) << 32;
        _result = res64;
        return _result;
    }

    public static final long getInt64FromByteArrayBE(byte[] ba, int loc)
    {
        long _result = 0L;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        // Big-endian: bytes loc + 4..loc + 7 form the low half and loc..loc + 3 the high half.
        int res = ((ba[loc + 6] & 255) << 8) + (ba[loc + 7] & 255);
        res += (ba[loc + 5] & 255) << 16;
        res += (ba[loc + 4] & 255) << 24;
        long res64 = 0L;
        res64 += 0xffffffffL & (res);
        res = (ba[loc + 2] & 255) << 8;
        res += ba[loc + 3] & 255;
        res += (ba[loc + 1] & 255) << 16;
        res += (ba[loc] & 255) << 24;
        res64 += (0xffffffffL & (res)) << 32;
        _result = res64;
        return _result;
    }

    public static final long getUInt64FromByteArrayLE(byte[] ba, int loc)
    {
        long _result = 0L;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        // Same computation as getInt64FromByteArrayLE; the unsigned value is the long's bit
        // pattern.
        int res = ((ba[loc + 1] & 255) << 8) + (ba[loc] & 255);
        res += (ba[loc + 2] & 255) << 16;
        res += (ba[loc + 3] & 255) << 24;
        long res64 = 0L;
        res64 += 0xffffffffL & (res);
        res = (ba[loc + 5] & 255) << 8;
        res += ba[loc + 4] & 255;
        res += (ba[loc + 6] & 255) << 16;
        res += (ba[loc + 7] & 255) << 24;
        res64 += (0xffffffffL & (res)) << 32;
        _result = res64;
        return _result;
    }

    public static final long getUInt64FromByteArrayBE(byte[] ba, int loc)
    {
        long _result = 0L;
        if ((loc < 0) || ((ba == null ? 0 : ba.length) - 7 <= (loc))) {
            throw new EElOutOfBoundsError(0, "Array index %d is out of bounds [0, %d]", loc, (ba == null ? 0 : ba.length) - 8);
        }
        // Same computation as getInt64FromByteArrayBE, returning the unsigned value as the long's
        // bits.
        int res = ((ba[loc + 6] & 255) << 8) + (ba[loc + 7] & 255);
        res += (ba[loc + 5] & 255) << 16;
        res += (ba[loc + 4] & 255) << 24;
        long res64 = 0L;
        res64 += 0xffffffffL & (res);
        res = (ba[loc + 2] & 255) << 8;
        res += ba[loc + 3] & 255;
        res += (ba[loc + 1] & 255) << 16;
        res += (ba[loc] & 255) << 24;
        res64 += (0xffffffffL & (res)) << 32;
        _result = res64;
        return _result;
    }

    public static final byte[] trimZeros(byte[] arr)
    {
        int first, last;
        int i = 0;
        first = (arr == null ? 0 : arr.length);
        // Strips zero bytes from both ends. Example: {0,0,5,0,7,0}: the forward scan stops at 2,
        // the backward scan at 4, so indices 2..4 give {5,0,7}. An all-zero, empty or null array
        // gives SBUtils.emptyArray().
        while (i < (arr == null ? 0 : arr.length))
        {
            if ((arr[i] & 255) != 0) {
                break;
            }
            ++i;
        }
        first = i;
        int j = (arr == null ? 0 : arr.length);
        // The backward scan stops at i, so it never passes the first non-zero byte found going
        // forward.
        while (j > i)
        {
            --j;
            if ((arr[j] & 255) != 0) {
                break;
            }
        }
        last = j;
        byte[] _result;
        if ((arr == null ? 0 : arr.length) <= first) {
            _result = SBUtils.emptyArray();
        }
        else {
            _result = cloneArray(arr, first, last - first + 1);
        }
        return _result;
    }

    public static final byte[] trimLeadingZeros(byte[] arr)
    {
        int i = 0;
        // Drops leading zero bytes. With none to drop the whole array is cloned, and all zeros
        // give SBUtils.emptyArray(). Example: {0,0,1,2} gives {1,2}.
        while (i < (arr == null ? 0 : arr.length))
        {
            if ((arr[i] & 255) != 0) {
                break;
            }
            ++i;
        }
        byte[] _result;
        if (i == 0) {
            _result = cloneArray(arr);
        }
        else if ((arr == null ? 0 : arr.length) <= i) {
            _result = SBUtils.emptyArray();
        }
        else {
            _result = cloneArray(arr, i, (arr == null ? 0 : arr.length) - i);
        }
        return _result;
    }

    public static final byte[] trimTrailingZeros(byte[] arr)
    {
        byte[] _result;
        int I = (arr == null ? 0 : arr.length);
        I -= 1;
        while (I >= 0)
        {
            if ((arr[I] & 255) != 0) {
                break;
            }
            --I;
        }
        if ((arr == null ? 0 : arr.length) - 1 != I) {
            if (I < 0) {
                _result = SBUtils.emptyArray();
            }
            else {
                _result = cloneArray(arr, 0, I + 1);
            }
        }
        else {
            _result = cloneArray(arr);
        }
        return _result;
    }

    public static final byte[] prefixByteArray(byte[] source, int Numbytes, byte Value)
    {
        byte[] Result = new byte[0];
        // A negative Numbytes is treated as 0; a null source counts as empty, since the final move
        // then has a count of 0. Example: source {9}, Numbytes 2, Value 0 gives {0,0,9}.
        if (Numbytes < 0) {
            Numbytes = 0;
        }
        Result = (byte[]) system.fpc_setlength_dynarr_generic(Result, new byte[Numbytes + (source == null ? 0 : source.length)], false, true);
        if (Numbytes > 0) {
            int I = 0;
            int J = Numbytes - 1;
            if (J >= I) {
                for (int K = I; K <= J; K++)
                {
                    Result[K] = (byte) (Value & 255);
                }
            }
        }
        sbMove(source, 0, Result, Numbytes, source == null ? 0 : source.length);
        return Result;
    }

    public static final byte[] suffixByteArray(byte[] source, int Numbytes, byte Value)
    {
        byte[] Result;
        // source first, then Numbytes copies of Value, negative counts as 0. Example: {9}, 2, 0xFF
        // gives {9, 0xFF, 0xFF}.
        if (Numbytes < 0) {
            Numbytes = 0;
        }
        Result = newByteArray((source == null ? 0 : source.length) + Numbytes);
        sbMove(source, 0, Result, 0, source == null ? 0 : source.length);
        int I = 0;
        int J = Numbytes - 1;
        if (J >= I) {
            for (int K = I; K <= J; K++)
            {
                Result[(source == null ? 0 : source.length) + K] = (byte) (Value & 255);
            }
        }
        return Result;
    }

    public static final boolean arrayStartsWith(byte[] ba, byte[] prefix)
    {
        boolean _result = false;
        _result = false;
        // True when ba is no longer than prefix, not both are empty, and each byte of ba equals
        // the byte at the same index of prefix. Example: ba {1,2} with prefix {1,2,3} gives true;
        // ba {1,2,3} with prefix {1,2} fails the length test; an empty ba with a non-empty prefix
        // gives true.
        if (((ba == null ? 0 : ba.length) <= (prefix == null ? 0 : prefix.length)) && ((ba == null ? 0 : ba.length) != 0 || (prefix == null ? 0 : prefix.length) != 0)) {
            _result = true;
            int I = 0;
            int J = (ba == null ? 0 : ba.length) - 1;
            if (J >= I) {
                for (int K = I; K <= J; K++)
                {
                    if ((ba[K] & 255) != (prefix[K] & 255)) {
                        _result = false;
                        break;
                    }
                }
            }
        }
        return _result;
    }

    public static final boolean arrayEndsWith(byte[] ba, byte[] suffix)
    {
        boolean _result;
        _result = false;
        // Compares the last suffix.length bytes of ba with suffix through compareMem. An empty or
        // null suffix gives true for any ba; a suffix longer than ba gives false. Example: ba
        // {1,2,3} and suffix {2,3} compare from index 1 and give true.
        if ((ba == null ? 0 : ba.length) >= (suffix == null ? 0 : suffix.length)) {
            if ((suffix == null ? 0 : suffix.length) <= 0) {
                _result = true;
            }
            else {
                _result = compareMem(ba, (ba == null ? 0 : ba.length) - (suffix == null ? 0 : suffix.length), suffix, 0, suffix == null ? 0 : suffix.length);
            }
        }
        return _result;
    }

    public static final byte[] getReverseByteArray(byte[] arr)
    {
        byte[] _result = new byte[0];
        // New array with the bytes reversed; element K takes arr[length − 1 − K]. Example: {1,2,3}
        // gives {3,2,1}; null gives a zero-length array.
        _result = (byte[]) system.fpc_setlength_dynarr_generic(_result, new byte[arr == null ? 0 : arr.length], false, true);
        int I = 0;
        int J = (arr == null ? 0 : arr.length) - 1;
        if (J >= I) {
            for (int K = I; K <= J; K++)
            {
                _result[K] = (byte) (arr[(arr == null ? 0 : arr.length) - 1 - K] & 255);
            }
        }
        return _result;
    }

} // end of SBBufferUtils
