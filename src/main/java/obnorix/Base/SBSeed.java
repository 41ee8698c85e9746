package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBSeed
{
    public static final byte SEED_ENCODE = 0;
    public static final byte SEED_DECODE = 1;
    static int[] SS0 = new int[256];
    static int[] SS1 = new int[256];
    static int[] SS2 = new int[256];
    static int[] SS3 = new int[256];
    static int[] KC = new int[16];

    static {
        system.fpc_tcon_cardinal_array_from_string("",
                SS0, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("",
                SS1, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("",
                SS2, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("",
                SS3, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("",
                KC, 0, 16);
    }

    static final int g_Function(long arg) {
        int a, b, c, d, firstCombination, secondCombination, finalCombination;

        a = (int)arg;
        b = (int)(arg >>> 8);
        c = (int)(arg >>> 16);
        d = (int)(arg >>> 24);

        firstCombination = SBSeed.SS2[c & 0xff] ^ SBSeed.SS3[d & 0xff];
        secondCombination = firstCombination ^ SBSeed.SS1[b & 0xff];
        finalCombination = secondCombination ^ SBSeed.SS0[a & 0xff];

        return finalCombination;
    }

    static final void keyRounds(int a, int b, int c, int d, int[][] roundKeys) {
        int i, a0, a1, a2, b0, b1, b2, x, y;

        for (i = 0; i < 16; i++)
        {
            a0 = a & 0xffffffff;
            b0 = b & 0xffffffff;
            a1 = c & 0xffffffff;
            b1 = d & 0xffffffff;

            a2 = a0 + a1;
            b2 = SBSeed.KC[i];
            x = a2 - b2;
            x = x & 0xffffffff;

            roundKeys[0][i] = g_Function(x);

            a2 = b0 - b1;
            b2 = SBSeed.KC[i];
            y = a2 + b2;
            y = y & 0xffffffff;

            roundKeys[1][i] = g_Function(y);

            if ((i + 1) % 2 == 1) // odd
            {
                x = (b << 24) ^ (a >>> 8);
                b = (a << 24) ^ (b >>> 8);
                a = x;
            }
            else // even
            {
                x = (d >>> 24) ^ (c << 8);
                d = (c >>> 24) ^ (d << 8);
                c = x;
            }
        }
    }

    static final void f_Function(int c, int d, int roundKey1, int roundKey2, int[] outL, int[] outR) {
        int a, b, temp;

        a = (c & 0xffffffff) ^ (roundKey1 & 0xffffffff);
        temp = (d & 0xffffffff) ^ (roundKey2 & 0xffffffff);
        b = temp ^ (a & 0xffffffff);
        b = SBSeed.g_Function(b) & 0xffffffff;
        a = a + b;
        a = SBSeed.g_Function(a) & 0xffffffff;

        b = b + a;
        b = SBSeed.g_Function(b) & 0xffffffff;

        a = a + b;

        outR[0] = b;
        outL[0] = a;
    }

    public static final void seedCoding(int[] outL1, int[] outR1, int[] outL2, int[] outR2, byte[] block, byte flag)
    {
        int[][] roundKeys = new int[2][16];
        byte i;
        int r, temp, l1, r1, l2, r2, a, b, c, d;
        int[] out_L = new int[1];
        int[] out_R = new int[1];

        r = flag & 0xff;

        // 128-bit key as four big-endian words
        temp = (int)(block[2] & 0xff) << 8;
        l1 = (int)((block[1] & 0xff) << 16) | (block[0] & 0xff) << 24 | (temp) | (block[3] & 0xff);

        temp = (int)(block[6] & 0xff) << 8;
        r1 = (int)((block[5] & 0xff) << 16) | ((block[4] & 0xff) << 24) | (temp) | (block[7] & 0xff);

        temp = (block[10] & 0xff) << 8;
        l2 = (int)((block[9] & 0xff) << 16) | ((block[8] & 0xff) << 24) | (temp) | (block[11] & 0xff);

        temp = (block[14] & 0xff) << 8;
        r2 = (int)((block[13] & 0xff) << 16) | ((block[12] & 0xff) << 24) | (temp) | (block[15] & 0xff);

        // L1, R1, L2, R2 (byte-swapped)
        a = outL1[0];
        a = a << 24 | (a << 8 & 0xFF0000) | (a >>> 8 & 0xFF00) | a >>> 24;
        b = outR1[0];
        b = b << 24 | (b << 8 & 0xFF0000) | (b >>> 8 & 0xFF00) | b >>> 24;
        c = outL2[0];
        c = c << 24 | (c << 8 & 0xFF0000) | (c >>> 8 & 0xFF00) | c >>> 24;
        d = outR2[0];
        d = d << 24 | (d << 8 & 0xFF0000) | (d >>> 8 & 0xFF00) | d >>> 24;

       SBSeed.keyRounds(l1, r1, l2, r2, roundKeys);

       for (i = 1; i <= 16; i++)
       {
           // any non-zero flag decodes
           if (r != 0)
             SBSeed.f_Function(c, d, roundKeys[0][16 - i], roundKeys[1][16 - i], out_L, out_R);
           else
           {
               // encode
               SBSeed.f_Function(c, d, roundKeys[0][i - 1], roundKeys[1][i - 1], out_L, out_R);
           }

           out_L[0] = a ^ out_L[0];
           out_R[0] = b ^ out_R[0];

           a = c;
           c = out_L[0];
           b = d;
           d = out_R[0];
       }

       // the halves are not swapped after the last round
       outL1[0] = c << 24 | (c << 8 & 0xFF0000) | (c >>> 8 & 0xFF00) | c >>> 24;
       outR1[0] = d >>> 8 & 0xFF00| d >>> 24 | d << 8 & 0xFF0000 | d << 24;
       outL2[0] = a >>> 8 & 0xFF00| a >>> 24 | a << 8 & 0xFF0000 | a << 24;
       outR2[0] = b >>> 8 & 0xFF00| b >>> 24 | b << 8 & 0xFF0000 | b << 24;
    }
}
