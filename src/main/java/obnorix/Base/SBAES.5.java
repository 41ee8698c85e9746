package obnorix.Base;

public final class SBAES
{
    /**
     * Round tables indexed by one byte: every lookup masks with 0xFF, so each must hold at least
     * 256 entries and be filled before any call, or indexing fails.
     */
    static int[] F0;
    static int[] F1;
    static int[] F2;
    static int[] F3;
    static int[] LF;

    /*
     * Encrypts one block, held as four words, in place with a 256-bit expanded key
     * (initial key addition, 13 full rounds and a final round).
     */
    public static final void encrypt256(
        int[] c0,
        int[] c1,
        int[] c2,
        int[] c3,
        int[] w)
    {
        // Each block word sits in element 0 of its own array and is overwritten with the result at
        // the end, so the caller reads the output from the same arrays it passed in.
        int ck0 = c0[0] ^ w[0];
        int ck1 = c1[0] ^ w[1];
        int ck2 = c2[0] ^ w[2];
        int ck3 = c3[0] ^ w[3];

        // Each output word takes byte 0 from its own column, byte 1 from the next, byte 2 from the
        // one after and byte 3 from the one three along, e.g. t1 draws from ck1, ck2, ck3, ck0;
        // keeping this rotation identical in every round is what makes the shift of rows
        // consistent.
        int t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[4];
        int t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[5];
        int t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[6];
        int t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[7];

        // Rounds alternate between the ck and t words so each round reads only the previous
        // round's values; assigning in place within one set would mix old and new bytes.
        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[8];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[9];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[10];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[11];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[12];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[13];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[14];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[15];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[16];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[17];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[18];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[19];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[20];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[21];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[22];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[23];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[24];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[25];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[26];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[27];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[28];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[29];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[30];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[31];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[32];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[33];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[34];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[35];

        // Round keys advance four words per round: full rounds use w[4] through w[55] and the
        // final round w[56] through w[59], so w must hold at least 60 words or an
        // ArrayIndexOutOfBoundsException is raised partway through, after c0 to c3 are left
        // untouched.
        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[36];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[37];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[38];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[39];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[40];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[41];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[42];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[43];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[44];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[45];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[46];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[47];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[48];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[49];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[50];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[51];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[52];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[53];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[54];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[55];

        // Final round uses LF and shifts each looked-up value into its byte lane with no per-table
        // rotation; LF entries are assumed to fit in the low 8 bits, otherwise higher bits would
        // bleed into neighbouring lanes.
        c0[0] = ((LF[t0 & 0xFF]
                     ^ (LF[(t1 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t2 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t3 >>> 24) & 0xFF] << 24))) ^ w[56];
        c1[0] = ((LF[t1 & 0xFF]
                     ^ (LF[(t2 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t3 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t0 >>> 24) & 0xFF] << 24))) ^ w[57];
        c2[0] = ((LF[t2 & 0xFF]
                     ^ (LF[(t3 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t0 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t1 >>> 24) & 0xFF] << 24))) ^ w[58];
        // Byte order within a word is little-endian relative to the lookups: the low byte is read
        // first and written back to the low lane, so packing into and out of the words must use
        // the same convention.
        c3[0] = LF[t3 & 0xFF] ^
                (LF[(t0 >>> 8) & 0xFF] << 8) ^
                (LF[(t1 >>> 16) & 0xFF] << 16) ^
                (LF[(t2 >>> 24) & 0xFF] << 24) ^
                w[59];
    }


}
