/*
 * Static byte-array helpers: concatenation that treats null inputs as empty, filling and comparing
 * ranges, little-endian writing of a 64-bit value, and a copy that keeps null as null. No state is
 * shared, so each method stands alone.
 */
package obnorix;

public class NeoOuterLayerUtils {

    public static byte[] ConcatArrays(byte[] A, byte[] B) {
        // The two-array form passes null as the third part, which adds zero bytes.
        return ConcatArrays(A, B, null);
    }

    public static byte[] ConcatArrays(byte[] A, byte[] B, byte[] C) {

        int sumA = (A != null) ? A.length : 0;
        int sumB = (B != null) ? B.length : 0;
        int sumC = (C != null) ? C.length : 0;

        // For example, a 3-byte A, a null B and a 2-byte C give a 5-byte result, with C starting
        // at offset 3.
        byte[] ret = new byte[sumA + sumB + sumC];
        if (A != null)
            System.arraycopy(A, 0, ret, 0, sumA);
        if (B != null)
            System.arraycopy(B, 0, ret, sumA, sumB);
        if (C != null)
            System.arraycopy(C, 0, ret, sumA + sumB, sumC);
        return ret;
    }

    public static void FillChar(byte[] data, int start, int cnt, byte val) {
        // Bounds are checked only by the array itself, and a cnt of zero or less writes nothing.
        for (int i = 0; i < cnt; i++)
            data[start + i] = val;
    }

    public static boolean CompareMem(byte[] A, int aStart, byte[] B, int bStart, int cnt) {
        boolean equal = true;
        // The loop does not stop at the first mismatch, so it always reads all cnt bytes, and a
        // cnt of zero returns true.
        for (int i = 0; i < cnt; i++)
            if (A[aStart + i] != B[bStart + i])
                equal = false;
        return equal;
    }

    public static void GetByteArrayFromInt64LE(long val, byte[] Arr, int startIdx) throws Exception {
        // The check needs startIdx+7 to lie inside the array, so for an 8-byte array only index 0
        // passes.
        if ((startIdx < 0) || (startIdx >= Arr.length - 7))
            throw new Exception("Index out of range");
        // The least significant byte goes to startIdx and the most significant to startIdx+7. For
        // example, 0x0102 writes 02, then 01, then six zero bytes.
        Arr[startIdx + 7] = (byte) ((val >> 56) & 0xFF);
        Arr[startIdx + 6] = (byte) ((val >> 48) & 0xFF);
        Arr[startIdx + 5] = (byte) ((val >> 40) & 0xFF);
        Arr[startIdx + 4] = (byte) ((val >> 32) & 0xFF);
        Arr[startIdx + 3] = (byte) ((val >> 24) & 0xFF);
        Arr[startIdx + 2] = (byte) ((val >> 16) & 0xFF);
        Arr[startIdx + 1] = (byte) ((val >> 8) & 0xFF);
        Arr[startIdx] = (byte) (val & 0xFF);
    }

    public static byte[] CloneArray(byte[] source) {
        if (source == null)
            return null;

        byte[] data = new byte[source.length];
        System.arraycopy(source, 0, data, 0, data.length);
        return data;
    }

}
