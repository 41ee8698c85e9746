/*
 * Supplies the constants and shared helpers of a zlib-style compression layer: flush modes, result
 * codes, Huffman table sizes, memory helpers and the Adler-32 checksum. adler32 keeps its two
 * running sums in an AdlerState so the unrolled adler32Do helpers can add 16 bytes per step.
 * cCheck turns a negative result code into an exception. The static initializer fills table and
 * sets ZLIB_VERSION when the class loads, and internalFinalize later replaces the version with an
 * empty array.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBZCommonUnit {
    public static byte[] ZLIB_VERSION;

    public static final byte Z_NO_FLUSH = 0;
    public static final byte Z_PARTIAL_FLUSH = 1;
    public static final byte Z_SYNC_FLUSH = 2;
    public static final byte Z_FULL_FLUSH = 3;
    public static final byte Z_FINISH = 4;
    public static final byte Z_BLOCK = 5;

    public static final byte Z_OK = 0;
    public static final byte Z_STREAM_END = 1;
    public static final byte Z_NEED_DICT = 2;
    public static final byte Z_STREAM_ERROR = -2;
    public static final byte Z_DATA_ERROR = -3;
    public static final byte Z_MEM_ERROR = -4;
    public static final byte Z_BUF_ERROR = -5;
    public static final byte Z_VERSION_ERROR = -6;

    public static final byte Z_DEFLATED = 8;
    public static final byte Z_RLE = 3;
    public static final byte Z_FIXED = 4;

    public static final short ZLIB_VERNUM = 4640;
    public static final byte PRESET_DICT = 32;

    public static final byte MAX_WBITS = 16;

    public static final short LITERALS = 256;
    public static final short MAXD = 592;
    public static final byte MAX_BITS = 15;
    public static final byte D_CODES = 30;
    public static final byte BL_CODES = 19;
    public static final byte LENGTH_CODES = 29;

    /**
     * 286 symbols: 256 literals, one end-of-block code and 29 length codes; HEAP_SIZE is then 2 *
     * 286 + 1 = 573.
     */
    public static final short L_CODES = (short) ((LITERALS + 1) + LENGTH_CODES);
    public static final short HEAP_SIZE = (short) ((2 * L_CODES) + 1);
    public static final short ENOUGH = 2048;
    static final short BASE = (short) 65521;
    static final short NMAX = 5552;

    public static final Object Z_NULL = null;

    public static final byte MAX_PTR = 10;

    // Running sums shared by the unrolled adler32 helpers
    public static final class AdlerState {
        /**
         * buf and bufIndex locate the current 16-byte window; the helpers read relative to
         * bufIndex and never advance it themselves.
         */
        public byte[] buf;
        public int bufIndex;
        /**
         * s1 is the running byte sum and s2 the running sum of the s1 values; both are reduced
         * modulo 65521 after each chunk.
         */
        public int s1;
        public int s2;
    }

    /**
     * Holds MAX_PTR + 1 = 11 entries, filled by the static initializer.
     */
    public static ptr_table_s[] table = new ptr_table_s[MAX_PTR + 1];

    public static final void zlibMemCpy(byte[] dest, byte[] source, int Count) {
        SBBufferUtils.sbMove(source, 0, dest, 0, Count);
    }

    public static final int adler32(int adler, byte[] buf, int len) {
        return adler32(adler, buf, 0, len);
    }

    /**
     * offset is read as unsigned 0 to 255 and added to bufIndex, so adler32Do16 at bufIndex b
     * covers bytes b through b + 15.
     */
    public static final void adler32Do1(AdlerState state, byte offset) {
        state.s1 += (state.buf[(offset & 0xFF) + state.bufIndex] & 0xFF);
        state.s2 += state.s1;
    }

    public static final void adler32Do2(AdlerState state, byte offset) {
        adler32Do1(state, offset);
        adler32Do1(state, (byte) ((offset & 0xFF) + 0x01));
    }

    public static final void adler32Do4(AdlerState state, byte offset) {
        adler32Do2(state, offset);
        adler32Do2(state, (byte) ((offset & 0xFF) + 0x02));
    }

    public static final void adler32Do8(AdlerState state, byte offset) {
        adler32Do4(state, offset);
        adler32Do4(state, (byte) ((offset & 0xFF) + 0x04));
    }

    public static final void adler32Do16(AdlerState state) {
        adler32Do8(state, (byte) 0x00);
        adler32Do8(state, (byte) 0x08);
    }

    /**
     * Continues an Adler-32 value: adler's low 16 bits seed s1 and its high 16 bits seed s2. Bytes
     * are processed in chunks of at most NMAX = 5552, so the sums stay within 32 bits before each
     * reduction modulo 65521. The result packs s2 above s1. Starting from 1 with the single byte
     * 97, s1 = 98 and s2 = 98, giving 0x00620062. A null or empty buf returns 1, whatever adler
     * is.
     */
    public static final int adler32(int adler, byte[] buf, int bufOfs, int len) {
        int k;
        int result = 1;
        AdlerState state = new AdlerState();
        state.s1 = adler & 0xFFFF;
        state.s2 = (adler >>> 0x10) & 0xFFFF;
        if ((buf != null ? buf.length : 0) != 0) {
            state.buf = buf;

            state.bufIndex = bufOfs;

            // lengths are unsigned; sums are reduced at least every NMAX bytes
            while (len != 0) {
                if (Integer.compareUnsigned(len, NMAX) >= 0)
                    k = NMAX;
                else
                    k = len;
                len = len - k;
                // Full 16-byte blocks go through the unrolled helper, which leaves it to this loop
                // to advance bufIndex.
                while (Integer.compareUnsigned(k, 16) >= 0) {
                    adler32Do16(state);
                    state.bufIndex = state.bufIndex + 16;
                    k = k - 16;
                }
                // The 0 to 15 bytes remaining in the chunk are added one at a time.
                if (k != 0)
                    do {
                        state.s1 = state.s1 + (state.buf[state.bufIndex] & 0xFF);
                        state.bufIndex = state.bufIndex + 1;
                        state.s2 = state.s2 + state.s1;
                        k = k - 1;
                    } while (k != 0);
                {
                    // Reducing once per chunk rather than once per byte is what the NMAX limit
                    // allows.
                    long A = (state.s1 & 0xFFFFFFFFL) % 65521L;
                    state.s1 = (int) (A);
                }
                {
                    long A = (state.s2 & 0xFFFFFFFFL) % 65521L;
                    state.s2 = (int) (A);
                }
            }
            result = (((state.s2 << 0x10) & 0xFFFFFFFF) | state.s1) & 0xFFFFFFFF;
        }
        return result;
    }

    /**
     * Returns a byte array of Items * Size bytes, with the product computed in int arithmetic.
     */
    public static final byte[] zlibAllocMem(int Items, int Size) {
        return SBBufferUtils.newByteArray(Items * Size);
    }

    /**
     * Returns a non-negative code unchanged; a negative code throws an Exception whose message is
     * "Compression error " followed by the code, for example "Compression error -3" for
     * Z_DATA_ERROR.
     */
    public static final int cCheck(int code) throws Exception {
        int result = 0;
        String[] S = new String[2];
        if (code < 0) {
            S[1] = "";
            S[0] = "";
            S[0] = "Compression error " + (Integer.valueOf(code)).toString();
            String message = "";
            if ((message.compareTo(S[0]) != 0))
                message = S[0];
            throw new Exception(message);
        }
        result = code;
        return result;
    }

    static final void internalInitialize() {
        ZLIB_VERSION = SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("1.2.3", (short) (0)));
    }

    static final void internalFinalize() {
        ZLIB_VERSION = new byte[0];
    }

    public static final byte[] zlibVersion() {
        return ZLIB_VERSION;
    }

    public static final void zlibFreeMem(byte[] Block) {
    }

    static {
        // table is filled before internalInitialize sets ZLIB_VERSION, and both run once, when the
        // class is first initialized.
        system.fpc_initialize_array_record(table, 0, new ptr_table_s());
        internalInitialize();
    }
}
