package obnorix.Base;

/**
 * All five tables are static and are never filled by this code, so they must be populated before
 * decrypt256 runs. Otherwise the first lookup throws a NullPointerException. Each table is indexed
 * by one byte, so it needs at least 256 entries.
 */
public final class SBAES {

   // Inverse lookup tables
   static int[] FInv0,
           FInv1,
           FInv2,
           FInv3,

   // Last round lookup table
           LFInv;


   // Decrypts one block with a 256-bit key schedule; the four state words are
   // read from and written back to the first element of s0..s3.
   public static final void decrypt256(int[] s0, int[] s1, int[] s2, int[] s3, int[] rk) {
     // The state moves through four rotating sets of four words (t0x, t1x, t2x, t3x). Each round
     // reads one set and writes the next, so no round overwrites a word it still needs.
     int rn, t00, t01, t02, t03, t10, t11, t12, t13, t20, t21, t22, t23, t30, t31, t32, t33;

     // The schedule is consumed from the end, four words per round: 56..59 first, 0..3 last. rk
     // must therefore hold at least 60 words. That covers 15 round keys: the initial key addition,
     // 13 table rounds and one final round.
     rn=56;
     t00 = s0[0]; t01 = s1[0]; t02 = s2[0]; t03 = s3[0];

     t00 ^= rk[rn];
     t01 ^= rk[rn+1];
     t02 ^= rk[rn+2];
     t03 ^= rk[rn+3];
     // After this step rn is 52. It falls by 4 after each table round until the thirteenth round
     // uses 4..7.
     rn-=4;

     // Output word i takes byte 0 of word i, byte 1 of word i-1, byte 2 of word i-2 and byte 3 of
     // word i-3 (indices mod 4). That is a rotation in the opposite direction to encryption. For
     // example, t10 reads t00, t03, t02 and t01. The shift is arithmetic, but masking with 255
     // keeps each index in 0..255 even when the word is negative.
     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     // This is the thirteenth and last table round. rn is 4 here, so it uses rk[4..7]. It is not
     // followed by a decrement, because the final round addresses rk[0..3] directly.
     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];

     // The final round uses LFInv and no column mixing. Each looked-up byte is placed back at the
     // byte position it is read for, so LFInv entries must fit in 8 bits, or the shifted values
     // would overlap. Only element 0 of each array is read and written, so each caller's array
     // must have at least one element.
     s0[0] = LFInv[t10 & 255] ^ (LFInv[(t13 >> 8) & 255] << 8) ^ (LFInv[(t12 >> 16) & 255] << 16) ^ (LFInv[(t11 >> 24) & 255] << 24) ^ rk[0];
     s1[0] = LFInv[t11 & 255] ^ (LFInv[(t10 >> 8) & 255] << 8) ^ (LFInv[(t13 >> 16) & 255] << 16) ^ (LFInv[(t12 >> 24) & 255] << 24) ^ rk[1];
     s2[0] = LFInv[t12 & 255] ^ (LFInv[(t11 >> 8) & 255] << 8) ^ (LFInv[(t10 >> 16) & 255] << 16) ^ (LFInv[(t13 >> 24) & 255] << 24) ^ rk[2];
     s3[0] = LFInv[t13 & 255]                                  ^ (LFInv[(t12 >> 8) & 255] << 8) ^ (LFInv[(t11 >> 16) & 255] << 16) ^ (LFInv[(t10 >> 24) & 255] << 24) ^ rk[3];

   }
}
