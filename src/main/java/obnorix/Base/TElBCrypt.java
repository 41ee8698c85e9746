/*
 * Hashes and verifies passwords in the "$2a$" text format using a Blowfish context that is keyed
 * with a salt, the password and a cost. encryptPassword appends a NUL to the password, encodes it
 * as UTF-8 and passes it to encryptRaw with the salt and cost. It drops the last of the 24 raw
 * bytes and joins "$2a$", a two-digit cost, "$", the encoded salt and the encoded hash.
 * checkPassword takes such a string apart, runs the same derivation with its cost and salt, and
 * compares the encoded results. base64Encode and base64Decode use the SBBCrypt tables and emit or
 * expect no padding characters, and encryptRaw32 is a separate 32-byte variant with no cost.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBCrypt extends TObject {
    /**
     * Does no argument checks and writes 32 bytes into encrypted[0], which must already hold at
     * least that many. Each word is stored low byte first: word 2 goes to bytes 8..11, with its
     * lowest byte at index 8. encryptRaw stores its words in the opposite order.
     */
    public static void encryptRaw32(Class<? extends TElBCrypt> cls, byte[] password, byte[] salt, byte[][] encrypted) {
        TSBBlowfishContext context = new TSBBlowfishContext();
        int[] localDstArray1 = new int[0];
        int n;
        int defaultIndex;
        
        // Keys the context once from salt and password, then the loop re-keys it 64 more times,
        // alternating salt and password in that order.
        SBBlowfish.eksInitializeEx(context, salt, password);
        // Starting at -1 and incrementing before the body makes n run 0..63, so the body runs
        // exactly 64 times; the same pattern is used by every loop here.
        n = -1;
        do {
            n = n + 1;
            SBBlowfish.eksInitializeEx0(context, salt);
            SBBlowfish.eksInitializeEx0(context, password);
        }
        while (!(n >= 64 - 1));
        // Eight constant 32-bit words form four 64-bit blocks as (left, right) pairs: words 0/1,
        // 2/3, 4/5 and 6/7.
        localDstArray1 = (int[]) system.fpc_setlength_dynarr_generic(localDstArray1, new int [8], false, true);
        localDstArray1[0] = 1333295459;
        localDstArray1[1] = 1752330093;
        localDstArray1[2] = 1635019107;
        localDstArray1[3] = 1114402679;
        localDstArray1[4] = 1718186856;
        localDstArray1[5] = 1400332660;
        localDstArray1[6] = 1148808801;
        localDstArray1[7] = 1835627621;
        n = -1;
        do {
            n = n + 1;
            // encryptBlock takes each half as a one-element array so it can update it in place;
            // the results are copied back into the word array afterwards.
            int[] blk_0 = new int[1];
            blk_0[0] = localDstArray1[0];
            int[] blk_1 = new int[1];
            blk_1[0] = localDstArray1[1];
            SBBlowfish.encryptBlock(context, blk_0, blk_1);
            localDstArray1[0] = blk_0[0];
            localDstArray1[1] = blk_1[0];
            int[] blk1_0 = new int[1];
            blk1_0[0] = localDstArray1[2];
            int[] blk1_1 = new int[1];
            blk1_1[0] = localDstArray1[3];
            SBBlowfish.encryptBlock(context, blk1_0, blk1_1);
            localDstArray1[2] = blk1_0[0];
            localDstArray1[3] = blk1_1[0];
            int[] blk2_0 = new int[1];
            blk2_0[0] = localDstArray1[4];
            int[] blk2_1 = new int[1];
            blk2_1[0] = localDstArray1[5];
            SBBlowfish.encryptBlock(context, blk2_0, blk2_1);
            localDstArray1[4] = blk2_0[0];
            localDstArray1[5] = blk2_1[0];
            int[] blk3_0 = new int[1];
            blk3_0[0] = localDstArray1[6];
            int[] blk3_1 = new int[1];
            blk3_1[0] = localDstArray1[7];
            SBBlowfish.encryptBlock(context, blk3_0, blk3_1);
            localDstArray1[6] = blk3_0[0];
            localDstArray1[7] = blk3_1[0];
        }
        while (!(n >= 64 - 1));
        defaultIndex = -1;
        do {
            defaultIndex = defaultIndex + 1;
            encrypted[0][(defaultIndex << 2) + 3] = (byte) ((((localDstArray1[defaultIndex] >>> 24) & 255 & 4294967295L)) & 255);
            encrypted[0][(defaultIndex << 2) + 2] = (byte) ((((localDstArray1[defaultIndex] >>> 16) & 255 & 4294967295L)) & 255);
            encrypted[0][(defaultIndex << 2) + 1] = (byte) ((((localDstArray1[defaultIndex] >>> 8) & 255 & 4294967295L)) & 255);
            encrypted[0][defaultIndex << 2] = (byte) (((localDstArray1[defaultIndex] & 255 & 4294967295L)) & 255);
        }
        while (!(defaultIndex >= 8 - 1));
        
    }

    /**
     * Rejects rounds outside 4..31, a salt that is null or not exactly 16 bytes, and a null or
     * empty password, each with EElBCryptException. Returns 24 bytes made from six words that are
     * encrypted 64 times under the keyed context.
     */
    public static byte[] encryptRaw(Class<? extends TElBCrypt> cls, int rounds, byte[] password, byte[] salt) {
        TSBBlowfishContext context = new TSBBlowfishContext();
        byte[] localDstArray1;
        localDstArray1 = new byte[0];
        int[] localDstArray2 = new int[0];
        int i;
        
        if (rounds < 4 || rounds > 31) {
            throw new EElBCryptException("Invalid rounds number");
        }
        if (salt == null || salt.length != 16) {
            throw new EElBCryptException("Invalid salt size");
        }
        if (((password != null) ? password.length : 0) == 0) {
            throw new EElBCryptException("Invalid password length");
        }
        SBBlowfish.eksInitialize(context, rounds, salt, password);
        // Six constant words make three independent 64-bit blocks; each pass encrypts every block
        // on its own, with no chaining between them.
        localDstArray2 = (int[]) system.fpc_setlength_dynarr_generic(localDstArray2, new int [6], false, true);
        localDstArray2[0] = 1332899944;
        localDstArray2[1] = 1700884034;
        localDstArray2[2] = 1701343084;
        localDstArray2[3] = 1684370003;
        localDstArray2[4] = 1668446532;
        localDstArray2[5] = 1869963892;
        i = -1;
        do {
            i = i + 1;
            int[] blk0_0 = new int[1];
            blk0_0[0] = localDstArray2[0];
            int[] blk0_1 = new int[1];
            blk0_1[0] = localDstArray2[1];
            SBBlowfish.encryptBlock(context, blk0_0, blk0_1);
            localDstArray2[0] = blk0_0[0];
            localDstArray2[1] = blk0_1[0];
            int[] blk1_0 = new int[1];
            blk1_0[0] = localDstArray2[2];
            int[] blk1_1 = new int[1];
            blk1_1[0] = localDstArray2[3];
            SBBlowfish.encryptBlock(context, blk1_0, blk1_1);
            localDstArray2[2] = blk1_0[0];
            localDstArray2[3] = blk1_1[0];
            int[] blk2_0 = new int[1];
            blk2_0[0] = localDstArray2[4];
            int[] blk2_1 = new int[1];
            blk2_1[0] = localDstArray2[5];
            SBBlowfish.encryptBlock(context, blk2_0, blk2_1);
            localDstArray2[4] = blk2_0[0];
            localDstArray2[5] = blk2_1[0];
        }
        while (!(i >= 64 - 1));
        localDstArray1 = (byte[]) system.fpc_setlength_dynarr_generic(localDstArray1, new byte [24], false, true);
        i = -1;
        do {
            i = i + 1;
            // Writes the words high byte first: for i = 5 the word is 5 >>> 2 = 1 and the shift is
            // (3 - 1) * 8 = 16, so byte 5 is the second-highest byte of word 1.
            localDstArray1[i] = (byte) (((((localDstArray2[i >>> 2] >>> ((3 - (i & 3)) << 3)) & 255 & 4294967295L)) & 255));
        }
        while (!(i >= 24 - 1));
        return localDstArray1;
    }

    /**
     * Returns 16 random bytes, the only salt size that encryptRaw accepts.
     */
    public static byte[] generateSalt(Class<? extends TElBCrypt> cls) {
        byte[] localDstArray, result;

        localDstArray = new byte[0];
        result = (byte[]) system.fpc_setlength_dynarr_generic(localDstArray, new byte [16], false, true);
        SBRandom.sbRndGenerate(result, 16);
        return result;
    }

    /**
     * Pads the input with zero bytes to a multiple of 3 and turns each 3 bytes into 4 table
     * characters. It then cuts one character for each pad byte, so no '=' is ever emitted. A
     * 16-byte salt becomes 18 bytes, then 24 characters, then 22; a 23-byte hash becomes 24 bytes,
     * then 32 characters, then 31. A null input gives an empty string.
     */
    protected static String base64Encode(Class<? extends TElBCrypt> cls, byte[] bin) {
        String result = null;
        byte[] localDstArray;
        byte[] localDstArray1, base64Data, base64;
        int padding, len, i;
        localDstArray = new byte[0];
        localDstArray1 = new byte[0];
        base64Data = null;
        base64 = null;
        try {
            base64Data = localDstArray;
            base64 = localDstArray1;
            // The outer % 3 turns a count of 3 into 0: a length of 16 gives (3 - 1) % 3 = 2, and a
            // length of 18 gives 3 % 3 = 0.
            padding = (3 - ((((bin != null) ? bin.length : 0)) % 3)) % 3;
            base64Data = (byte[]) system.fpc_setlength_dynarr_generic(base64Data, new byte [(((bin != null) ? bin.length : 0)) + padding], false, true);
            SBBufferUtils.sbMove(bin, 0, base64Data, 0, ((bin != null) ? bin.length : 0));
            if (padding >= 1) {
                i = 0;
                do {
                    i = i + 1;
                    // Sets the last padding bytes to zero so that the final group adds only zero
                    // bits beyond the real data.
                    base64Data[(((base64Data != null) ? base64Data.length : 0)) - i] = 0;
                }
                while (!(padding <= i));
            }
            base64 = (byte[]) system.fpc_setlength_dynarr_generic(base64, new byte [(((base64Data != null) ? base64Data.length : 0))/3 * 4], false, true);
            len = (((((base64Data != null) ? base64Data.length : 0))/3) - 1);
            if (len >= 0) {
                i = -1;
                do {
                    i = i + 1;
                    // Splits the group into four 6-bit indices: the top 6 bits of byte 0; the low
                    // 2 bits of byte 0 with the top 4 of byte 1; the low 4 bits of byte 1 with the
                    // top 2 of byte 2; and the low 6 bits of byte 2.
                    base64[i << 2] = (byte) ((((((SBBCrypt.B64EncodeArray[(base64Data[i * 3] & 255) >>> 2 & 255 & 63]) & 255 & 4294967295L)) & 255)));
                    base64[(i << 2) + 1] = (byte) ((((((SBBCrypt.B64EncodeArray[((base64Data[i * 3] & 255) << 4 | (base64Data[i * 3 + 1] & 255) >>> 4) & 63]) & 255 & 4294967295L)) & 255)));
                    base64[(i << 2) + 2] = (byte) ((((((SBBCrypt.B64EncodeArray[(((base64Data[i * 3 + 1] & 255) << 2) | ((base64Data[i * 3 + 2] & 255) >>> 6)) & 63]) & 255 & 4294967295L)) & 255)));
                    base64[(i << 2) + 3] = (byte) ((((((SBBCrypt.B64EncodeArray[(base64Data[i * 3 + 2] & 255) & 63]) & 255 & 4294967295L)) & 255)));
                }
                while (!(len <= i));
            }
            // With 2 pad bytes the last group's final two characters come only from zero padding,
            // and with 1 the final character does, so exactly these are removed.
            base64 = (byte[]) system.fpc_setlength_dynarr_generic(base64, new byte [(((base64 != null) ? base64.length : 0)) - padding], false, true);
            result = SBUtils.stringOfBytes(base64);
        }
        finally {
            // Releases both working buffers through SBUtils.releaseArray, even when encoding
            // throws.
            byte[][] blk0 = new byte[1][];
            system.fpc_initialize_array_dynarr(blk0, 0);
            blk0[0] = base64Data;
            SBUtils.releaseArray(blk0);
            base64Data  = blk0[0];
            byte[][] blk1 = new byte[1][];
            system.fpc_initialize_array_dynarr(blk1, 0);
            blk1[0] = base64;
            SBUtils.releaseArray(blk1);
            base64  = blk1[0];
        }
        return result;
    }

    /**
     * Rejects a length that leaves 1 character over a multiple of 4, since a single 6-bit
     * character cannot make a whole byte. Also rejects any character above 127 or one that the
     * decode table maps above 63. Example: 22 characters are padded to 24, decoded into 18 bytes
     * and cut to 16.
     */
    protected static byte[] base64Decode(Class<? extends TElBCrypt> cls, String str) {
        byte[] localDstArray, result;
        byte[] localDstArray1;
        localDstArray1 = SBUtils.emptyArray();
        String base64Data;
        byte[] base64;
        int i, len, padding;
        localDstArray = new byte[0];
        if (((str== null)? 0: str.length())%4 == 1) {
            throw new EElBCryptException("Invalid Base64 encoding");
        }
        
        i = 0;
        len = (((str== null)? 0: str.length()));
        if (len >= 1) {
            do
            {
                i = i + 1;
                if (((str.charAt(i-1) & 255) > 127) || (SBBCrypt.B64DecodeArray[(str.charAt(i-1) & 255)] & 255) > 63) {
                    throw new EElBCryptException("Invalid Base64 encoding");
                }
            }
            while (!(len <= i));
        }
        base64 = (byte[]) system.fpc_setlength_dynarr_generic(localDstArray, new byte [4], false, true);
        // pad the input with '.' up to a multiple of four characters
        for (base64Data = str; ((((base64Data== null)? 0: base64Data.length()) % 4) > 0); ) {
            final String[] blk0 = new String[1];
            system.fpc_initialize_array_unicodestring(blk0, 0);
            blk0[0] = base64Data;
            system.fpc_unicodestr_concat(blk0, base64Data, ".");
            base64Data = blk0[0];
        }
        // Sizes the output at 3 bytes for every 4 characters of the padded string.
        localDstArray1 = (byte[]) system.fpc_setlength_dynarr_generic(localDstArray1, new byte [(((base64Data== null)? 0: base64Data.length()) >>> 2) * 3], false, true);
        len = (((base64Data== null)? 0: base64Data.length()) >>> 2) - 1;
        if (len >= 0) {
            i = -1;
            do {
                i = i + 1;
                base64[0] = (byte) ((SBBCrypt.B64DecodeArray[base64Data.charAt(i << 2) & 255]) & 255);
                base64[1] = (byte) ((SBBCrypt.B64DecodeArray[base64Data.charAt((i << 2) + 1) & 255]) & 255);
                base64[2] = (byte) ((SBBCrypt.B64DecodeArray[base64Data.charAt((i << 2) + 2) & 255]) & 255);
                base64[3] = (byte) ((SBBCrypt.B64DecodeArray[base64Data.charAt((i << 2) + 3) & 255]) & 255);
                // Rebuilds the bytes from 6-bit values: byte 0 is c0 << 2 | c1 >>> 4, byte 1 is c1
                // << 4 | c2 >>> 2, and byte 2 is c2 << 6 | c3. The & 255 drops bits shifted above
                // 8.
                localDstArray1[i * 3] = (byte) ((((((base64[1] & 255) >>> 4 | ((base64[0] & 255) << 2)) & 255) & 4294967295L)) & 255);
                localDstArray1[i * 3 + 1] = (byte) ((((((base64[2] & 255) >>> 2 | ((base64[1] & 255) << 4)) & 255) & 4294967295L)) & 255);
                localDstArray1[i * 3 + 2] = (byte) ((((((base64[3] & 255) | ((base64[2] & 255) << 6)) & 255) & 4294967295L)) & 255);
            }
            while (!(len <= i));
        }
        // Cuts as many bytes as '.' characters were added. These are exactly the bytes that depend
        // on a '.' value: with 2 added, only byte 0 of the last group comes from c0 and c1 alone.
        padding = (4 - ((str== null)? 0: str.length())%4)%4;
        result = (byte[]) system.fpc_setlength_dynarr_generic(localDstArray1, new byte [(((localDstArray1 != null) ? localDstArray1.length : 0)) - padding], false, true);
        return result;
    }

    /**
     * Uses a fresh random 16-byte salt and cost 10.
     */
    public static String encryptPassword(Class<? extends TElBCrypt> cls, String str) {
        byte[] localDstArray;
        localDstArray = TElBCrypt.generateSalt(cls);
        return encryptPassword(cls, str, localDstArray, 10);
    }

    public static String encryptPassword(Class<? extends TElBCrypt> cls, String str, byte[] salt) {
        String result = null;
        result = encryptPassword(cls, str, salt, 10);
        return result;
    }

    /**
     * The cost is checked against 4..31 inside encryptRaw before any formatting. Because a NUL is
     * always appended, even an empty string gives a one-byte password that passes encryptRaw's
     * length check. With the 22-character salt and the 31-character hash, the result is 4 + 2 + 1
     * + 22 + 31 = 60 characters long.
     */
    public static String encryptPassword(Class<? extends TElBCrypt> cls, String str, byte[] salt, int cost) {
        String result = null;
        String str1, str2;
        byte[] data;
        String[] localDstArray;
        data = new byte[0];
        try {
            localDstArray = new String[1];
            system.fpc_initialize_array_unicodestring(localDstArray, 0);
            localDstArray[0] = "";
            system.fpc_unicodestr_concat(localDstArray, str, "\0");
            str1 = localDstArray[0];
            data = SBStrUtils.strToUTF8(str1);
            data = encryptRaw(cls, cost, data, salt);
            // Keeps 23 of the 24 raw bytes, which encode to 31 characters; checkPassword cuts the
            // same byte before comparing.
            data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte [(((data != null) ? data.length : 0)) - 1], false, true);
            str2 = SBStrUtils.intToStr(cost);
            // Left-pads a one-digit cost to two digits, so 9 becomes "09" while 10 is left as is,
            // keeping the hash string at a fixed length.
            if ((str2 == null) || (str2.length() < 2)) {
                localDstArray = new String[1];
                system.fpc_initialize_array_unicodestring(localDstArray, 0);
                localDstArray[0] = str2;
                system.fpc_unicodestr_concat(localDstArray, "0", str2);
                str2 = localDstArray[0];
            }
            
            localDstArray = new String[1];
            system.fpc_initialize_array_unicodestring(localDstArray, 0);
            localDstArray[0] = "";
            String[] parts = new String[5];
            system.fpc_initialize_array_unicodestring(parts, 0);
            parts[0] = "$2a$";
            parts[1] = str2;
            parts[2] = "$";
            parts[3] = base64Encode(cls, salt);
            parts[4] = base64Encode(cls, data);
            system.fpc_unicodestr_concat_multi(localDstArray, parts);
            result = localDstArray[0];
        }
        finally {
            byte[][] blk0 = new byte[1][];
            system.fpc_initialize_array_dynarr(blk0, 0);
            blk0[0] = data;
            SBUtils.releaseArray(blk0);
            data = blk0[0];
        }
        return result;
    }

    /**
     * Takes the plain password in str and the stored hash in str1. Malformed hashes throw
     * EElBCryptException instead of returning false. Accepts a "$2$" prefix, where no NUL is
     * appended, and a "$2a$" prefix, where it is, matching encryptPassword.
     */
    public static boolean checkPassword(Class<? extends TElBCrypt> cls, String str, String str1) {
        boolean result = false;
        byte[] key, salt;
        String encoded;
        String[] localDstArray;
        salt = new byte[0];
        key = new byte[0];
        try {
            // Makes sure the fixed-position character reads in the header are in range; the exact
            // total length is checked further down.
            if ((str1 == null)|| (str1.length() < 20 + 1 + 6)) {
                throw new EElBCryptException("Invalid encrypted password");
            }
            int cost_index, with_terminator, cost;
            if ((str1.charAt(0) != '$') || (str1.charAt(1) != '2')) {
                throw new EElBCryptException("Invalid encrypted password");
            }

            if (str1.charAt(2) != '$') {
                if (str1.charAt(2) != 'a') {
                    throw new EElBCryptException("Invalid encrypted password");
                }
                if (str1.charAt(3) != '$') {
                    throw new EElBCryptException("Invalid encrypted password");
                }
                // In "$2a$10$..." the cost digits sit at indices 4 and 5, so cost_index is 5; in
                // "$2$10$..." they sit at 3 and 4, so it is 4.
                cost_index = 5;
                with_terminator = 1;
            }
            else {
                cost_index = 4;
                with_terminator = 0;
            }
            // Now cost_index points at the second digit of the cost, followed by a $-sign.
            if (str1.charAt(cost_index + 1) != '$') {
                throw new EElBCryptException("Invalid encrypted password");
            }
            localDstArray = new String[1];
            system.fpc_initialize_array_unicodestring(localDstArray, 0);
            localDstArray[0] = "";
            // Joins the two characters before and at cost_index and parses them as the cost; its
            // range is enforced later by encryptRaw.
            system.fpc_unicodestr_concat(localDstArray, system.fpc_uchar_to_unicodestr(str1.charAt(cost_index - 1)), system.fpc_uchar_to_unicodestr(str1.charAt(cost_index)));
            cost = SBStrUtils.strToInt(localDstArray[0]);
            // The total must be 60 characters for "$2a$" (5 + 55) or 59 for "$2$" (4 + 55),
            // matching the 22 salt and 31 hash characters that follow.
            if ((cost_index + 55) != (((str1 == null) ? 0 : str1.length()))) {
                throw new EElBCryptException("Invalid encrypted password");
            }

            // Takes the 22 salt characters after the cost's '$'; moving cost_index on by 25 then
            // selects the 31 hash characters that follow them.
            salt = base64Decode(cls, SBStrUtils.stringSubstring(str1, cost_index + 3, 22));

            cost_index += 25;
            encoded = SBStrUtils.stringSubstring(str1, cost_index, 31);
            if (with_terminator == 0) {
                key = SBStrUtils.strToUTF8(str);
            }
            else {
                localDstArray = new String[1];
                system.fpc_initialize_array_unicodestring(localDstArray, 0);
                localDstArray[0] = "";
                system.fpc_unicodestr_concat(localDstArray, str, "\0");
                key = SBStrUtils.strToUTF8(localDstArray[0]);
            }
            // Runs the same derivation as encryptPassword and drops the last byte, then compares
            // the encoded text rather than the raw bytes.
            key = encryptRaw(cls, cost, key, salt);
            key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte [(((key != null) ? key.length : 0)) - 1], false, true);
            result = SBStrUtils.stringEquals(base64Encode(cls, key), encoded);
        }
        finally {
            // Releases the salt and key buffers through SBUtils.releaseArray whether the check
            // returned or threw.
            byte[][] blk0 = new byte[1][];
            system.fpc_initialize_array_dynarr(blk0, 0);
            blk0[0] = salt;
            SBUtils.releaseArray(blk0);
            salt = blk0[0];
            byte[][] blk1 = new byte[1][];
            system.fpc_initialize_array_dynarr(blk1, 0);
            blk1[0] = key;
            SBUtils.releaseArray(blk1);
            key = blk1[0];
        }
        return result;
    }


    /**
     * Has no body, so the static initialiser that calls it does nothing when the class loads.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
