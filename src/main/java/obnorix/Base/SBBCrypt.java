package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBBCrypt {
    public static final String SInvalidPasswordLength = "Invalid password length";
    public static final String SInvalidRoundsNumber = "Invalid rounds number";
    public static final String SInvalidSaltSize = "Invalid salt size";
    public static final String SInvalidEncryptedPassword = "Invalid encrypted password";

    static char[] B64EncodeArray = new char[64];
    static byte[] B64DecodeArray = new byte[128];

    static {
        B64EncodeArray[0] = '.';
        B64EncodeArray[1] = '/';
        B64EncodeArray[2] = 'A';
        B64EncodeArray[3] = 'B';
        B64EncodeArray[4] = 'C';
        B64EncodeArray[5] = 'D';
        B64EncodeArray[6] = 'E';
        B64EncodeArray[7] = 'F';
        B64EncodeArray[8] = 'G';
        B64EncodeArray[9] = 'H';
        B64EncodeArray[10] = 'I';
        B64EncodeArray[11] = 'J';
        B64EncodeArray[12] = 'K';
        B64EncodeArray[13] = 'L';
        B64EncodeArray[14] = 'M';
        B64EncodeArray[15] = 'N';
        B64EncodeArray[16] = 'O';
        B64EncodeArray[17] = 'P';
        B64EncodeArray[18] = 'Q';
        B64EncodeArray[19] = 'R';
        B64EncodeArray[20] = 'S';
        B64EncodeArray[21] = 'T';
        B64EncodeArray[22] = 'U';
        B64EncodeArray[23] = 'V';
        B64EncodeArray[24] = 'W';
        B64EncodeArray[25] = 'X';
        B64EncodeArray[26] = 'Y';
        B64EncodeArray[27] = 'Z';
        B64EncodeArray[28] = 'a';
        B64EncodeArray[29] = 'b';
        B64EncodeArray[30] = 'c';
        B64EncodeArray[31] = 'd';
        B64EncodeArray[32] = 'e';
        B64EncodeArray[33] = 'f';
        B64EncodeArray[34] = 'g';
        B64EncodeArray[35] = 'h';
        B64EncodeArray[36] = 'i';
        B64EncodeArray[37] = 'j';
        B64EncodeArray[38] = 'k';
        B64EncodeArray[39] = 'l';
        B64EncodeArray[40] = 'm';
        B64EncodeArray[41] = 'n';
        B64EncodeArray[42] = 'o';
        B64EncodeArray[43] = 'p';
        B64EncodeArray[44] = 'q';
        B64EncodeArray[45] = 'r';
        B64EncodeArray[46] = 's';
        B64EncodeArray[47] = 't';
        B64EncodeArray[48] = 'u';
        B64EncodeArray[49] = 'v';
        B64EncodeArray[50] = 'w';
        B64EncodeArray[51] = 'x';
        B64EncodeArray[52] = 'y';
        B64EncodeArray[53] = 'z';
        B64EncodeArray[54] = '0';
        B64EncodeArray[55] = '1';
        B64EncodeArray[56] = '2';
        B64EncodeArray[57] = '3';
        B64EncodeArray[58] = '4';
        B64EncodeArray[59] = '5';
        B64EncodeArray[60] = '6';
        B64EncodeArray[61] = '7';
        B64EncodeArray[62] = '8';
        B64EncodeArray[63] = '9';
        // Load the decode table from its packed string constant.
        system.fpc_tcon_byte_array_from_string("\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\uffff\u0001\u3637\u3839\u3a3b\u3c3d\u3e3f\uffff\uffff\uffff\uff02\u0304\u0506\u0708\u090a\u0b0c\u0d0e\u0f10\u1112\u1314\u1516\u1718\u191a\u1bff\uffff\uffff\uff1c\u1d1e\u1f20\u2122\u2324\u2526\u2728\u292a\u2b2c\u2d2e\u2f30\u3132\u3334\u35ff\uffff\uffff",
                B64DecodeArray, 0, 128);
    }
}
