package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBCAST128 {
    static int[] S1;
    static int[] S2;
    static int[] S3;
    static int[] S4;
    static int[] S5;
    static int[] S6;
    static int[] S7;
    static int[] S8;

    static {
        int[] TempS1 = S1 = new int[256];
        int[] TempS2 = S2 = new int[256];
        int[] TempS3 = S3 = new int[256];
        int[] TempS4 = S4 = new int[256];
        int[] TempS5 = S5 = new int[256];
        int[] TempS6 = S6 = new int[256];
        int[] TempS7 = S7 = new int[256];
        int[] TempS8 = S8 = new int[256];
        system.fpc_tcon_cardinal_array_from_string("", TempS1, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", TempS2, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", TempS3, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", TempS4, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", TempS5, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", TempS6, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", TempS7, 0, 256);
        system.fpc_tcon_cardinal_array_from_string("", TempS8, 0, 256);
    }

    // Returns byte Num of the working buffer, counting bytes big-endian within each word.
    public static final byte $expandKey$92$getByte($SBCAST128$$_fpc_nestedvars$6 ExpandKeyVars, int Num) {
        int[] expandKeyVars = ExpandKeyVars.Buf;
        int i = (Num % 4) << 3;
        return (byte) ((expandKeyVars[Num >>> 2] >>> (24 - i)) & 255);
    }

    public static final void expandKey(byte[] Key, int[] xkey) {
        $SBCAST128$$_fpc_nestedvars$6 ExpandKeyVars = new $SBCAST128$$_fpc_nestedvars$6();
        // Buf[0..3] hold the key as big-endian words, Buf[4..7] the derived words.
        ExpandKeyVars.Buf[0] = ((Key[0] & 255) << 24) | ((Key[1] & 255) << 16) | ((Key[2] & 255) << 8) | (Key[3] & 255);
        ExpandKeyVars.Buf[1] = ((Key[4] & 255) << 24) | ((Key[5] & 255) << 16) | ((Key[6] & 255) << 8) | (Key[7] & 255);
        ExpandKeyVars.Buf[2] = ((Key[8] & 255) << 24) | ((Key[9] & 255) << 16) | ((Key[10] & 255) << 8) | (Key[11] & 255);
        ExpandKeyVars.Buf[3] = ((Key[12] & 255) << 24) | ((Key[13] & 255) << 16) | ((Key[14] & 255) << 8) | (Key[15] & 255);

        ExpandKeyVars.Buf[4] = ExpandKeyVars.Buf[0]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255];
        ExpandKeyVars.Buf[5] = ExpandKeyVars.Buf[2]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 10) & 255];
        ExpandKeyVars.Buf[6] = ExpandKeyVars.Buf[3]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 9) & 255];
        ExpandKeyVars.Buf[7] = ExpandKeyVars.Buf[1]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 11) & 255];
        xkey[0] = S5[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 18) & 255];
        xkey[1] = S5[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255];
        xkey[2] = S5[$expandKey$92$getByte(ExpandKeyVars, 28) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 29) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 25) & 255];
        xkey[3] = S5[$expandKey$92$getByte(ExpandKeyVars, 30) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 31) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 28) & 255];

        ExpandKeyVars.Buf[0] = ExpandKeyVars.Buf[6]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 16) & 255];
        ExpandKeyVars.Buf[1] = ExpandKeyVars.Buf[4]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 18) & 255];
        ExpandKeyVars.Buf[2] = ExpandKeyVars.Buf[5]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 17) & 255];
        ExpandKeyVars.Buf[3] = ExpandKeyVars.Buf[7]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 19) & 255];
        xkey[4] = S5[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 8) & 255];
        xkey[5] = S5[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 13) & 255];
        xkey[6] = S5[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 3) & 255];
        xkey[7] = S5[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 7) & 255];

        ExpandKeyVars.Buf[4] = ExpandKeyVars.Buf[0]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255];
        ExpandKeyVars.Buf[5] = ExpandKeyVars.Buf[2]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 10) & 255];
        ExpandKeyVars.Buf[6] = ExpandKeyVars.Buf[3]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 9) & 255];
        ExpandKeyVars.Buf[7] = ExpandKeyVars.Buf[1]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 11) & 255];
        xkey[8] = S5[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 28) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 29) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 25) & 255];
        xkey[9] = S5[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 30) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 31) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 28) & 255];
        xkey[10] = S5[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 18) & 255];
        xkey[11] = S5[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255];

        ExpandKeyVars.Buf[0] = ExpandKeyVars.Buf[6]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 16) & 255];
        ExpandKeyVars.Buf[1] = ExpandKeyVars.Buf[4]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 18) & 255];
        ExpandKeyVars.Buf[2] = ExpandKeyVars.Buf[5]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 17) & 255];
        ExpandKeyVars.Buf[3] = ExpandKeyVars.Buf[7]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 19) & 255];
        xkey[12] = S5[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 3) & 255];
        xkey[13] = S5[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 7) & 255];
        xkey[14] = S5[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255];
        xkey[15] = S5[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 13) & 255];

        // The second half of the schedule yields the 5-bit rotation amounts.
        ExpandKeyVars.Buf[4] = ExpandKeyVars.Buf[0]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255];
        ExpandKeyVars.Buf[5] = ExpandKeyVars.Buf[2]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 10) & 255];
        ExpandKeyVars.Buf[6] = ExpandKeyVars.Buf[3]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 9) & 255];
        ExpandKeyVars.Buf[7] = ExpandKeyVars.Buf[1]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 11) & 255];
        xkey[16] = (S5[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]) & 31;
        xkey[17] = (S5[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]) & 31;
        xkey[18] = (S5[$expandKey$92$getByte(ExpandKeyVars, 28) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 29) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]) & 31;
        xkey[19] = (S5[$expandKey$92$getByte(ExpandKeyVars, 30) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 31) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 28) & 255]) & 31;

        ExpandKeyVars.Buf[0] = ExpandKeyVars.Buf[6]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 16) & 255];
        ExpandKeyVars.Buf[1] = ExpandKeyVars.Buf[4]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 18) & 255];
        ExpandKeyVars.Buf[2] = ExpandKeyVars.Buf[5]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 17) & 255];
        ExpandKeyVars.Buf[3] = ExpandKeyVars.Buf[7]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 19) & 255];
        xkey[20] = (S5[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]) & 31;
        xkey[21] = (S5[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]) & 31;
        xkey[22] = (S5[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]) & 31;
        xkey[23] = (S5[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]) & 31;

        ExpandKeyVars.Buf[4] = ExpandKeyVars.Buf[0]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255];
        ExpandKeyVars.Buf[5] = ExpandKeyVars.Buf[2]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 10) & 255];
        ExpandKeyVars.Buf[6] = ExpandKeyVars.Buf[3]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 9) & 255];
        ExpandKeyVars.Buf[7] = ExpandKeyVars.Buf[1]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 11) & 255];
        xkey[24] = (S5[$expandKey$92$getByte(ExpandKeyVars, 19) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 28) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 29) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]) & 31;
        xkey[25] = (S5[$expandKey$92$getByte(ExpandKeyVars, 17) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 16) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 30) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 31) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 28) & 255]) & 31;
        xkey[26] = (S5[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 24) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 25) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 18) & 255]) & 31;
        xkey[27] = (S5[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 26) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 27) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]) & 31;

        ExpandKeyVars.Buf[0] = ExpandKeyVars.Buf[6]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 21) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 23) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 20) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 22) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 16) & 255];
        ExpandKeyVars.Buf[1] = ExpandKeyVars.Buf[4]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 18) & 255];
        ExpandKeyVars.Buf[2] = ExpandKeyVars.Buf[5]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 17) & 255];
        ExpandKeyVars.Buf[3] = ExpandKeyVars.Buf[7]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 19) & 255];
        xkey[28] = (S5[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 9) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 6) & 255]
                ^ S5[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]) & 31;
        xkey[29] = (S5[$expandKey$92$getByte(ExpandKeyVars, 10) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 11) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 5) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 4) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 7) & 255]) & 31;
        xkey[30] = (S5[$expandKey$92$getByte(ExpandKeyVars, 12) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 3) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 2) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 8) & 255]) & 31;
        xkey[31] = (S5[$expandKey$92$getByte(ExpandKeyVars, 14) & 255]
                ^ S6[$expandKey$92$getByte(ExpandKeyVars, 15) & 255]
                ^ S7[$expandKey$92$getByte(ExpandKeyVars, 1) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 0) & 255]
                ^ S8[$expandKey$92$getByte(ExpandKeyVars, 13) & 255]) & 31;
    }

    static final void cast128Type1(int[] Result, int Data, int Km, int Kr) {
        Result[0] = 0;
        Km += Data;
        int Temp = (Kr == 0 ? Km : (Km << Kr) | (Km >>> (32 - Kr)));
        Result[0] = ((S4[Temp & 255] + (((S1[Temp >>> 24] ^ S2[(Temp >>> 16) & 255]) - S3[(Temp >>> 8) & 255]))));
    }

    static final void cast128Type2(int[] Result, int Data, int Km, int Kr) {
        Result[0] = 0;
        int Temp = Data ^ Km;
        int Temp2 = (Kr == 0 ? Temp : (Temp << Kr) | (Temp >>> (32 - Kr)));
        Result[0] = ((S4[Temp2 & 255] ^ (S3[(Temp2 >>> 8) & 255] + ((S1[Temp2 >>> 24] - S2[(Temp2 >>> 16) & 255])))));
    }

    static final void cast128Type3(int[] Result, int Data, int Km, int Kr) {
        Result[0] = 0;
        int Temp = Km - Data;
        int Temp2 = (Kr == 0 ? Temp : (Temp << Kr) | (Temp >>> (32 - Kr)));
        Result[0] = ((S3[(Temp2 >>> 8) & 255] ^ (S1[Temp2 >>> 24] + S2[(Temp2 >>> 16) & 255])) - S4[Temp2 & 255]);
    }

    // Halves are byte-swapped on entry and exit.
    public static final void encrypt16(int[] Left, int[] Right, int[] Xkey) {
        int R = Left[0];
        int T = Right[0];
        int Right2 = (T << 24) | ((T >>> 8) & 0xff00) | (T >>> 24) | ((T << 8) & 0xff0000);
        int[] res = new int[1];
        cast128Type1(res, Right2, Xkey[0], Xkey[16]);
        int R2 = ((R << 24) | ((R >>> 8) & 0xff00) | (R >>> 24) | ((R << 8) & 0xff0000)) ^ res[0];
        int[] res2 = new int[1];
        cast128Type2(res2, R2, Xkey[1], Xkey[17]);
        int L = Right2 ^ res2[0];
        int[] res3 = new int[1];
        cast128Type3(res3, L, Xkey[2], Xkey[18]);
        int R3 = R2 ^ res3[0];
        int[] res4 = new int[1];
        cast128Type1(res4, R3, Xkey[3], Xkey[19]);
        int L2 = L ^ res4[0];
        int[] res5 = new int[1];
        cast128Type2(res5, L2, Xkey[4], Xkey[20]);
        int R4 = R3 ^ res5[0];
        int[] res6 = new int[1];
        cast128Type3(res6, R4, Xkey[5], Xkey[21]);
        int L3 = L2 ^ res6[0];
        int[] res7 = new int[1];
        cast128Type1(res7, L3, Xkey[6], Xkey[22]);
        int R5 = R4 ^ res7[0];
        int[] res8 = new int[1];
        cast128Type2(res8, R5, Xkey[7], Xkey[23]);
        int L4 = L3 ^ res8[0];
        int[] res9 = new int[1];
        cast128Type3(res9, L4, Xkey[8], Xkey[24]);
        int R6 = R5 ^ res9[0];
        int[] res10 = new int[1];
        cast128Type1(res10, R6, Xkey[9], Xkey[25]);
        int L5 = L4 ^ res10[0];
        int[] res11 = new int[1];
        cast128Type2(res11, L5, Xkey[10], Xkey[26]);
        int R7 = R6 ^ res11[0];
        int[] res12 = new int[1];
        cast128Type3(res12, R7, Xkey[11], Xkey[27]);
        int L6 = L5 ^ res12[0];
        int[] res13 = new int[1];
        cast128Type1(res13, L6, Xkey[12], Xkey[28]);
        int R8 = R7 ^ res13[0];
        int[] res14 = new int[1];
        cast128Type2(res14, R8, Xkey[13], Xkey[29]);
        int L7 = L6 ^ res14[0];
        int[] res15 = new int[1];
        cast128Type3(res15, L7, Xkey[14], Xkey[30]);
        int R9 = R8 ^ res15[0];
        int[] res16 = new int[1];
        cast128Type1(res16, R9, Xkey[15], Xkey[31]);
        int R10 = res16[0] ^ L7;
        Left[0] = ((R10 << 24) | ((R10 >>> 8) & 0xff00) | (R10 >>> 24) | ((R10 << 8) & 0xff0000));
        Right[0] = (((R9 >>> 8) & 0xff00) | (R9 >>> 24) | ((R9 << 8) & 0xff0000) | (R9 << 24));
    }

    public static final void decrypt16(int[] Left, int[] Right, int[] Xkey) {
        int R = Left[0];
        int T = Right[0];
        int Right2 = (T << 24) | ((T >>> 8) & 0xff00) | (T >>> 24) | ((T << 8) & 0xff0000);
        int[] res = new int[1];
        cast128Type1(res, Right2, Xkey[15], Xkey[31]);
        int R2 = ((R << 24) | ((R >>> 8) & 0xff00) | (R >>> 24) | ((R << 8) & 0xff0000)) ^ res[0];
        int[] res2 = new int[1];
        cast128Type3(res2, R2, Xkey[14], Xkey[30]);
        int L = Right2 ^ res2[0];
        int[] res3 = new int[1];
        cast128Type2(res3, L, Xkey[13], Xkey[29]);
        int R3 = R2 ^ res3[0];
        int[] res4 = new int[1];
        cast128Type1(res4, R3, Xkey[12], Xkey[28]);
        int L2 = L ^ res4[0];
        int[] res5 = new int[1];
        cast128Type3(res5, L2, Xkey[11], Xkey[27]);
        int R4 = R3 ^ res5[0];
        int[] res6 = new int[1];
        cast128Type2(res6, R4, Xkey[10], Xkey[26]);
        int L3 = L2 ^ res6[0];
        int[] res7 = new int[1];
        cast128Type1(res7, L3, Xkey[9], Xkey[25]);
        int R5 = R4 ^ res7[0];
        int[] res8 = new int[1];
        cast128Type3(res8, R5, Xkey[8], Xkey[24]);
        int L4 = L3 ^ res8[0];
        int[] res9 = new int[1];
        cast128Type2(res9, L4, Xkey[7], Xkey[23]);
        int R6 = R5 ^ res9[0];
        int[] res10 = new int[1];
        cast128Type1(res10, R6, Xkey[6], Xkey[22]);
        int L5 = L4 ^ res10[0];
        int[] res11 = new int[1];
        cast128Type3(res11, L5, Xkey[5], Xkey[21]);
        int R7 = R6 ^ res11[0];
        int[] res12 = new int[1];
        cast128Type2(res12, R7, Xkey[4], Xkey[20]);
        int L6 = L5 ^ res12[0];
        int[] res13 = new int[1];
        cast128Type1(res13, L6, Xkey[3], Xkey[19]);
        int R8 = R7 ^ res13[0];
        int[] res14 = new int[1];
        cast128Type3(res14, R8, Xkey[2], Xkey[18]);
        int L7 = L6 ^ res14[0];
        int[] res15 = new int[1];
        cast128Type2(res15, L7, Xkey[1], Xkey[17]);
        int R9 = R8 ^ res15[0];
        int[] res16 = new int[1];
        cast128Type1(res16, R9, Xkey[0], Xkey[16]);
        int R10 = res16[0] ^ L7;
        Left[0] = ((R10 << 24) | ((R10 >>> 8) & 0xff00) | (R10 >>> 24) | ((R10 << 8) & 0xff0000));
        Right[0] = (((R9 >>> 8) & 0xff00) | (R9 >>> 24) | ((R9 << 8) & 0xff0000) | (R9 << 24));
    }
}
