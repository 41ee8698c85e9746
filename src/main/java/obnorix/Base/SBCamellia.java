/*
 * Implements the Camellia block cipher on 128-bit blocks held as 32-bit words.
 * expandKeyForEncryption turns a 16-, 24- or 32-byte key into whitening (KW), round (K) and
 * FL-layer (KE) subkeys inside a TSBCamelliaExpandedKey, and encryptBlock runs the Feistel rounds
 * with those subkeys. expandKeyForDecryption builds the same schedule and then reverses its order,
 * so encryptBlock with that schedule decrypts. The helpers camelliaF, camelliaFL, camelliaFLInv
 * and camelliaROL supply the round function, the FL layers and the 128-bit rotations, and they
 * read the S-box and Sigma tables that the static initializer fills once. A 64-bit value is a
 * two-int array whose index 1 is the high word, and a 128-bit value is a four-int array whose
 * index 3 is the most significant word.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBCamellia
{
    /**
     * The four 256-entry substitution tables are indexed by one unsigned byte each. They hold Java
     * signed bytes, so every lookup masks the result with 255 before using it.
     */
    static byte[] SBOX1 = new byte[256];
    static byte[] SBOX2 = new byte[256];
    static byte[] SBOX3 = new byte[256];
    static byte[] SBOX4 = new byte[256];
    /**
     * Sigma1 to Sigma6 are 64-bit constants in the two-word layout (index 1 is high). Key
     * expansion uses them only as the key input of camelliaF, in that order.
     */
    static int[] Sigma1 = new int[2];
    static int[] Sigma2 = new int[2];
    static int[] Sigma3 = new int[2];
    static int[] Sigma4 = new int[2];
    static int[] Sigma5 = new int[2];
    static int[] Sigma6 = new int[2];
    static
    {
        // The tables are filled once when the class loads, so every encrypt or expand call after
        // that sees complete tables. Each call fills the 256 entries of one S-box, and the other
        // three calls follow the same pattern.
        system.fpc_tcon_byte_array_from_string("\u7082\u2cec\ub327\uc0e5\ue485\u5735\uea0c\uae41\u23ef\u6b93\u4519\ua521\ued0e\u4f4e\u1d65\u92bd\u86b8\uaf8f\u7ceb\u1fce\u3e30\udc5f\u5ec5\u0b1a\ua6e1\u39ca\ud547\u5d3d\ud901\u5ad6\u5156\u6c4d\u8b0d\u9a66\ufbcc\ub02d\u7412\u2b20\uf0b1\u8499\udf4c\ucbc2\u347e\u7605\u6db7\ua931\ud117\u04d7\u1458\u3a61\ude1b\u111c\u320f\u9c16\u5318\uf222\ufe44\ucfb2\uc3b5\u7a91\u2408\ue8a8\u60fc\u6950\uaad0\ua07d\ua189\u6297\u545b\u1e95\ue0ff\u64d2\u10c4H\ua3f7\u75db\u8a03\ue6da\u093f\udd94\u875c\u8302\ucd4a\u9033\u7367\uf6f3\u9d7f\ubfe2\u529b\ud826\uc837\uc63b\u8196\u6f4b\u13be\u632e\ue979\ua78c\u9f6e\ubc8e\u29f5\uf9b6\u2ffd\ub459\u7898\u066a\ue746\u71ba\ud425\uab42\u88a2\u8dfa\u7207\ub955\uf8ee\uac0a\u3649\u2a68\u3c38\uf1a4\u4028\ud37b\ubbc9\u43c1\u15e3\uadf4\u77c7\u809e", SBOX1, 0, 256);
        system.fpc_tcon_byte_array_from_string("\ue005\u58d9\u674e\u81cb\uc90b\uae6a\ud518\u5d82\u46df\ud627\u8a32\u4b42\udb1c\u9e9c\u3aca\u257b\u0d71\u5f1f\uf8d7\u3e9d\u7c60\ub9be\ubc8b\u1634\u4dc3\u7295\uab8e\uba7a\ub302\ub4ad\ua2ac\ud89a\u171a\u35cc\uf799\u615a\ue824\u5640\ue163\u0933\ubf98\u9785\u68fc\uec0a\uda6f\u5362\ua32e\u08af\u28b0\u74c2\ubd36\u2238\u641e\u392c\ua630\ue544\ufd88\u9f65\u876b\uf423\u4810\ud151\uc0f9\ud2a0\u55a1\u41fa\u4313\uc42f\ua8b6\u3c2b\uc1ff\uc8a5\u2089\u0090\u47ef\ueab7\u1506\ucdb5\u127e\ubb29\u0fb8\u0704\u9b94\u2166\ue6ce\uede7\u3bfe\u7fc5\ua437\ub14c\u916e\u8d76\u032d\ude96\u267d\uc65c\ud3f2\u4f19\u3fdc\u791d\u52eb\uf36d\u5efb\u69b2\uf031\u0cd4\ucf8c\ue275\ua94a\u5784\u1145\u1bf5\ue40e\u73aa\uf1dd\u5914\u6c92\u54d0\u7870\ue349\u8050\ua7f6\u7793\u8683\u2ac7\u5be9\uee8f\u013d", SBOX2, 0, 256);
        system.fpc_tcon_byte_array_from_string("\u3841\u1676\ud993\u60f2\u72c2\uab9a\u7506\u57a0\u91f7\ub5c9\ua28c\ud290\uf607\ua727\u8eb2\u49de\u435c\ud7c7\u3ef5\u8f67\u1f18\u6eaf\u2fe2\u850d\u53f0\u9c65\ueaa3\uae9e\uec80\u2d6b\ua82b\u36a6\uc586\u4d33\ufd66\u5896\u3a09\u9510\u78d8\u42cc\uef26\ue561\u1a3f\u3b82\ub6db\ud498\ue88b\u02eb\u0a2c\u1db0\u6f8d\u880e\u1987\u4e0b\ua90c\u7911\u7f22\ue759\ue1da\u3dc8\u1204\u7454\u307e\ub428\u5568\u50be\ud0c4\u31cb\u2aad\u0fca\u70ff\u3269\u0862$\ud1fb\ubaed\u4581\u736d\u849f\uee4a\uc32e\uc101\ue625\u4899\ub9b3\u7bf9\ucebf\udf71\u29cd\u6c13\u649b\u639d\uc04b\ub7a5\u895f\ub117\uf4bc\ud346\ucf37\u5e47\u94fa\ufc5b\u97fe\u5aac\u3c4c\u0335\uf323\ub85d\u6a92\ud521\u4451\uc67d\u3983\udcaa\u7c77\u5605\u1ba4\u1534\u1e1c\uf852\u2014\ue9bd\udde4\ua1e0\u8af1\ud67a\ubbe3\u404f", SBOX3, 0, 256);
        system.fpc_tcon_byte_array_from_string("\u702c\ub3c0\ue457\ueaae\u236b\u45a5\ued4f\u1d92\u86af\u7c1f\u3edc\u5e0b\ua639\ud55d\ud95a\u516c\u8b9a\ufbb0\u742b\uf084\udfcb\u3476\u6da9\ud104\u143a\ude11\u329c\u53f2\ufecf\uc37a\u24e8\u6069\uaaa0\ua162\u541e\ue064\u1000\ua375\u8ae6\u09dd\u8783\ucd90\u73f6\u9dbf\u52d8\uc8c6\u816f\u1363\ue9a7\u9fbc\u29f9\u2fb4\u7806\ue771\ud4ab\u888d\u72b9\uf8ac\u362a\u3cf1\u40d3\ubb43\u15ad\u7780\u82ec\u27e5\u8535\u0c41\uef93\u1921\u0e4e\u65bd\ub88f\uebce\u305f\uc51a\ue1ca\u473d\u01d6\u564d\u0d66\ucc2d\u1220\ub199\u4cc2\u7e05\ub731\u17d7\u5861\u1b1c\u0f16\u1822\u44b2\ub591\u08a8\ufc50\ud07d\u8997\u5b95\uffd2\uc448\uf7db\u03da\u3f94\u5c02\u4a33\u67f3\u7fe2\u9b26\u373b\u964b\ube2e\u798c\u6e8e\uf5b6\ufd59\u986a\u46ba\u2542\ua2fa\u0755\uee0a\u4968\u38a4\u287b\uc9c1\ue3f4\uc79e", SBOX4, 0, 256);
        // Each Sigma array receives exactly two 32-bit words from its constant.
        system.fpc_tcon_cardinal_array_from_string("\u3bcc\u908b\ua09e\u667f", Sigma1, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("\u4caa\u73b2\ub67a\ue858", Sigma2, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("\ue94f\u82be\uc6ef\u372f", Sigma3, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("\uf1d3\u6f1c\u54ff\u53a5", Sigma4, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("\ude68\u2d1d\u10e5\u27fa", Sigma5, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("\ub3e6\uc1fd\ub056\u88c2", Sigma6, 0, 2);
    }
    // Camellia F-function: key mixing, S-box substitution and byte diffusion
    static final void camelliaF(int[] f_in, int[] f_ke, int[] f_out)
    {
        int x;
        int t1;
        int t2;
        int t3;
        int t4;
        int t5;
        int t6;
        int t7;
        int t8;
        // The high word (index 1) is mixed with the key first, and its bytes pass, most
        // significant first, through SBOX1, 2, 3, 4. The low word's bytes pass through SBOX2, 3,
        // 4, 1. The trailing mask turns each signed table byte into 0..255, so the later XORs and
        // shifts never spread sign bits.
        x = f_in[1] ^ f_ke[1];
        t1 = SBOX1[x >>> 24	& 255] & 255;
        t2 = SBOX2[x >>> 16	& 255] & 255;
        t3 = SBOX3[x >>> 8 & 255] & 255;
        t4 = SBOX4[x & 255] & 255;
        x = f_in[0] ^ f_ke[0];
        t5 = SBOX2[x >>> 24	& 255] & 255;
        t6 = SBOX3[x >>> 16	& 255] & 255;
        t7 = SBOX4[x >>> 8 & 255] & 255;
        t8 = SBOX1[x & 255] & 255;
        // Each output byte is an XOR of five or six substituted bytes. Because every such XOR
        // stays below 256, only the first byte needs masking. After three more shifts of 8, that
        // first byte sits in bits 24..31. f_out is written only after all reads of f_in and f_ke,
        // so these arrays can be distinct or shared.
        f_out[0] = (t1 ^ t2 ^ t6 ^ t7 ^ t8) & 255;
        f_out[0] = f_out[0] << 8 | (t2 ^ t3 ^ t5 ^ t7 ^ t8);
        f_out[0] = f_out[0] << 8 | (t3 ^ t4 ^ t5 ^ t6 ^ t8);
        f_out[0] = f_out[0] << 8 | (t1 ^ t4 ^ t5 ^ t6 ^ t7);
        f_out[1] = (t1 ^ t3 ^ t4 ^ t6 ^ t7 ^ t8) & 255;
        f_out[1] = f_out[1] << 8 | (t1 ^ t2 ^ t4 ^ t5 ^ t7 ^ t8);
        f_out[1] = f_out[1] << 8 | (t1 ^ t2 ^ t3 ^ t5 ^ t6 ^ t8);
        f_out[1] = f_out[1] << 8 | (t2 ^ t3 ^ t4 ^ t5 ^ t6 ^ t7);
    }
    /**
     * FL layer applied to one 64-bit half. It gives low ^= rotl1(high & keyHigh), then high ^=
     * (keyLow | newLow). fl_out may be the same array as fl_in, as encryptBlock passes. This works
     * because fl_out[1] reads fl_in[1] before that element is overwritten, and only fl_out[0] has
     * been written at that point.
     */
    static final void camelliaFL(int[] fl_in, int[] fl_ke, int[] fl_out)
    {
        int t1;
        int t2;
        int t3;
        int t4;
        t1 = fl_in[1];
        t2 = fl_in[0];
        t3 = fl_ke[1];
        t4 = fl_ke[0];
        t1 = t1 & t3;
        t1 = t1 << 1 | t1 >>> 31;
        t2 = t2 ^ t1;
        fl_out[0] = t2;
        t4 = t4 | fl_out[0];
        fl_out[1] = t4 ^ fl_in[1];
    }
    /**
     * Inverse of the FL layer. It gives high ^= (keyLow | low), then low ^= rotl1(newHigh &
     * keyHigh), undoing camelliaFL's two steps in reverse order. Both input words are loaded into
     * locals first, so flinv_out may be the same array as flinv_in.
     */
    static final void camelliaFLInv(int[] flinv_in, int[] flinv_ke, int[] flinv_out)
    {
        int t1;
        int t2;
        int t3;
        int t4;
        t1 = flinv_in[1];
        t2 = flinv_in[0];
        t3 = flinv_ke[1];
        t4 = flinv_ke[0];
        t4 = t4 | t2;
        t1 = t1 ^ t4;
        t3 = t1 & t3;
        t3 = t3 << 1 | t3 >>> 31;
        flinv_out[0] = t2 ^ t3;
        flinv_out[1] = t1;
    }
    // Rotates the 128-bit value held in four words left by rot_y bits
    static final void camelliaROL(int[] rot_x, int rot_y)
    {
        // The result is built in rot_t and written back at the end, because each output word reads
        // two input words. Writing into rot_x directly would read words that were already
        // overwritten.
        int[] rot_t = new int[4];
        int rot_c;
        int rot_d;
        // Negative amounts are brought into range first, for example -15 becomes 113, a left
        // rotation equal to rotating right by 15.
        while (rot_y < 0)
        rot_y = rot_y + 128;
        // Amounts of 128 or more wrap, for example 130 rotates by 2.
        rot_y = rot_y % 128;
        // The rotation splits into whole-word moves and a bit shift. For 45, rot_c = 1 and rot_d =
        // 13, so word i takes word i-1 shifted left by 13, ORed with the top 13 bits of word i-2
        // (indices mod 4).
        rot_c = rot_y >>> 5;
        rot_d = rot_y & 31;
        // A pure word move needs its own branch. Java masks shift distances to five bits, so a
        // shift of 32 - 0 = 32 would leave the word unshifted and OR the wrong bits in.
        if (rot_d != 0)
        for (rot_y = 0; rot_y <= 3; rot_y += 1) rot_t[rot_y] = rot_x[(((rot_y + 3 - rot_c) % 4)) & 2147483647] >>> (32 - rot_d) | rot_x[((rot_y + 4 - rot_c) % 4)] << rot_d;
        else
        for (rot_y = 0; rot_y <= 3; rot_y += 1) rot_t[rot_y] = rot_x[(((rot_y + 4 - rot_c) % 4)) & 2147483647];
        // The rotated words are written back into the caller's array, so repeated calls on the
        // same array add up their amounts.
        system.fpc_copy_shallow_array(rot_t, rot_x, -1, -1);
    }
    /**
     * Exchanges two two-word subkeys through a temporary: first x into the temporary, then y into
     * x, then the temporary into y. The arrays held by keyInfo stay in place, and only their
     * contents trade.
     */
    static final void camelliaSWAP(int[] swap_x, int[] swap_y)
    {
        int[] swap_temp = new int[2];
        system.fpc_copy_shallow_array(swap_x, swap_temp, -1, -1);
        system.fpc_copy_shallow_array(swap_y, swap_x, -1, -1);
        system.fpc_copy_shallow_array(swap_temp, swap_y, -1, -1);
    }
    /**
     * Each of y, x, q, p carries one 32-bit word in element 0 and receives its result there, so
     * the block is encrypted in place. On input the left half X is (y high, x low) and the right
     * half Y is (q high, p low). Every word is byte-reversed on entry and again on exit. keyInfo
     * must already hold a schedule from one of the expand methods, and longKey must be true
     * exactly when that schedule came from a 24- or 32-byte key.
     */
    public static final void encryptBlock(int[] y, int[] x, int[] q, int[] p, TSBCamelliaExpandedKey keyInfo, boolean longKey)
    {
        int[] Y = new int[2];
        int[] X = new int[2];
        int[] Z = new int[2];
        X[0] = Integer.reverseBytes(x[0]);
        X[1] = Integer.reverseBytes(y[0]);
        Y[0] = Integer.reverseBytes(p[0]);
        Y[1] = Integer.reverseBytes(q[0]);
        // Pre-whitening: KW[0] covers the left half and KW[1] covers the right half before any
        // round.
        X[0] = keyInfo.KW[0][0] ^ X[0];
        X[1] = keyInfo.KW[0][1] ^ X[1];
        Y[0] = keyInfo.KW[1][0] ^ Y[0];
        Y[1] = keyInfo.KW[1][1] ^ Y[1];
        // Each round feeds one half through camelliaF and XORs the result into the other half. The
        // rounds alternate X into Y and Y into X, so after each group of six the halves are back
        // in their own variables and no explicit swap is needed.
        camelliaF(X, keyInfo.K[0], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[1], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        camelliaF(X, keyInfo.K[2], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[3], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        camelliaF(X, keyInfo.K[4], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[5], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        // After rounds 1 to 6, the left half goes through FL with KE[0] and the right half goes
        // through FLInv with KE[1]. Both are updated in place, as those helpers allow.
        camelliaFL(X, keyInfo.KE[0], X);
        camelliaFLInv(Y, keyInfo.KE[1], Y);
        camelliaF(X, keyInfo.K[6], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[7], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        camelliaF(X, keyInfo.K[8], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[9], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        camelliaF(X, keyInfo.K[10], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[11], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        // The second FL layer uses KE[2] and KE[3], then rounds 13 to 18 use K[12] to K[17].
        camelliaFL(X, keyInfo.KE[2], X);
        camelliaFLInv(Y, keyInfo.KE[3], Y);
        camelliaF(X, keyInfo.K[12], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[13], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        camelliaF(X, keyInfo.K[14], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[15], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        camelliaF(X, keyInfo.K[16], Z);
        Y[0] = (Z[0]) ^ Y[0];
        Y[1] = (Z[1]) ^ Y[1];
        camelliaF(Y, keyInfo.K[17], Z);
        X[0] = (Z[0]) ^ X[0];
        X[1] = (Z[1]) ^ X[1];
        // Only the longer-key schedule fills KE[4], KE[5] and K[18] to K[23]. This branch adds a
        // third FL layer and six more rounds, giving 24 rounds in all against 18 for a 16-byte
        // key.
        if (longKey)
        {
            camelliaFL(X, keyInfo.KE[4], X);
            camelliaFLInv(Y, keyInfo.KE[5], Y);
            camelliaF(X, keyInfo.K[18], Z);
            Y[0] = (Z[0]) ^ Y[0];
            Y[1] = (Z[1]) ^ Y[1];
            camelliaF(Y, keyInfo.K[19], Z);
            X[0] = (Z[0]) ^ X[0];
            X[1] = (Z[1]) ^ X[1];
            camelliaF(X, keyInfo.K[20], Z);
            Y[0] = (Z[0]) ^ Y[0];
            Y[1] = (Z[1]) ^ Y[1];
            camelliaF(Y, keyInfo.K[21], Z);
            X[0] = (Z[0]) ^ X[0];
            X[1] = (Z[1]) ^ X[1];
            camelliaF(X, keyInfo.K[22], Z);
            Y[0] = (Z[0]) ^ Y[0];
            Y[1] = (Z[1]) ^ Y[1];
            camelliaF(Y, keyInfo.K[23], Z);
            X[0] = (Z[0]) ^ X[0];
            X[1] = (Z[1]) ^ X[1];
        }
        // Post-whitening pairs KW[2] with Y and KW[3] with X, because Y leaves first when the
        // halves are exchanged below.
        Y[0] = keyInfo.KW[2][0] ^ Y[0];
        Y[1] = keyInfo.KW[2][1] ^ Y[1];
        X[0] = keyInfo.KW[3][0] ^ X[0];
        X[1] = keyInfo.KW[3][1] ^ X[1];
        // The halves come out exchanged, with Y written to y and x and X written to q and p. Each
        // word is byte-reversed back to the caller's order.
        y[0] = Integer.reverseBytes(Y[1]);
        x[0] = Integer.reverseBytes(Y[0]);
        q[0] = Integer.reverseBytes(X[1]);
        p[0] = Integer.reverseBytes(X[0]);
    }
    /**
     * Returns false and leaves keyInfo untouched for a null key or any length other than 16, 24 or
     * 32 bytes. Otherwise it fills KW[0..3], K and KE and returns true. A 16-byte key fills
     * K[0..17] and KE[0..3], and longer keys also fill K[18..23] and KE[4..5]. Each subkey is
     * written as a (low, high) word pair taken from a rotated 128-bit value.
     */
    public static final boolean expandKeyForEncryption(byte[] constkey, TSBCamelliaExpandedKey keyInfo)
    {
        boolean result;
        int t0;
        int[] lower = new int[4];
        int[] upper = new int[4];
        int[] A = new int[4];
        int[] B = new int[4];
        int[] T1 = new int[2];
        int[] T2 = new int[2];
        int[] T3 = new int[2];
        boolean L128 = true;
        result = false;
        if (constkey != null && constkey.length == 16  || constkey != null && constkey.length == 24  || constkey != null && constkey.length == 32 )
        {
            // Key bytes are read big-endian: bytes 0..3 become lower[3], the most significant
            // word, and bytes 12..15 become lower[0]. With this layout the first 16 bytes form the
            // 128-bit value lower.
            t0 = (((constkey[15 & 2147483647] & 255) | (constkey[14 & 2147483647] & 255) << 8) & 2147483647) | (constkey[13 & 2147483647] & 255) << 16;
            lower[0] = t0 | (constkey[12 & 2147483647] & 255) << 24;
            t0 = (((constkey[11 & 2147483647] & 255) | (constkey[10 & 2147483647] & 255) << 8) & 2147483647) | (constkey[9 & 2147483647] & 255) << 16;
            lower[1] = t0 | (constkey[8 & 2147483647] & 255) << 24;
            t0 = (((constkey[7 & 2147483647] & 255) | (constkey[6 & 2147483647] & 255) << 8) & 2147483647) | (constkey[5 & 2147483647] & 255) << 16;
            lower[2] = t0 | (constkey[4 & 2147483647] & 255) << 24;
            t0 = (((constkey[3 & 2147483647] & 255) | (constkey[2 & 2147483647] & 255) << 8) & 2147483647) | (constkey[1 & 2147483647] & 255) << 16;
            lower[3] = t0 | (constkey[0] & 255) << 24;
            // The branches on key length build the second 128-bit value, upper. It stays zero for
            // 16 bytes. For 32 bytes it takes bytes 16..31 with the same big-endian word layout.
            if (constkey != null && constkey.length == 16)
            {
                L128 = true;
                upper[0] = 0;
                upper[1] = 0;
                upper[2] = 0;
                upper[3] = 0;
            } else
            if (constkey != null && constkey.length == 24)
            {
                L128 = false;
                t0 = (((constkey[23 & 2147483647] & 255) | (constkey[22 & 2147483647] & 255) << 8) & 2147483647) | (constkey[21 & 2147483647] & 255) << 16;
                upper[2] = t0 | (constkey[20 & 2147483647] & 255) << 24;
                t0 = (((constkey[19 & 2147483647] & 255) | (constkey[18 & 2147483647] & 255) << 8) & 2147483647) | (constkey[17 & 2147483647] & 255) << 16;
                upper[3] = t0 | (constkey[16 & 2147483647] & 255) << 24;
                // For a 24-byte key, the low 64 bits of upper are the bitwise complement of its
                // high 64 bits, which come from bytes 16..23.
                upper[0] = upper[2]  ^ -1;
                upper[1] = upper[3]  ^ -1;
            } else
            if (constkey != null && constkey.length == 32)
            {
                L128 = false;
                t0 = (((constkey[31 & 2147483647] & 255) | (constkey[30 & 2147483647] & 255) << 8) & 2147483647) | (constkey[29 & 2147483647] & 255) << 16;
                upper[0] = t0 | (constkey[28 & 2147483647] & 255) << 24;
                t0 = (((constkey[27 & 2147483647] & 255) | (constkey[26 & 2147483647] & 255) << 8) & 2147483647) | (constkey[25 & 2147483647] & 255) << 16;
                upper[1] = t0 | (constkey[24 & 2147483647] & 255) << 24;
                t0 = (((constkey[23 & 2147483647] & 255) | (constkey[22 & 2147483647] & 255) << 8) & 2147483647) | (constkey[21 & 2147483647] & 255) << 16;
                upper[2] = t0 | (constkey[20 & 2147483647] & 255) << 24;
                t0 = (((constkey[19 & 2147483647] & 255) | (constkey[18 & 2147483647] & 255) << 8) & 2147483647) | (constkey[17 & 2147483647] & 255) << 16;
                upper[3] = t0 | (constkey[16 & 2147483647] & 255) << 24;
            }
            // T1 is the high 64 bits and T2 the low 64 bits of lower XOR upper. Two F steps with
            // Sigma1 and Sigma2 mix the halves, each F result going into the opposite half.
            T1[0] = upper[2]  ^ lower[2];
            T1[1] = upper[3]  ^ lower[3];
            T2[0] = upper[0]  ^ lower[0];
            T2[1] = upper[1]  ^ lower[1];
            camelliaF(T1, Sigma1, T3);
            T2[0] = (T3[0]) ^ T2[0];
            T2[1] = (T3[1]) ^ T2[1];
            camelliaF(T2, Sigma2, T3);
            T1[0] = (T3[0]) ^ T1[0];
            T1[1] = (T3[1]) ^ T1[1];
            // The intermediate value is XORed with lower again before Sigma3 and Sigma4. The
            // result is stored in A as a four-word value with T1 as the high pair.
            T1[0] = T1[0] ^ lower[2] ;
            T1[1] = T1[1] ^ lower[3] ;
            T2[0] = T2[0] ^ lower[0] ;
            T2[1] = T2[1] ^ lower[1] ;
            camelliaF(T1, Sigma3, T3);
            T2[0] = (T3[0]) ^ T2[0];
            T2[1] = (T3[1]) ^ T2[1];
            camelliaF(T2, Sigma4, T3);
            T1[0] = (T3[0]) ^ T1[0];
            T1[1] = (T3[1]) ^ T1[1];
            A[0] = T2[0];
            A[1] = T2[1];
            A[2] = T1[0];
            A[3] = T1[1];
            // Continuing from A, the value is XORed with upper and run through Sigma5 and Sigma6
            // to give B. Only the longer-key branch below reads B.
            T1[0] = T1[0] ^ upper[2] ;
            T1[1] = T1[1] ^ upper[3] ;
            T2[0] = T2[0] ^ upper[0] ;
            T2[1] = T2[1] ^ upper[1] ;
            camelliaF(T1, Sigma5, T3);
            T2[0] = (T3[0]) ^ T2[0];
            T2[1] = (T3[1]) ^ T2[1];
            camelliaF(T2, Sigma6, T3);
            T1[0] = (T3[0]) ^ T1[0];
            T1[1] = (T3[1]) ^ T1[1];
            B[0] = T2[0];
            B[1] = T2[1];
            B[2] = T1[0];
            B[3] = T1[1];
            // Rotations change lower, A, upper and B in place, so each call's amount is added to
            // the earlier ones. For example, K[6] and K[7] take lower after 15 + 30 = 45 bits.
            if (L128)
            {
                keyInfo.KW[0][0] = lower[2] ;
                keyInfo.KW[0][1] = lower[3] ;
                keyInfo.KW[1][0] = lower[0] ;
                keyInfo.KW[1][1] = lower[1] ;
                keyInfo.K[0][0] = A[2] ;
                keyInfo.K[0][1] = A[3] ;
                keyInfo.K[1][0] = A[0] ;
                keyInfo.K[1][1] = A[1] ;
                // For a 16-byte key, lower is rotated in total by 15, 45, 60, 77, 94 and 111 bits.
                // A is rotated in total by 15, 30, 45, 60, 94 and 111 bits.
                camelliaROL(lower, 15);
                camelliaROL(A, 15);
                keyInfo.K[2][0] = lower[2] ;
                keyInfo.K[2][1] = lower[3] ;
                keyInfo.K[3][0] = lower[0] ;
                keyInfo.K[3][1] = lower[1] ;
                keyInfo.K[4][0] = A[2] ;
                keyInfo.K[4][1] = A[3] ;
                keyInfo.K[5][0] = A[0] ;
                keyInfo.K[5][1] = A[1] ;
                camelliaROL(A, 15);
                keyInfo.KE[0][0] = A[2] ;
                keyInfo.KE[0][1] = A[3] ;
                keyInfo.KE[1][0] = A[0] ;
                keyInfo.KE[1][1] = A[1] ;
                camelliaROL(lower, 30);
                keyInfo.K[6][0] = lower[2] ;
                keyInfo.K[6][1] = lower[3] ;
                keyInfo.K[7][0] = lower[0] ;
                keyInfo.K[7][1] = lower[1] ;
                camelliaROL(A, 15);
                // K[8] takes only the high pair of A rotated by 45 bits. K[9] takes only the low
                // pair of lower after a further 15 bits, which gives 60 in total.
                keyInfo.K[8][0] = A[2] ;
                keyInfo.K[8][1] = A[3] ;
                camelliaROL(lower, 15);
                camelliaROL(A, 15);
                keyInfo.K[9][0] = lower[0] ;
                keyInfo.K[9][1] = lower[1] ;
                keyInfo.K[10][0] = A[2] ;
                keyInfo.K[10][1] = A[3] ;
                keyInfo.K[11][0] = A[0] ;
                keyInfo.K[11][1] = A[1] ;
                camelliaROL(lower, 17);
                keyInfo.KE[2][0] = lower[2] ;
                keyInfo.KE[2][1] = lower[3] ;
                keyInfo.KE[3][0] = lower[0] ;
                keyInfo.KE[3][1] = lower[1] ;
                camelliaROL(lower, 17);
                camelliaROL(A, 34);
                keyInfo.K[12][0] = lower[2] ;
                keyInfo.K[12][1] = lower[3] ;
                keyInfo.K[13][0] = lower[0] ;
                keyInfo.K[13][1] = lower[1] ;
                keyInfo.K[14][0] = A[2] ;
                keyInfo.K[14][1] = A[3] ;
                keyInfo.K[15][0] = A[0] ;
                keyInfo.K[15][1] = A[1] ;
                camelliaROL(lower, 17);
                camelliaROL(A, 17);
                keyInfo.K[16][0] = lower[2] ;
                keyInfo.K[16][1] = lower[3] ;
                keyInfo.K[17][0] = lower[0] ;
                keyInfo.K[17][1] = lower[1] ;
                keyInfo.KW[2][0] = A[2] ;
                keyInfo.KW[2][1] = A[3] ;
                keyInfo.KW[3][0] = A[0] ;
                keyInfo.KW[3][1] = A[1] ;
            } else
            {
                // For 24- and 32-byte keys, lower reaches 45, 60, 77 and 111 bits, upper reaches
                // 15, 30, 60 and 94 bits, A reaches 15, 45, 77 and 94 bits, and B reaches 30, 60
                // and 111 bits. Each rotation adds to that array's earlier total.
                keyInfo.KW[0][0] = lower[2] ;
                keyInfo.KW[0][1] = lower[3] ;
                keyInfo.KW[1][0] = lower[0] ;
                keyInfo.KW[1][1] = lower[1] ;
                keyInfo.K[0][0] = B[2] ;
                keyInfo.K[0][1] = B[3] ;
                keyInfo.K[1][0] = B[0] ;
                keyInfo.K[1][1] = B[1] ;
                camelliaROL(upper, 15);
                camelliaROL(A, 15);
                keyInfo.K[2][0] = upper[2] ;
                keyInfo.K[2][1] = upper[3] ;
                keyInfo.K[3][0] = upper[0] ;
                keyInfo.K[3][1] = upper[1] ;
                keyInfo.K[4][0] = A[2] ;
                keyInfo.K[4][1] = A[3] ;
                keyInfo.K[5][0] = A[0] ;
                keyInfo.K[5][1] = A[1] ;
                camelliaROL(upper, 15);
                keyInfo.KE[0][0] = upper[2] ;
                keyInfo.KE[0][1] = upper[3] ;
                keyInfo.KE[1][0] = upper[0] ;
                keyInfo.KE[1][1] = upper[1] ;
                camelliaROL(B, 30);
                keyInfo.K[6][0] = B[2] ;
                keyInfo.K[6][1] = B[3] ;
                keyInfo.K[7][0] = B[0] ;
                keyInfo.K[7][1] = B[1] ;
                camelliaROL(lower, 45);
                keyInfo.K[8][0] = lower[2] ;
                keyInfo.K[8][1] = lower[3] ;
                keyInfo.K[9][0] = lower[0] ;
                keyInfo.K[9][1] = lower[1] ;
                camelliaROL(A, 30);
                keyInfo.K[10][0] = A[2] ;
                keyInfo.K[10][1] = A[3] ;
                keyInfo.K[11][0] = A[0] ;
                keyInfo.K[11][1] = A[1] ;
                camelliaROL(lower, 15);
                keyInfo.KE[2][0] = lower[2] ;
                keyInfo.KE[2][1] = lower[3] ;
                keyInfo.KE[3][0] = lower[0] ;
                keyInfo.KE[3][1] = lower[1] ;
                camelliaROL(upper, 30);
                camelliaROL(B, 30);
                keyInfo.K[12][0] = upper[2] ;
                keyInfo.K[12][1] = upper[3] ;
                keyInfo.K[13][0] = upper[0] ;
                keyInfo.K[13][1] = upper[1] ;
                keyInfo.K[14][0] = B[2] ;
                keyInfo.K[14][1] = B[3] ;
                keyInfo.K[15][0] = B[0] ;
                keyInfo.K[15][1] = B[1] ;
                camelliaROL(lower, 17);
                keyInfo.K[16][0] = lower[2] ;
                keyInfo.K[16][1] = lower[3] ;
                keyInfo.K[17][0] = lower[0] ;
                keyInfo.K[17][1] = lower[1] ;
                // This 32-bit step adds to A's earlier 45 bits, giving 77 for KE[4] and KE[5]. The
                // following 17-bit step brings A to 94 for K[20] and K[21].
                camelliaROL(A, 32);
                keyInfo.KE[4][0] = A[2] ;
                keyInfo.KE[4][1] = A[3] ;
                keyInfo.KE[5][0] = A[0] ;
                keyInfo.KE[5][1] = A[1] ;
                camelliaROL(upper, 34);
                camelliaROL(A, 17);
                keyInfo.K[18][0] = upper[2] ;
                keyInfo.K[18][1] = upper[3] ;
                keyInfo.K[19][0] = upper[0] ;
                keyInfo.K[19][1] = upper[1] ;
                keyInfo.K[20][0] = A[2] ;
                keyInfo.K[20][1] = A[3] ;
                keyInfo.K[21][0] = A[0] ;
                keyInfo.K[21][1] = A[1] ;
                camelliaROL(lower, 34);
                keyInfo.K[22][0] = lower[2] ;
                keyInfo.K[22][1] = lower[3] ;
                keyInfo.K[23][0] = lower[0] ;
                keyInfo.K[23][1] = lower[1] ;
                // B reaches 60 + 51 = 111 bits for the post-whitening keys KW[2] and KW[3].
                camelliaROL(B, 51);
                keyInfo.KW[2][0] = B[2] ;
                keyInfo.KW[2][1] = B[3] ;
                keyInfo.KW[3][0] = B[0] ;
                keyInfo.KW[3][1] = B[1] ;
            }
            result = true;
        }
        return result;
    }
    /**
     * Builds the encryption schedule and then mirrors it in place, so encryptBlock with this
     * schedule takes the subkeys in reverse order. Whitening keys KW[0] and KW[1] trade with KW[2]
     * and KW[3], round key K[i] trades with K[last - i], and the FL keys reverse as well. It
     * returns false, with keyInfo untouched, in the same cases as expandKeyForEncryption.
     */
    public static final boolean expandKeyForDecryption(byte[] constkey, TSBCamelliaExpandedKey keyInfo)
    {
        boolean result;
        result = expandKeyForEncryption(constkey, keyInfo);
        if (result)
        {
            // With 18 round keys the pairs are K[i] with K[17 - i], and KE[0..3] reverse.
            if (constkey != null && constkey.length == 16)
            {
                camelliaSWAP(keyInfo.KW[0], keyInfo.KW[2]);
                camelliaSWAP(keyInfo.KW[1], keyInfo.KW[3]);
                camelliaSWAP(keyInfo.K[0], keyInfo.K[17]);
                camelliaSWAP(keyInfo.K[1], keyInfo.K[16]);
                camelliaSWAP(keyInfo.K[2], keyInfo.K[15]);
                camelliaSWAP(keyInfo.K[3], keyInfo.K[14]);
                camelliaSWAP(keyInfo.K[4], keyInfo.K[13]);
                camelliaSWAP(keyInfo.K[5], keyInfo.K[12]);
                camelliaSWAP(keyInfo.K[6], keyInfo.K[11]);
                camelliaSWAP(keyInfo.K[7], keyInfo.K[10]);
                camelliaSWAP(keyInfo.K[8], keyInfo.K[9]);
                camelliaSWAP(keyInfo.KE[0], keyInfo.KE[3]);
                camelliaSWAP(keyInfo.KE[1], keyInfo.KE[2]);
            } else
            {
                // This branch is reached only for 24- or 32-byte keys, since other lengths already
                // returned false. It uses 24 round keys paired as K[i] with K[23 - i], and
                // KE[0..5] reverse.
                camelliaSWAP(keyInfo.KW[0], keyInfo.KW[2]);
                camelliaSWAP(keyInfo.KW[1], keyInfo.KW[3]);
                camelliaSWAP(keyInfo.K[0], keyInfo.K[23]);
                camelliaSWAP(keyInfo.K[1], keyInfo.K[22]);
                camelliaSWAP(keyInfo.K[2], keyInfo.K[21]);
                camelliaSWAP(keyInfo.K[3], keyInfo.K[20]);
                camelliaSWAP(keyInfo.K[4], keyInfo.K[19]);
                camelliaSWAP(keyInfo.K[5], keyInfo.K[18]);
                camelliaSWAP(keyInfo.K[6], keyInfo.K[17]);
                camelliaSWAP(keyInfo.K[7], keyInfo.K[16]);
                camelliaSWAP(keyInfo.K[8], keyInfo.K[15]);
                camelliaSWAP(keyInfo.K[9], keyInfo.K[14]);
                camelliaSWAP(keyInfo.K[10], keyInfo.K[13]);
                camelliaSWAP(keyInfo.K[11], keyInfo.K[12]);
                camelliaSWAP(keyInfo.KE[0], keyInfo.KE[5]);
                camelliaSWAP(keyInfo.KE[1], keyInfo.KE[4]);
                camelliaSWAP(keyInfo.KE[2], keyInfo.KE[3]);
            }
        }
        return result;
    }
}
