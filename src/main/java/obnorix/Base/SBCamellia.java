package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBCamellia
{
    static byte[] SBOX1 = new byte[256];
    static byte[] SBOX2 = new byte[256];
    static byte[] SBOX3 = new byte[256];
    static byte[] SBOX4 = new byte[256];
    static int[] Sigma1 = new int[2];
    static int[] Sigma2 = new int[2];
    static int[] Sigma3 = new int[2];
    static int[] Sigma4 = new int[2];
    static int[] Sigma5 = new int[2];
    static int[] Sigma6 = new int[2];
    static
    {
        system.fpc_tcon_byte_array_from_string("", SBOX1, 0, 256);
        system.fpc_tcon_byte_array_from_string("", SBOX2, 0, 256);
        system.fpc_tcon_byte_array_from_string("", SBOX3, 0, 256);
        system.fpc_tcon_byte_array_from_string("", SBOX4, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", Sigma1, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("", Sigma2, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("", Sigma3, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("", Sigma4, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("", Sigma5, 0, 2);
        system.fpc_tcon_cardinal_array_from_string("", Sigma6, 0, 2);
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
        f_out[0] = (t1 ^ t2 ^ t6 ^ t7 ^ t8) & 255;
        f_out[0] = f_out[0] << 8 | (t2 ^ t3 ^ t5 ^ t7 ^ t8);
        f_out[0] = f_out[0] << 8 | (t3 ^ t4 ^ t5 ^ t6 ^ t8);
        f_out[0] = f_out[0] << 8 | (t1 ^ t4 ^ t5 ^ t6 ^ t7);
        f_out[1] = (t1 ^ t3 ^ t4 ^ t6 ^ t7 ^ t8) & 255;
        f_out[1] = f_out[1] << 8 | (t1 ^ t2 ^ t4 ^ t5 ^ t7 ^ t8);
        f_out[1] = f_out[1] << 8 | (t1 ^ t2 ^ t3 ^ t5 ^ t6 ^ t8);
        f_out[1] = f_out[1] << 8 | (t2 ^ t3 ^ t4 ^ t5 ^ t6 ^ t7);
    }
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
        int[] rot_t = new int[4];
        int rot_c;
        int rot_d;
        while (rot_y < 0)
        rot_y = rot_y + 128;
        rot_y = rot_y % 128;
        rot_c = rot_y >>> 5;
        rot_d = rot_y & 31;
        if (rot_d != 0)
        for (rot_y = 0; rot_y <= 3; rot_y += 1) rot_t[rot_y] = rot_x[(((rot_y + 3 - rot_c) % 4)) & 2147483647] >>> (32 - rot_d) | rot_x[((rot_y + 4 - rot_c) % 4)] << rot_d;
        else
        for (rot_y = 0; rot_y <= 3; rot_y += 1) rot_t[rot_y] = rot_x[(((rot_y + 4 - rot_c) % 4)) & 2147483647];
        system.fpc_copy_shallow_array(rot_t, rot_x, -1, -1);
    }
    static final void camelliaSWAP(int[] swap_x, int[] swap_y)
    {
        int[] swap_temp = new int[2];
        system.fpc_copy_shallow_array(swap_x, swap_temp, -1, -1);
        system.fpc_copy_shallow_array(swap_y, swap_x, -1, -1);
        system.fpc_copy_shallow_array(swap_temp, swap_y, -1, -1);
    }
    public static final void encryptBlock(int[] y, int[] x, int[] q, int[] p, TSBCamelliaExpandedKey keyInfo, boolean longKey)
    {
        int[] Y = new int[2];
        int[] X = new int[2];
        int[] Z = new int[2];
        X[0] = Integer.reverseBytes(x[0]);
        X[1] = Integer.reverseBytes(y[0]);
        Y[0] = Integer.reverseBytes(p[0]);
        Y[1] = Integer.reverseBytes(q[0]);
        X[0] = keyInfo.KW[0][0] ^ X[0];
        X[1] = keyInfo.KW[0][1] ^ X[1];
        Y[0] = keyInfo.KW[1][0] ^ Y[0];
        Y[1] = keyInfo.KW[1][1] ^ Y[1];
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
        Y[0] = keyInfo.KW[2][0] ^ Y[0];
        Y[1] = keyInfo.KW[2][1] ^ Y[1];
        X[0] = keyInfo.KW[3][0] ^ X[0];
        X[1] = keyInfo.KW[3][1] ^ X[1];
        y[0] = Integer.reverseBytes(Y[1]);
        x[0] = Integer.reverseBytes(Y[0]);
        q[0] = Integer.reverseBytes(X[1]);
        p[0] = Integer.reverseBytes(X[0]);
    }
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
            t0 = (((constkey[15 & 2147483647] & 255) | (constkey[14 & 2147483647] & 255) << 8) & 2147483647) | (constkey[13 & 2147483647] & 255) << 16;
            lower[0] = t0 | (constkey[12 & 2147483647] & 255) << 24;
            t0 = (((constkey[11 & 2147483647] & 255) | (constkey[10 & 2147483647] & 255) << 8) & 2147483647) | (constkey[9 & 2147483647] & 255) << 16;
            lower[1] = t0 | (constkey[8 & 2147483647] & 255) << 24;
            t0 = (((constkey[7 & 2147483647] & 255) | (constkey[6 & 2147483647] & 255) << 8) & 2147483647) | (constkey[5 & 2147483647] & 255) << 16;
            lower[2] = t0 | (constkey[4 & 2147483647] & 255) << 24;
            t0 = (((constkey[3 & 2147483647] & 255) | (constkey[2 & 2147483647] & 255) << 8) & 2147483647) | (constkey[1 & 2147483647] & 255) << 16;
            lower[3] = t0 | (constkey[0] & 255) << 24;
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
    public static final boolean expandKeyForDecryption(byte[] constkey, TSBCamelliaExpandedKey keyInfo)
    {
        boolean result;
        result = expandKeyForEncryption(constkey, keyInfo);
        if (result)
        {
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
