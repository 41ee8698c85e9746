package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBZCompressUnit {
    public static final byte DEF_MEM_LEVEL = 8;
    static final byte INIT_STATE = 42;
    public static final byte Buf_size = 16;
    public static final byte Z_BEST_COMPRESSION = 9;
    public static final byte Z_HUFFMAN_ONLY = 2;
    public static final byte Z_TEXT = 1;
    public static final byte Z_UNKNOWN = 2;
    public static final byte block_done = 1;
    public static final byte finish_done = 3;
    public static final byte Z_BINARY = 0;
    public static final byte Z_BEST_SPEED = 1;
    public static final byte Z_ASCII = 1;
    public static final byte Z_DEFAULT_COMPRESSION = (byte) 0xFF;
    public static final short MAX_MATCH = 258;
    public static final byte MIN_MATCH = 3;
    public static int ASMV;
    public static int FORCE_STORED;
    public static int GEN_TREES_H;
    public static final short TOO_FAR = 4096;
    public static final byte Z_FILTERED = 1;
    static final byte DYN_TREES = 2;
    public static final byte MAX_MEM_LEVEL = 9;
    public static final byte Z_DEFAULT_STRATEGY = 0;
    static final byte HCRC_STATE = 103;
    static final byte COMMENT_STATE = 91;
    public static final short END_BLOCK = 256;
    public static String[] z_errmsg;
    public static int STDC;
    static final byte REPZ_11_138 = 18;
    static int[] extra_dbits = new int[30];
    static final byte EXTRA_STATE = 69;
    public static final short DIST_CODE_LEN = 512;
    static final byte REPZ_3_10 = 17;
    public static final byte need_more = 0;
    static int[] extra_lbits = new int[29];
    static int[] extra_blbits = new int[19];
    static final byte SMALLEST = 1;
    public static final byte Z_NO_COMPRESSION = 0;
    static final byte NAME_STATE = 73;
    public static int FASTEST;
    static final byte BUSY_STATE = 113;
    static config_s[] configuration_table = new config_s[10];
    public static final byte finish_started = 2;
    static final short FINISH_STATE = 666;
    static final byte REP_3_6 = 16;
    static final byte STATIC_TREES = 1;
    static final byte STORED_BLOCK = 0;
    public static short tmpi;
    public static int FORCE_STATIC;
    static byte[] _dist_code = new byte[512];
    static byte[] _length_code = new byte[256];
    static int[] base_length = new int[29];
    static int[] base_dist = new int[30];
    public static final byte MAX_BL_BITS = 7;
    static byte[] bl_order = new byte[20];
    static ct_data_s[] static_ltree = new ct_data_s[288];
    static ct_data_s[] static_dtree = new ct_data_s[30];
    static static_tree_desc_s static_l_desc = new static_tree_desc_s();
    static static_tree_desc_s static_d_desc = new static_tree_desc_s();
    static static_tree_desc_s static_bl_desc = new static_tree_desc_s();
    static byte[] _dist_code_const = new byte[512];
    static byte[] _length_code_const = new byte[256];
    static int[] base_length_const = new int[29];
    static int[] base_dist_const = new int[30];
    static byte[] bl_order_const = new byte[19];
    static int[] extra_dbits_const = new int[30];
    static int[] extra_lbits_const = new int[29];
    static int[] extra_blbits_const = new int[19];
    static ct_data_s[] static_ltree_const = new ct_data_s[288];
    static ct_data_s[] static_dtree_const = new ct_data_s[30];
    public static int MIN_LOOKAHEAD = 262;

    static {
        String[] messages = new String[11];
        system.fpc_initialize_array_unicodestring(messages, 0);
        z_errmsg = messages;
        system.fpc_initialize_array_record(configuration_table, 0, new config_s());
        system.fpc_initialize_array_record(static_ltree, 0, new ct_data_s());
        system.fpc_initialize_array_record(static_dtree, 0, new ct_data_s());
        system.fpc_initialize_array_record(static_ltree_const, 0, new ct_data_s());
        system.fpc_initialize_array_record(static_dtree_const, 0, new ct_data_s());
        system.fpc_tcon_byte_array_from_string("\u0001\u0203\u0404\u0505\u0606\u0606\u0707\u0707\u0808\u0808\u0808\u0808\u0909\u0909\u0909\u0909\u0a0a\u0a0a\u0a0a\u0a0a\u0a0a\u0a0a\u0a0a\u0a0a\u0b0b\u0b0b\u0b0b\u0b0b\u0b0b\u0b0b\u0b0b\u0b0b\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0c0c\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0d0d\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0e0e\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0f0f\u0000\u1011\u1212\u1313\u1414\u1414\u1515\u1515\u1616\u1616\u1616\u1616\u1717\u1717\u1717\u1717\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1c1c\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d\u1d1d",
                _dist_code_const, 0, 512);
        system.fpc_tcon_byte_array_from_string("\u0001\u0203\u0405\u0607\u0808\u0909\u0a0a\u0b0b\u0c0c\u0c0c\u0d0d\u0d0d\u0e0e\u0e0e\u0f0f\u0f0f\u1010\u1010\u1010\u1010\u1111\u1111\u1111\u1111\u1212\u1212\u1212\u1212\u1313\u1313\u1313\u1313\u1414\u1414\u1414\u1414\u1414\u1414\u1414\u1414\u1515\u1515\u1515\u1515\u1515\u1515\u1515\u1515\u1616\u1616\u1616\u1616\u1616\u1616\u1616\u1616\u1717\u1717\u1717\u1717\u1717\u1717\u1717\u1717\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1818\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1919\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1a1a\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1b\u1b1c",
                _length_code_const, 0, 256);
        system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0001\u0000\u0002\u0000\u0003\u0000\u0004\u0000\u0005\u0000\u0006\u0000\u0007\u0000\u0008\u0000\012\u0000\u000c\u0000\u000e\u0000\u0010\u0000\u0014\u0000\u0018\u0000\u001c\u0000 \u0000(\u00000\u00008\u0000@\u0000P\u0000`\u0000p\u0000\u0080\u0000\u00a0\u0000\u00c0\u0000\u00e0\u0000\u0000",
                base_length_const, 0, 29);
        system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0001\u0000\u0002\u0000\u0003\u0000\u0004\u0000\u0006\u0000\u0008\u0000\u000c\u0000\u0010\u0000\u0018\u0000 \u00000\u0000@\u0000`\u0000\u0080\u0000\u00c0\u0000\u0100\u0000\u0180\u0000\u0200\u0000\u0300\u0000\u0400\u0000\u0600\u0000\u0800\u0000\u0c00\u0000\u1000\u0000\u1800\u0000\u2000\u0000\u3000\u0000\u4000\u0000\u6000",
                base_dist_const, 0, 30);
        system.fpc_tcon_byte_array_from_string("\u1011\u1200\u0807\u0906\u0a05\u0b04\u0c03\u0d02\u0e01\u0f00",
                bl_order_const, 0, 19);
        system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0001\u0000\u0002\u0000\u0002\u0000\u0003\u0000\u0003\u0000\u0004\u0000\u0004\u0000\u0005\u0000\u0005\u0000\u0006\u0000\u0006\u0000\u0007\u0000\u0007\u0000\u0008\u0000\u0008\u0000\u0009\u0000\u0009\u0000\012\u0000\012\u0000\u000b\u0000\u000b\u0000\u000c\u0000\u000c\u0000\015\u0000\015",
                extra_dbits_const, 0, 30);
        system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0001\u0000\u0002\u0000\u0002\u0000\u0002\u0000\u0002\u0000\u0003\u0000\u0003\u0000\u0003\u0000\u0003\u0000\u0004\u0000\u0004\u0000\u0004\u0000\u0004\u0000\u0005\u0000\u0005\u0000\u0005\u0000\u0005\u0000\u0000",
                extra_lbits_const, 0, 29);
        system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0002\u0000\u0003\u0000\u0007",
                extra_blbits_const, 0, 19);
        static_ltree_const[0].Freq = 12;
        static_ltree_const[0].Dad = 8;
        static_ltree_const[1].Freq = 140;
        static_ltree_const[1].Dad = 8;
        static_ltree_const[2].Freq = 76;
        static_ltree_const[2].Dad = 8;
        static_ltree_const[3].Freq = 204;
        static_ltree_const[3].Dad = 8;
        static_ltree_const[4].Freq = 44;
        static_ltree_const[4].Dad = 8;
        static_ltree_const[5].Freq = 172;
        static_ltree_const[5].Dad = 8;
        static_ltree_const[6].Freq = 108;
        static_ltree_const[6].Dad = 8;
        static_ltree_const[7].Freq = 236;
        static_ltree_const[7].Dad = 8;
        static_ltree_const[8].Freq = 28;
        static_ltree_const[8].Dad = 8;
        static_ltree_const[9].Freq = 156;
        static_ltree_const[9].Dad = 8;
        static_ltree_const[10].Freq = 92;
        static_ltree_const[10].Dad = 8;
        static_ltree_const[11].Freq = 220;
        static_ltree_const[11].Dad = 8;
        static_ltree_const[12].Freq = 60;
        static_ltree_const[12].Dad = 8;
        static_ltree_const[13].Freq = 188;
        static_ltree_const[13].Dad = 8;
        static_ltree_const[14].Freq = 124;
        static_ltree_const[14].Dad = 8;
        static_ltree_const[15].Freq = 252;
        static_ltree_const[15].Dad = 8;
        static_ltree_const[16].Freq = 2;
        static_ltree_const[16].Dad = 8;
        static_ltree_const[17].Freq = 130;
        static_ltree_const[17].Dad = 8;
        static_ltree_const[18].Freq = 66;
        static_ltree_const[18].Dad = 8;
        static_ltree_const[19].Freq = 194;
        static_ltree_const[19].Dad = 8;
        static_ltree_const[20].Freq = 34;
        static_ltree_const[20].Dad = 8;
        static_ltree_const[21].Freq = 162;
        static_ltree_const[21].Dad = 8;
        static_ltree_const[22].Freq = 98;
        static_ltree_const[22].Dad = 8;
        static_ltree_const[23].Freq = 226;
        static_ltree_const[23].Dad = 8;
        static_ltree_const[24].Freq = 18;
        static_ltree_const[24].Dad = 8;
        static_ltree_const[25].Freq = 146;
        static_ltree_const[25].Dad = 8;
        static_ltree_const[26].Freq = 82;
        static_ltree_const[26].Dad = 8;
        static_ltree_const[27].Freq = 210;
        static_ltree_const[27].Dad = 8;
        static_ltree_const[28].Freq = 50;
        static_ltree_const[28].Dad = 8;
        static_ltree_const[29].Freq = 178;
        static_ltree_const[29].Dad = 8;
        static_ltree_const[30].Freq = 114;
        static_ltree_const[30].Dad = 8;
        static_ltree_const[31].Freq = 242;
        static_ltree_const[31].Dad = 8;
        static_ltree_const[32].Freq = 10;
        static_ltree_const[32].Dad = 8;
        static_ltree_const[33].Freq = 138;
        static_ltree_const[33].Dad = 8;
        static_ltree_const[34].Freq = 74;
        static_ltree_const[34].Dad = 8;
        static_ltree_const[35].Freq = 202;
        static_ltree_const[35].Dad = 8;
        static_ltree_const[36].Freq = 42;
        static_ltree_const[36].Dad = 8;
        static_ltree_const[37].Freq = 170;
        static_ltree_const[37].Dad = 8;
        static_ltree_const[38].Freq = 106;
        static_ltree_const[38].Dad = 8;
        static_ltree_const[39].Freq = 234;
        static_ltree_const[39].Dad = 8;
        static_ltree_const[40].Freq = 26;
        static_ltree_const[40].Dad = 8;
        static_ltree_const[41].Freq = 154;
        static_ltree_const[41].Dad = 8;
        static_ltree_const[42].Freq = 90;
        static_ltree_const[42].Dad = 8;
        static_ltree_const[43].Freq = 218;
        static_ltree_const[43].Dad = 8;
        static_ltree_const[44].Freq = 58;
        static_ltree_const[44].Dad = 8;
        static_ltree_const[45].Freq = 186;
        static_ltree_const[45].Dad = 8;
        static_ltree_const[46].Freq = 122;
        static_ltree_const[46].Dad = 8;
        static_ltree_const[47].Freq = 250;
        static_ltree_const[47].Dad = 8;
        static_ltree_const[48].Freq = 6;
        static_ltree_const[48].Dad = 8;
        static_ltree_const[49].Freq = 134;
        static_ltree_const[49].Dad = 8;
        static_ltree_const[50].Freq = 70;
        static_ltree_const[50].Dad = 8;
        static_ltree_const[51].Freq = 198;
        static_ltree_const[51].Dad = 8;
        static_ltree_const[52].Freq = 38;
        static_ltree_const[52].Dad = 8;
        static_ltree_const[53].Freq = 166;
        static_ltree_const[53].Dad = 8;
        static_ltree_const[54].Freq = 102;
        static_ltree_const[54].Dad = 8;
        static_ltree_const[55].Freq = 230;
        static_ltree_const[55].Dad = 8;
        static_ltree_const[56].Freq = 22;
        static_ltree_const[56].Dad = 8;
        static_ltree_const[57].Freq = 150;
        static_ltree_const[57].Dad = 8;
        static_ltree_const[58].Freq = 86;
        static_ltree_const[58].Dad = 8;
        static_ltree_const[59].Freq = 214;
        static_ltree_const[59].Dad = 8;
        static_ltree_const[60].Freq = 54;
        static_ltree_const[60].Dad = 8;
        static_ltree_const[61].Freq = 182;
        static_ltree_const[61].Dad = 8;
        static_ltree_const[62].Freq = 118;
        static_ltree_const[62].Dad = 8;
        static_ltree_const[63].Freq = 246;
        static_ltree_const[63].Dad = 8;
        static_ltree_const[64].Freq = 14;
        static_ltree_const[64].Dad = 8;
        static_ltree_const[65].Freq = 142;
        static_ltree_const[65].Dad = 8;
        static_ltree_const[66].Freq = 78;
        static_ltree_const[66].Dad = 8;
        static_ltree_const[67].Freq = 206;
        static_ltree_const[67].Dad = 8;
        static_ltree_const[68].Freq = 46;
        static_ltree_const[68].Dad = 8;
        static_ltree_const[69].Freq = 174;
        static_ltree_const[69].Dad = 8;
        static_ltree_const[70].Freq = 110;
        static_ltree_const[70].Dad = 8;
        static_ltree_const[71].Freq = 238;
        static_ltree_const[71].Dad = 8;
        static_ltree_const[72].Freq = 30;
        static_ltree_const[72].Dad = 8;
        static_ltree_const[73].Freq = 158;
        static_ltree_const[73].Dad = 8;
        static_ltree_const[74].Freq = 94;
        static_ltree_const[74].Dad = 8;
        static_ltree_const[75].Freq = 222;
        static_ltree_const[75].Dad = 8;
        static_ltree_const[76].Freq = 62;
        static_ltree_const[76].Dad = 8;
        static_ltree_const[77].Freq = 190;
        static_ltree_const[77].Dad = 8;
        static_ltree_const[78].Freq = 126;
        static_ltree_const[78].Dad = 8;
        static_ltree_const[79].Freq = 254;
        static_ltree_const[79].Dad = 8;
        static_ltree_const[80].Freq = 1;
        static_ltree_const[80].Dad = 8;
        static_ltree_const[81].Freq = 129;
        static_ltree_const[81].Dad = 8;
        static_ltree_const[82].Freq = 65;
        static_ltree_const[82].Dad = 8;
        static_ltree_const[83].Freq = 193;
        static_ltree_const[83].Dad = 8;
        static_ltree_const[84].Freq = 33;
        static_ltree_const[84].Dad = 8;
        static_ltree_const[85].Freq = 161;
        static_ltree_const[85].Dad = 8;
        static_ltree_const[86].Freq = 97;
        static_ltree_const[86].Dad = 8;
        static_ltree_const[87].Freq = 225;
        static_ltree_const[87].Dad = 8;
        static_ltree_const[88].Freq = 17;
        static_ltree_const[88].Dad = 8;
        static_ltree_const[89].Freq = 145;
        static_ltree_const[89].Dad = 8;
        static_ltree_const[90].Freq = 81;
        static_ltree_const[90].Dad = 8;
        static_ltree_const[91].Freq = 209;
        static_ltree_const[91].Dad = 8;
        static_ltree_const[92].Freq = 49;
        static_ltree_const[92].Dad = 8;
        static_ltree_const[93].Freq = 177;
        static_ltree_const[93].Dad = 8;
        static_ltree_const[94].Freq = 113;
        static_ltree_const[94].Dad = 8;
        static_ltree_const[95].Freq = 241;
        static_ltree_const[95].Dad = 8;
        static_ltree_const[96].Freq = 9;
        static_ltree_const[96].Dad = 8;
        static_ltree_const[97].Freq = 137;
        static_ltree_const[97].Dad = 8;
        static_ltree_const[98].Freq = 73;
        static_ltree_const[98].Dad = 8;
        static_ltree_const[99].Freq = 201;
        static_ltree_const[99].Dad = 8;
        static_ltree_const[100].Freq = 41;
        static_ltree_const[100].Dad = 8;
        static_ltree_const[101].Freq = 169;
        static_ltree_const[101].Dad = 8;
        static_ltree_const[102].Freq = 105;
        static_ltree_const[102].Dad = 8;
        static_ltree_const[103].Freq = 233;
        static_ltree_const[103].Dad = 8;
        static_ltree_const[104].Freq = 25;
        static_ltree_const[104].Dad = 8;
        static_ltree_const[105].Freq = 153;
        static_ltree_const[105].Dad = 8;
        static_ltree_const[106].Freq = 89;
        static_ltree_const[106].Dad = 8;
        static_ltree_const[107].Freq = 217;
        static_ltree_const[107].Dad = 8;
        static_ltree_const[108].Freq = 57;
        static_ltree_const[108].Dad = 8;
        static_ltree_const[109].Freq = 185;
        static_ltree_const[109].Dad = 8;
        static_ltree_const[110].Freq = 121;
        static_ltree_const[110].Dad = 8;
        static_ltree_const[111].Freq = 249;
        static_ltree_const[111].Dad = 8;
        static_ltree_const[112].Freq = 5;
        static_ltree_const[112].Dad = 8;
        static_ltree_const[113].Freq = 133;
        static_ltree_const[113].Dad = 8;
        static_ltree_const[114].Freq = 69;
        static_ltree_const[114].Dad = 8;
        static_ltree_const[115].Freq = 197;
        static_ltree_const[115].Dad = 8;
        static_ltree_const[116].Freq = 37;
        static_ltree_const[116].Dad = 8;
        static_ltree_const[117].Freq = 165;
        static_ltree_const[117].Dad = 8;
        static_ltree_const[118].Freq = 101;
        static_ltree_const[118].Dad = 8;
        static_ltree_const[119].Freq = 229;
        static_ltree_const[119].Dad = 8;
        static_ltree_const[120].Freq = 21;
        static_ltree_const[120].Dad = 8;
        static_ltree_const[121].Freq = 149;
        static_ltree_const[121].Dad = 8;
        static_ltree_const[122].Freq = 85;
        static_ltree_const[122].Dad = 8;
        static_ltree_const[123].Freq = 213;
        static_ltree_const[123].Dad = 8;
        static_ltree_const[124].Freq = 53;
        static_ltree_const[124].Dad = 8;
        static_ltree_const[125].Freq = 181;
        static_ltree_const[125].Dad = 8;
        static_ltree_const[126].Freq = 117;
        static_ltree_const[126].Dad = 8;
        static_ltree_const[127].Freq = 245;
        static_ltree_const[127].Dad = 8;
        static_ltree_const[128].Freq = 13;
        static_ltree_const[128].Dad = 8;
        static_ltree_const[129].Freq = 141;
        static_ltree_const[129].Dad = 8;
        static_ltree_const[130].Freq = 77;
        static_ltree_const[130].Dad = 8;
        static_ltree_const[131].Freq = 205;
        static_ltree_const[131].Dad = 8;
        static_ltree_const[132].Freq = 45;
        static_ltree_const[132].Dad = 8;
        static_ltree_const[133].Freq = 173;
        static_ltree_const[133].Dad = 8;
        static_ltree_const[134].Freq = 109;
        static_ltree_const[134].Dad = 8;
        static_ltree_const[135].Freq = 237;
        static_ltree_const[135].Dad = 8;
        static_ltree_const[136].Freq = 29;
        static_ltree_const[136].Dad = 8;
        static_ltree_const[137].Freq = 157;
        static_ltree_const[137].Dad = 8;
        static_ltree_const[138].Freq = 93;
        static_ltree_const[138].Dad = 8;
        static_ltree_const[139].Freq = 221;
        static_ltree_const[139].Dad = 8;
        static_ltree_const[140].Freq = 61;
        static_ltree_const[140].Dad = 8;
        static_ltree_const[141].Freq = 189;
        static_ltree_const[141].Dad = 8;
        static_ltree_const[142].Freq = 125;
        static_ltree_const[142].Dad = 8;
        static_ltree_const[143].Freq = 253;
        static_ltree_const[143].Dad = 8;
        static_ltree_const[144].Freq = 19;
        static_ltree_const[144].Dad = 9;
        static_ltree_const[145].Freq = 275;
        static_ltree_const[145].Dad = 9;
        static_ltree_const[146].Freq = 147;
        static_ltree_const[146].Dad = 9;
        static_ltree_const[147].Freq = 403;
        static_ltree_const[147].Dad = 9;
        static_ltree_const[148].Freq = 83;
        static_ltree_const[148].Dad = 9;
        static_ltree_const[149].Freq = 339;
        static_ltree_const[149].Dad = 9;
        static_ltree_const[150].Freq = 211;
        static_ltree_const[150].Dad = 9;
        static_ltree_const[151].Freq = 467;
        static_ltree_const[151].Dad = 9;
        static_ltree_const[152].Freq = 51;
        static_ltree_const[152].Dad = 9;
        static_ltree_const[153].Freq = 307;
        static_ltree_const[153].Dad = 9;
        static_ltree_const[154].Freq = 179;
        static_ltree_const[154].Dad = 9;
        static_ltree_const[155].Freq = 435;
        static_ltree_const[155].Dad = 9;
        static_ltree_const[156].Freq = 115;
        static_ltree_const[156].Dad = 9;
        static_ltree_const[157].Freq = 371;
        static_ltree_const[157].Dad = 9;
        static_ltree_const[158].Freq = 243;
        static_ltree_const[158].Dad = 9;
        static_ltree_const[159].Freq = 499;
        static_ltree_const[159].Dad = 9;
        static_ltree_const[160].Freq = 11;
        static_ltree_const[160].Dad = 9;
        static_ltree_const[161].Freq = 267;
        static_ltree_const[161].Dad = 9;
        static_ltree_const[162].Freq = 139;
        static_ltree_const[162].Dad = 9;
        static_ltree_const[163].Freq = 395;
        static_ltree_const[163].Dad = 9;
        static_ltree_const[164].Freq = 75;
        static_ltree_const[164].Dad = 9;
        static_ltree_const[165].Freq = 331;
        static_ltree_const[165].Dad = 9;
        static_ltree_const[166].Freq = 203;
        static_ltree_const[166].Dad = 9;
        static_ltree_const[167].Freq = 459;
        static_ltree_const[167].Dad = 9;
        static_ltree_const[168].Freq = 43;
        static_ltree_const[168].Dad = 9;
        static_ltree_const[169].Freq = 299;
        static_ltree_const[169].Dad = 9;
        static_ltree_const[170].Freq = 171;
        static_ltree_const[170].Dad = 9;
        static_ltree_const[171].Freq = 427;
        static_ltree_const[171].Dad = 9;
        static_ltree_const[172].Freq = 107;
        static_ltree_const[172].Dad = 9;
        static_ltree_const[173].Freq = 363;
        static_ltree_const[173].Dad = 9;
        static_ltree_const[174].Freq = 235;
        static_ltree_const[174].Dad = 9;
        static_ltree_const[175].Freq = 491;
        static_ltree_const[175].Dad = 9;
        static_ltree_const[176].Freq = 27;
        static_ltree_const[176].Dad = 9;
        static_ltree_const[177].Freq = 283;
        static_ltree_const[177].Dad = 9;
        static_ltree_const[178].Freq = 155;
        static_ltree_const[178].Dad = 9;
        static_ltree_const[179].Freq = 411;
        static_ltree_const[179].Dad = 9;
        static_ltree_const[180].Freq = 91;
        static_ltree_const[180].Dad = 9;
        static_ltree_const[181].Freq = 347;
        static_ltree_const[181].Dad = 9;
        static_ltree_const[182].Freq = 219;
        static_ltree_const[182].Dad = 9;
        static_ltree_const[183].Freq = 475;
        static_ltree_const[183].Dad = 9;
        static_ltree_const[184].Freq = 59;
        static_ltree_const[184].Dad = 9;
        static_ltree_const[185].Freq = 315;
        static_ltree_const[185].Dad = 9;
        static_ltree_const[186].Freq = 187;
        static_ltree_const[186].Dad = 9;
        static_ltree_const[187].Freq = 443;
        static_ltree_const[187].Dad = 9;
        static_ltree_const[188].Freq = 123;
        static_ltree_const[188].Dad = 9;
        static_ltree_const[189].Freq = 379;
        static_ltree_const[189].Dad = 9;
        static_ltree_const[190].Freq = 251;
        static_ltree_const[190].Dad = 9;
        static_ltree_const[191].Freq = 507;
        static_ltree_const[191].Dad = 9;
        static_ltree_const[192].Freq = 7;
        static_ltree_const[192].Dad = 9;
        static_ltree_const[193].Freq = 263;
        static_ltree_const[193].Dad = 9;
        static_ltree_const[194].Freq = 135;
        static_ltree_const[194].Dad = 9;
        static_ltree_const[195].Freq = 391;
        static_ltree_const[195].Dad = 9;
        static_ltree_const[196].Freq = 71;
        static_ltree_const[196].Dad = 9;
        static_ltree_const[197].Freq = 327;
        static_ltree_const[197].Dad = 9;
        static_ltree_const[198].Freq = 199;
        static_ltree_const[198].Dad = 9;
        static_ltree_const[199].Freq = 455;
        static_ltree_const[199].Dad = 9;
        static_ltree_const[200].Freq = 39;
        static_ltree_const[200].Dad = 9;
        static_ltree_const[201].Freq = 295;
        static_ltree_const[201].Dad = 9;
        static_ltree_const[202].Freq = 167;
        static_ltree_const[202].Dad = 9;
        static_ltree_const[203].Freq = 423;
        static_ltree_const[203].Dad = 9;
        static_ltree_const[204].Freq = 103;
        static_ltree_const[204].Dad = 9;
        static_ltree_const[205].Freq = 359;
        static_ltree_const[205].Dad = 9;
        static_ltree_const[206].Freq = 231;
        static_ltree_const[206].Dad = 9;
        static_ltree_const[207].Freq = 487;
        static_ltree_const[207].Dad = 9;
        static_ltree_const[208].Freq = 23;
        static_ltree_const[208].Dad = 9;
        static_ltree_const[209].Freq = 279;
        static_ltree_const[209].Dad = 9;
        static_ltree_const[210].Freq = 151;
        static_ltree_const[210].Dad = 9;
        static_ltree_const[211].Freq = 407;
        static_ltree_const[211].Dad = 9;
        static_ltree_const[212].Freq = 87;
        static_ltree_const[212].Dad = 9;
        static_ltree_const[213].Freq = 343;
        static_ltree_const[213].Dad = 9;
        static_ltree_const[214].Freq = 215;
        static_ltree_const[214].Dad = 9;
        static_ltree_const[215].Freq = 471;
        static_ltree_const[215].Dad = 9;
        static_ltree_const[216].Freq = 55;
        static_ltree_const[216].Dad = 9;
        static_ltree_const[217].Freq = 311;
        static_ltree_const[217].Dad = 9;
        static_ltree_const[218].Freq = 183;
        static_ltree_const[218].Dad = 9;
        static_ltree_const[219].Freq = 439;
        static_ltree_const[219].Dad = 9;
        static_ltree_const[220].Freq = 119;
        static_ltree_const[220].Dad = 9;
        static_ltree_const[221].Freq = 375;
        static_ltree_const[221].Dad = 9;
        static_ltree_const[222].Freq = 247;
        static_ltree_const[222].Dad = 9;
        static_ltree_const[223].Freq = 503;
        static_ltree_const[223].Dad = 9;
        static_ltree_const[224].Freq = 15;
        static_ltree_const[224].Dad = 9;
        static_ltree_const[225].Freq = 271;
        static_ltree_const[225].Dad = 9;
        static_ltree_const[226].Freq = 143;
        static_ltree_const[226].Dad = 9;
        static_ltree_const[227].Freq = 399;
        static_ltree_const[227].Dad = 9;
        static_ltree_const[228].Freq = 79;
        static_ltree_const[228].Dad = 9;
        static_ltree_const[229].Freq = 335;
        static_ltree_const[229].Dad = 9;
        static_ltree_const[230].Freq = 207;
        static_ltree_const[230].Dad = 9;
        static_ltree_const[231].Freq = 463;
        static_ltree_const[231].Dad = 9;
        static_ltree_const[232].Freq = 47;
        static_ltree_const[232].Dad = 9;
        static_ltree_const[233].Freq = 303;
        static_ltree_const[233].Dad = 9;
        static_ltree_const[234].Freq = 175;
        static_ltree_const[234].Dad = 9;
        static_ltree_const[235].Freq = 431;
        static_ltree_const[235].Dad = 9;
        static_ltree_const[236].Freq = 111;
        static_ltree_const[236].Dad = 9;
        static_ltree_const[237].Freq = 367;
        static_ltree_const[237].Dad = 9;
        static_ltree_const[238].Freq = 239;
        static_ltree_const[238].Dad = 9;
        static_ltree_const[239].Freq = 495;
        static_ltree_const[239].Dad = 9;
        static_ltree_const[240].Freq = 31;
        static_ltree_const[240].Dad = 9;
        static_ltree_const[241].Freq = 287;
        static_ltree_const[241].Dad = 9;
        static_ltree_const[242].Freq = 159;
        static_ltree_const[242].Dad = 9;
        static_ltree_const[243].Freq = 415;
        static_ltree_const[243].Dad = 9;
        static_ltree_const[244].Freq = 95;
        static_ltree_const[244].Dad = 9;
        static_ltree_const[245].Freq = 351;
        static_ltree_const[245].Dad = 9;
        static_ltree_const[246].Freq = 223;
        static_ltree_const[246].Dad = 9;
        static_ltree_const[247].Freq = 479;
        static_ltree_const[247].Dad = 9;
        static_ltree_const[248].Freq = 63;
        static_ltree_const[248].Dad = 9;
        static_ltree_const[249].Freq = 319;
        static_ltree_const[249].Dad = 9;
        static_ltree_const[250].Freq = 191;
        static_ltree_const[250].Dad = 9;
        static_ltree_const[251].Freq = 447;
        static_ltree_const[251].Dad = 9;
        static_ltree_const[252].Freq = 127;
        static_ltree_const[252].Dad = 9;
        static_ltree_const[253].Freq = 383;
        static_ltree_const[253].Dad = 9;
        static_ltree_const[254].Freq = 255;
        static_ltree_const[254].Dad = 9;
        static_ltree_const[255].Freq = 511;
        static_ltree_const[255].Dad = 9;
        static_ltree_const[256].Freq = 0;
        static_ltree_const[256].Dad = 7;
        static_ltree_const[257].Freq = 64;
        static_ltree_const[257].Dad = 7;
        static_ltree_const[258].Freq = 32;
        static_ltree_const[258].Dad = 7;
        static_ltree_const[259].Freq = 96;
        static_ltree_const[259].Dad = 7;
        static_ltree_const[260].Freq = 16;
        static_ltree_const[260].Dad = 7;
        static_ltree_const[261].Freq = 80;
        static_ltree_const[261].Dad = 7;
        static_ltree_const[262].Freq = 48;
        static_ltree_const[262].Dad = 7;
        static_ltree_const[263].Freq = 112;
        static_ltree_const[263].Dad = 7;
        static_ltree_const[264].Freq = 8;
        static_ltree_const[264].Dad = 7;
        static_ltree_const[265].Freq = 72;
        static_ltree_const[265].Dad = 7;
        static_ltree_const[266].Freq = 40;
        static_ltree_const[266].Dad = 7;
        static_ltree_const[267].Freq = 104;
        static_ltree_const[267].Dad = 7;
        static_ltree_const[268].Freq = 24;
        static_ltree_const[268].Dad = 7;
        static_ltree_const[269].Freq = 88;
        static_ltree_const[269].Dad = 7;
        static_ltree_const[270].Freq = 56;
        static_ltree_const[270].Dad = 7;
        static_ltree_const[271].Freq = 120;
        static_ltree_const[271].Dad = 7;
        static_ltree_const[272].Freq = 4;
        static_ltree_const[272].Dad = 7;
        static_ltree_const[273].Freq = 68;
        static_ltree_const[273].Dad = 7;
        static_ltree_const[274].Freq = 36;
        static_ltree_const[274].Dad = 7;
        static_ltree_const[275].Freq = 100;
        static_ltree_const[275].Dad = 7;
        static_ltree_const[276].Freq = 20;
        static_ltree_const[276].Dad = 7;
        static_ltree_const[277].Freq = 84;
        static_ltree_const[277].Dad = 7;
        static_ltree_const[278].Freq = 52;
        static_ltree_const[278].Dad = 7;
        static_ltree_const[279].Freq = 116;
        static_ltree_const[279].Dad = 7;
        static_ltree_const[280].Freq = 3;
        static_ltree_const[280].Dad = 8;
        static_ltree_const[281].Freq = 131;
        static_ltree_const[281].Dad = 8;
        static_ltree_const[282].Freq = 67;
        static_ltree_const[282].Dad = 8;
        static_ltree_const[283].Freq = 195;
        static_ltree_const[283].Dad = 8;
        static_ltree_const[284].Freq = 35;
        static_ltree_const[284].Dad = 8;
        static_ltree_const[285].Freq = 163;
        static_ltree_const[285].Dad = 8;
        static_ltree_const[286].Freq = 99;
        static_ltree_const[286].Dad = 8;
        static_ltree_const[287].Freq = 227;
        static_ltree_const[287].Dad = 8;
        static_dtree_const[0].Freq = 0;
        static_dtree_const[0].Dad = 5;
        static_dtree_const[1].Freq = 16;
        static_dtree_const[1].Dad = 5;
        static_dtree_const[2].Freq = 8;
        static_dtree_const[2].Dad = 5;
        static_dtree_const[3].Freq = 24;
        static_dtree_const[3].Dad = 5;
        static_dtree_const[4].Freq = 4;
        static_dtree_const[4].Dad = 5;
        static_dtree_const[5].Freq = 20;
        static_dtree_const[5].Dad = 5;
        static_dtree_const[6].Freq = 12;
        static_dtree_const[6].Dad = 5;
        static_dtree_const[7].Freq = 28;
        static_dtree_const[7].Dad = 5;
        static_dtree_const[8].Freq = 2;
        static_dtree_const[8].Dad = 5;
        static_dtree_const[9].Freq = 18;
        static_dtree_const[9].Dad = 5;
        static_dtree_const[10].Freq = 10;
        static_dtree_const[10].Dad = 5;
        static_dtree_const[11].Freq = 26;
        static_dtree_const[11].Dad = 5;
        static_dtree_const[12].Freq = 6;
        static_dtree_const[12].Dad = 5;
        static_dtree_const[13].Freq = 22;
        static_dtree_const[13].Dad = 5;
        static_dtree_const[14].Freq = 14;
        static_dtree_const[14].Dad = 5;
        static_dtree_const[15].Freq = 30;
        static_dtree_const[15].Dad = 5;
        static_dtree_const[16].Freq = 1;
        static_dtree_const[16].Dad = 5;
        static_dtree_const[17].Freq = 17;
        static_dtree_const[17].Dad = 5;
        static_dtree_const[18].Freq = 9;
        static_dtree_const[18].Dad = 5;
        static_dtree_const[19].Freq = 25;
        static_dtree_const[19].Dad = 5;
        static_dtree_const[20].Freq = 5;
        static_dtree_const[20].Dad = 5;
        static_dtree_const[21].Freq = 21;
        static_dtree_const[21].Dad = 5;
        static_dtree_const[22].Freq = 13;
        static_dtree_const[22].Dad = 5;
        static_dtree_const[23].Freq = 29;
        static_dtree_const[23].Dad = 5;
        static_dtree_const[24].Freq = 3;
        static_dtree_const[24].Dad = 5;
        static_dtree_const[25].Freq = 19;
        static_dtree_const[25].Dad = 5;
        static_dtree_const[26].Freq = 11;
        static_dtree_const[26].Dad = 5;
        static_dtree_const[27].Freq = 27;
        static_dtree_const[27].Dad = 5;
        static_dtree_const[28].Freq = 7;
        static_dtree_const[28].Dad = 5;
        static_dtree_const[29].Freq = 23;
        static_dtree_const[29].Dad = 5;
        internalInitialize();
    }

    static final String err_MSG(int err) {
        return z_errmsg[2 - err];
    }

    static final byte err_RETURN(TZStreamRec[] strm, int err) {
        String err_MSG_result = err_MSG(err);
        strm[0].msg = err_MSG_result;
        return (byte) (err & 255);
    }

    static final void putShortMSB(internal_state_s[] s, int b) {
        s[0].pending_buf[s[0].pending] = (byte) ((b >>> 8) & 255);
        s[0].pending++;
        s[0].pending_buf[s[0].pending] = (byte) (b & 255);
        s[0].pending++;
    }

    static final void flush_pending(TZStreamRec[] strm) {
        internal_state_s state = (internal_state_s) strm[0].internal;
        int len = state.pending;
        // unsigned comparison of avail_out and pending
        if ((strm[0].avail_out ^ Integer.MIN_VALUE) < (len ^ Integer.MIN_VALUE)) {
            len = strm[0].avail_out;
        }
        if (len != 0) {
            SBBufferUtils.sbMove(state.pending_buf, state.pending_out_index, strm[0].next_out, strm[0].next_out_index, len);
            strm[0].next_out_index += len;
            state.pending_out_index += len;
            strm[0].total_out += len;
            strm[0].avail_out -= len;
            state.pending -= len;
            if (state.pending == 0) {
                state.pending_out_index = 0;
            }
        }
    }

    static final int read_buf(TZStreamRec[] strm, byte[][] buf, int size, int in_buff_index) {
        int len = 0;
        int avail_in = strm[0].avail_in;
        if ((size ^ Integer.MIN_VALUE) >= (avail_in ^ Integer.MIN_VALUE)) {
            size = avail_in;
        }
        if (size != 0) {
            strm[0].avail_in -= size;
            if (((internal_state_s) strm[0].internal).wrap == 1) {
                strm[0].adler = SBZCommonUnit.adler32(strm[0].adler, strm[0].next_in, strm[0].next_in_index, size);
            }
            SBBufferUtils.sbMove(strm[0].next_in, strm[0].next_in_index, buf[0], 0, size);
            strm[0].next_in_index += size;
            strm[0].total_in += size;
            len = size;
        }
        return len;
    }

    static final void update_HASH(internal_state_s[] s, int[] h, byte c) {
        h[0] = ((h[0] << s[0].hash_shift) ^ (c & 255)) & s[0].hash_mask;
    }

    static final void fill_window(internal_state_s[] s) {
        byte[] buf = new byte[0];
        int wsize = s[0].w_size;
        do {
            int more = s[0].window_size - s[0].lookahead - s[0].strstart;
            // slide the window down once strstart reaches wsize + (wsize - MIN_LOOKAHEAD)
            long maxStart = ((s[0].w_size + wsize) & 4294967295L) - (MIN_LOOKAHEAD & 4294967295L);
            if ((s[0].strstart & 4294967295L) >= maxStart) {
                SBBufferUtils.sbMove(s[0].window, wsize, s[0].window, 0, wsize);
                s[0].match_start -= wsize;
                s[0].strstart -= wsize;
                s[0].block_start -= wsize;
                int wsizeUnsigned = wsize ^ Integer.MIN_VALUE;
                int n = s[0].hash_size;
                do {
                    n--;
                    int m = s[0].head[n] & 65535;
                    if (wsizeUnsigned > (m ^ Integer.MIN_VALUE)) {
                        s[0].head[n] = 0;
                    } else {
                        s[0].head[n] = (short) ((m - wsize) & 65535);
                    }
                } while (n != 0);
                int n2 = wsize;
                do {
                    n2--;
                    int m2 = s[0].prev[n2] & 65535;
                    if (wsizeUnsigned > (m2 ^ Integer.MIN_VALUE)) {
                        s[0].prev[n2] = 0;
                    } else {
                        s[0].prev[n2] = (short) ((m2 - wsize) & 65535);
                    }
                } while (n2 != 0);
                more += wsize;
            }
            if (s[0].strm.avail_in == 0) {
                return;
            }
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[more], false, true);
            TZStreamRec[] tmp_strm = new TZStreamRec[1];
            tmp_strm[0] = s[0].strm;
            byte[][] buf_holder = new byte[1][];
            system.fpc_initialize_array_dynarr(buf_holder, 0);
            buf_holder[0] = buf;
            int count = read_buf(tmp_strm, buf_holder, more, s[0].strstart + s[0].lookahead);
            s[0].strm = tmp_strm[0];
            buf = (byte[]) system.fpc_setlength_dynarr_generic(buf_holder[0], new byte[count], false, true);
            SBBufferUtils.sbMove(buf, 0, s[0].window, s[0].strstart + s[0].lookahead, count);
            s[0].lookahead += count;
            if ((s[0].lookahead ^ Integer.MIN_VALUE) >= (3 ^ Integer.MIN_VALUE)) {
                s[0].ins_h = s[0].window[s[0].strstart] & 255;
                int[] hash = {s[0].ins_h};
                update_HASH(s, hash, (byte) (s[0].window[s[0].strstart + 1] & 255));
                s[0].ins_h = hash[0];
            }
        } while ((MIN_LOOKAHEAD ^ Integer.MIN_VALUE) > (s[0].lookahead ^ Integer.MIN_VALUE) && s[0].strm.avail_in != 0);
        byte[][] release_holder = new byte[1][];
        system.fpc_initialize_array_dynarr(release_holder, 0);
        release_holder[0] = buf;
        SBUtils.releaseArray(release_holder);
    }

    static final void set_data_type(internal_state_s[] sS) {
        int str_index = -1;
        do {
            str_index++;
        } while (sS[0].dyn_ltree[str_index].Freq == 0 && str_index < 8);
        if (str_index == 9) {
            str_index = 13;
            do {
                str_index++;
            } while (sS[0].dyn_ltree[str_index].Freq == 0 && str_index < 31);
        }
        if (str_index != 32) {
            sS[0].strm.data_type = Z_BINARY;
        } else {
            sS[0].strm.data_type = Z_ASCII;
        }
    }

    static final boolean smaller(ct_data_s[] tree, int n, int m, byte[] depth) {
        int tm2 = tree[m].Freq;
        int tn2 = tree[n].Freq;
        return tn2 < tm2 || (tn2 == tm2 && (depth[m] & 255) >= (depth[n] & 255));
    }

    static final void pqdownheap(internal_state_s[] s, ct_data_s[] tree, int k) {
        int v = s[0].heap[k];
        for (int j = k << 1; s[0].heap_len >= j; j <<= 1) {
            if (s[0].heap_len > j) {
                int right = j + 1;
                if (smaller(tree, s[0].heap[right], s[0].heap[j], s[0].depth)) {
                    j = right;
                }
            }
            if (smaller(tree, v, s[0].heap[j], s[0].depth)) {
                break;
            }
            s[0].heap[k] = s[0].heap[j];
            k = j;
        }
        s[0].heap[k] = v;
    }

    static final void pqremove(internal_state_s[] s, ct_data_s[] tree, int[] top) {
        top[0] = s[0].heap[1];
        s[0].heap[1] = s[0].heap[s[0].heap_len];
        s[0].heap_len--;
        pqdownheap(s, tree, 1);
    }

    static final void gen_bitlen(internal_state_s[] s, tree_desc_s desc) {
        system.fpc_initialize_array_record(new ct_data_s[0], 0, new ct_data_s());
        system.fpc_initialize_array_record(new ct_data_s[0], 0, new ct_data_s());
        ct_data_s[] tree = desc.dyn_tree;
        int max_code = desc.max_code;
        ct_data_s[] stree = desc.stat_desc.static_tree;
        int[] extra = desc.stat_desc.extra_bits;
        int base = desc.stat_desc.extra_base;
        int max_length = desc.stat_desc.max_length;
        int bits = -1;
        do {
            bits++;
            s[0].bl_count[bits] = 0;
        } while (bits < 15);
        tree[s[0].heap[s[0].heap_max]].Dad = 0;
        int h = s[0].heap_max + 1;
        int overflow = 0;
        for (; h <= 572; h++) {
            int n = s[0].heap[h];
            int len = tree[tree[n].Dad].Dad + 1;
            if (max_length < len) {
                overflow++;
                len = max_length;
            }
            tree[n].Dad = len & 65535;
            if (max_code >= n) {
                s[0].bl_count[len] = (short) (((s[0].bl_count[len] & 65535) + 1) & 65535);
                int xbits;
                if (base > n) {
                    xbits = 0;
                } else {
                    xbits = extra[n - base];
                }
                int f = 65535 & tree[n].Freq;
                s[0].opt_len += (len + xbits) * f;
                if ((stree != null ? stree.length : 0) != 0) {
                    s[0].static_len += f * (xbits + stree[n].Dad);
                }
            }
        }
        if (overflow != 0) {
            do {
                int bits3;
                for (bits3 = max_length - 1; (s[0].bl_count[bits3] & 65535) == 0; bits3--) {
                }
                s[0].bl_count[bits3] = (short) (((s[0].bl_count[bits3] & 65535) - 1) & 65535);
                bits3++;
                s[0].bl_count[bits3] = (short) (((s[0].bl_count[bits3] & 65535) + 2) & 65535);
                s[0].bl_count[max_length] = (short) (((s[0].bl_count[max_length] & 65535) - 1) & 65535);
                overflow -= 2;
            } while (overflow > 0);
            // recompute all bit lengths, scanning in increasing frequency
            if (max_length >= 0) {
                max_length++;
                do {
                    max_length--;
                    int n2 = s[0].bl_count[max_length] & 65535;
                    while (n2 != 0) {
                        h--;
                        int m2 = s[0].heap[h];
                        if (max_code >= m2) {
                            if (tree[m2].Dad != max_length) {
                                s[0].opt_len += (max_length - tree[m2].Dad) * tree[m2].Freq;
                                tree[m2].Dad = max_length & 65535;
                            }
                            n2--;
                        }
                    }
                } while (max_length > 0);
            }
        }
    }

    static final void gen_codes(ct_data_s[] tree, int max_code, short[] bl_count) {
        short[] next_code = new short[16];
        int bits = 0;
        short[] tmp_bl_count = new short[bl_count != null ? bl_count.length : 0];
        int n = -1;
        system.fpc_copy_shallow_array(bl_count, tmp_bl_count, -1, -1);
        int code = 0;
        do {
            int bits2 = bits + 1;
            next_code[bits2] = (short) ((((tmp_bl_count[bits] & 65535) + code) << 1) & 65535);
            code = ((code + (tmp_bl_count[bits] & 65535)) << 1) & 65535;
            bits = bits2;
        } while (bits < 15);
        if (max_code >= 0) {
            do {
                n++;
                int len = tree[n].Dad;
                if (len != 0) {
                    tree[n].Freq = bi_reverse((short) (next_code[len] & 65535), len);
                    next_code[len] = (short) (((next_code[len] & 65535) + 1) & 65535);
                }
            } while (max_code > n);
        }
    }

    static final void build_tree(internal_state_s[] s, tree_desc_s desc) {
        system.fpc_initialize_array_record(new ct_data_s[0], 0, new ct_data_s());
        system.fpc_initialize_array_record(new ct_data_s[0], 0, new ct_data_s());
        ct_data_s[] tree = desc.dyn_tree;
        ct_data_s[] stree = desc.stat_desc.static_tree;
        int elems = desc.stat_desc.elems;
        s[0].heap_len = 0;
        s[0].heap_max = 573;
        int max_code = -1;
        int last = elems - 1;
        if (last >= 0) {
            int n2 = -1;
            do {
                n2++;
                if (tree[n2].Freq == 0) {
                    tree[n2].Dad = 0;
                } else {
                    s[0].heap_len++;
                    s[0].heap[s[0].heap_len] = n2;
                    s[0].depth[n2] = 0;
                    max_code = n2;
                }
            } while (last > n2);
        }
        // force at least two codes of non zero frequency
        while (s[0].heap_len < 2) {
            s[0].heap_len++;
            int node;
            if (max_code - 1 >= 2) {
                s[0].heap[s[0].heap_len] = 0;
                node = 0;
            } else {
                max_code++;
                s[0].heap[s[0].heap_len] = max_code;
                node = max_code;
            }
            tree[node].Freq = 1;
            s[0].depth[node] = 0;
            s[0].opt_len--;
            if ((stree != null ? stree.length : 0) != 0) {
                s[0].static_len -= stree[node].Dad;
            }
        }
        desc.max_code = max_code;
        int n3 = s[0].heap_len >>> 1;
        if (n3 >= 1) {
            n3++;
            do {
                n3--;
                pqdownheap(s, tree, n3);
            } while (n3 > 1);
        }
        do {
            int[] top = {n3};
            pqremove(s, tree, top);
            n3 = top[0];
            int m = s[0].heap[1];
            s[0].heap_max--;
            s[0].heap[s[0].heap_max] = n3;
            s[0].heap_max--;
            s[0].heap[s[0].heap_max] = m;
            tree[elems].Freq = tree[n3].Freq + tree[m].Freq;
            s[0].depth[elems] = (byte) ((max(s[0].depth[n3] & 255, s[0].depth[m] & 255) + 1) & 255);
            int parent = tree[n3].Dad = 65535 & elems;
            tree[m].Dad = parent;
            s[0].heap[1] = elems;
            elems++;
            pqdownheap(s, tree, 1);
        } while (s[0].heap_len >= 2);
        s[0].heap_max--;
        s[0].heap[s[0].heap_max] = s[0].heap[1];
        gen_bitlen(s, desc);
        gen_codes(tree, max_code, s[0].bl_count);
    }

    static final void scan_tree(internal_state_s[] s, ct_data_s[] tree, int[] max_code) {
        int curlen = tree[0].Dad;
        int max_count;
        int min_count;
        if (curlen != 0) {
            max_count = 7;
            min_count = 4;
        } else {
            max_count = 138;
            min_count = 3;
        }
        // guard
        tree[max_code[0] + 1].Dad = 65535;
        int m = max_code[0];
        if (m >= 0) {
            int n = -1;
            int prevlen = -1;
            int count = 0;
            while (true) {
                int n2 = n + 1;
                n += 2;
                int nextlen = tree[n].Dad;
                if (max_count <= ++count || nextlen != curlen) {
                    if (min_count <= count) {
                        if (curlen == 0) {
                            if (count > 10) {
                                s[0].bl_tree[18].Freq++;
                            } else {
                                s[0].bl_tree[17].Freq++;
                            }
                        } else {
                            if (prevlen != curlen) {
                                s[0].bl_tree[curlen].Freq++;
                            }
                            s[0].bl_tree[16].Freq++;
                        }
                    } else {
                        s[0].bl_tree[curlen].Freq += count;
                    }
                    if (nextlen != 0) {
                        if (nextlen != curlen) {
                            prevlen = curlen;
                            max_count = 7;
                            min_count = 4;
                        } else {
                            max_count = 6;
                            prevlen = curlen;
                            min_count = 3;
                        }
                    } else {
                        prevlen = curlen;
                        max_count = 138;
                        min_count = 3;
                    }
                    count = 0;
                }
                if (m <= n2) {
                    return;
                }
                curlen = nextlen;
                n = n2;
            }
        }
    }

    static final int build_bl_tree(internal_state_s[] s) {
        int[] l_max_code = {s[0].l_desc.max_code};
        scan_tree(s, s[0].dyn_ltree, l_max_code);
        s[0].l_desc.max_code = l_max_code[0];
        int[] d_max_code = {s[0].d_desc.max_code};
        scan_tree(s, s[0].dyn_dtree, d_max_code);
        s[0].d_desc.max_code = d_max_code[0];
        build_tree(s, s[0].bl_desc);
        int count = 19;
        int max_blindex;
        while (true) {
            max_blindex = count - 1;
            if (s[0].bl_tree[bl_order[max_blindex]].Dad != 0 || max_blindex <= 3) {
                break;
            }
            count = max_blindex;
        }
        s[0].opt_len = s[0].opt_len + count * 3 + 14;
        return max_blindex;
    }

    static final void put_short(internal_state_s[] s, short w) {
        s[0].pending_buf[s[0].pending] = (byte) (w & 255);
        s[0].pending++;
        s[0].pending_buf[s[0].pending] = (byte) (((65535 & w) >>> 8) & 255);
        s[0].pending++;
    }

    static final void send_bits(internal_state_s[] s, int value, int length) {
        if (16 - length >= s[0].bi_valid) {
            s[0].bi_buf = (short) (((value << s[0].bi_valid) | (s[0].bi_buf & 65535)) & 65535);
            s[0].bi_valid += length;
            return;
        }
        s[0].bi_buf = (short) (((value << s[0].bi_valid) | (s[0].bi_buf & 65535)) & 65535);
        s[0].pending_buf[s[0].pending] = (byte) (s[0].bi_buf & 255);
        s[0].pending++;
        s[0].pending_buf[s[0].pending] = (byte) (((s[0].bi_buf & 65535) >>> 8) & 255);
        s[0].pending++;
        s[0].bi_buf = (short) (((65535 & value) >>> (16 - s[0].bi_valid)) & 65535);
        s[0].bi_valid = s[0].bi_valid + length - 16;
    }

    static final void bi_windup(internal_state_s[] s) {
        if (s[0].bi_valid <= 8) {
            if (s[0].bi_valid > 0) {
                s[0].pending_buf[s[0].pending] = (byte) (s[0].bi_buf & 255);
                s[0].pending++;
            }
        } else {
            put_short(s, (short) (s[0].bi_buf & 65535));
        }
        s[0].bi_buf = 0;
        s[0].bi_valid = 0;
    }

    static final void copy_block(internal_state_s[] s, byte[][] buf, int[] len2, int header) {
        bi_windup(s);
        s[0].last_eob_len = 8;
        if (header != 0) {
            put_short(s, (short) (len2[0] & 65535));
            put_short(s, (short) ((~len2[0]) & 65535));
        }
        int buffer_index = 0;
        while (true) {
            int len = len2[0];
            if (len == 0) {
                return;
            }
            len--;
            len2[0] = len;
            s[0].pending_buf[s[0].pending] = (byte) (buf[0][buffer_index] & 255);
            s[0].pending++;
            buffer_index++;
        }
    }

    static final void _tr_stored_block(internal_state_s[] s, byte[] buf, int stored_len, int eof) {
        send_bits(s, (STORED_BLOCK << 1) + eof, 3);
        copy_block(s, new byte[][]{buf}, new int[]{stored_len}, 1);
    }

    static final void send_code(internal_state_s[] s, int c, ct_data_s[] tree) {
        send_bits(s, tree[c].Freq, tree[c].Dad);
    }

    static final byte d_code(int dist) {
        return (byte) (((dist ^ Integer.MIN_VALUE) >= (256 ^ Integer.MIN_VALUE) ? _dist_code[(dist >>> 7) + 256] : _dist_code[dist]) & 255);
    }

    static final void compress_block(internal_state_s[] s, ct_data_s[] ltree, ct_data_s[] dtree) {
        ct_data_s[] dtree_copy = new ct_data_s[dtree != null ? dtree.length : 0];
        system.fpc_initialize_array_record(dtree_copy, 0, new ct_data_s());
        system.fpc_copy_jrecord_array(dtree, dtree_copy, -1, -1);
        if (s[0].last_lit != 0) {
            int lx = 0;
            do {
                int dist = SBBufferUtils.getWordFromByteArrayLE(s[0].pending_buf, (lx << 1) + s[0].d_buf) & 65535;
                int lc = s[0].pending_buf[s[0].l_buf + lx] & 255;
                lx++;
                if (dist != 0) {
                    int code = _length_code[lc] & 255;
                    send_code(s, code + END_BLOCK + 1, ltree);
                    int extra = extra_lbits[code];
                    if (extra != 0) {
                        send_bits(s, lc - base_length[code], extra);
                    }
                    dist--;
                    int code2 = d_code(dist) & 255;
                    send_code(s, code2, dtree_copy);
                    int extra2 = extra_dbits[code2];
                    if (extra2 != 0) {
                        send_bits(s, dist - base_dist[code2], extra2);
                    }
                } else {
                    send_code(s, lc, ltree);
                }
            } while ((s[0].last_lit ^ Integer.MIN_VALUE) > (lx ^ Integer.MIN_VALUE));
        }
        send_code(s, END_BLOCK, ltree);
        s[0].last_eob_len = ltree[END_BLOCK].Dad;
    }

    static final void send_tree(internal_state_s[] s, ct_data_s[] tree, int max_code) {
        int curlen = tree[0].Dad;
        int max_count;
        int min_count;
        if (curlen != 0) {
            max_count = 7;
            min_count = 4;
        } else {
            max_count = 138;
            min_count = 3;
        }
        if (max_code >= 0) {
            int n = -1;
            int prevlen = -1;
            int count = 0;
            while (true) {
                int n2 = n + 1;
                int nextlen = tree[n + 2].Dad;
                int count3 = count + 1;
                if (max_count <= count3 || nextlen != curlen) {
                    if (min_count > count3) {
                        do {
                            send_code(s, curlen, s[0].bl_tree);
                        } while (--count3 != 0);
                    } else if (curlen == 0) {
                        if (count3 > 10) {
                            send_code(s, 18, s[0].bl_tree);
                            count -= 10;
                            send_bits(s, count, 7);
                        } else {
                            send_code(s, 17, s[0].bl_tree);
                            count -= 2;
                            send_bits(s, count, 3);
                        }
                    } else {
                        if (prevlen == curlen) {
                            count = count3;
                        } else {
                            send_code(s, curlen, s[0].bl_tree);
                        }
                        send_code(s, 16, s[0].bl_tree);
                        send_bits(s, count - 3, 2);
                    }
                    if (nextlen != 0) {
                        if (nextlen != curlen) {
                            prevlen = curlen;
                            max_count = 7;
                            min_count = 4;
                        } else {
                            max_count = 6;
                            prevlen = curlen;
                            min_count = 3;
                        }
                    } else {
                        prevlen = curlen;
                        max_count = 138;
                        min_count = 3;
                    }
                    count = 0;
                } else {
                    count = count3;
                }
                if (max_code <= n2) {
                    return;
                }
                curlen = nextlen;
                n = n2;
            }
        }
    }

    static final void send_all_trees(internal_state_s[] s, int lcodes, int dcodes, int blcodes) {
        send_bits(s, lcodes - 257, 5);
        send_bits(s, dcodes - 1, 5);
        send_bits(s, blcodes - 4, 4);
        int rank = blcodes - 1;
        if (rank >= 0) {
            int rank2 = -1;
            do {
                rank2++;
                send_bits(s, s[0].bl_tree[bl_order[rank2]].Dad, 3);
            } while (rank > rank2);
        }
        send_tree(s, s[0].dyn_ltree, lcodes - 1);
        send_tree(s, s[0].dyn_dtree, dcodes - 1);
    }

    static final void init_block(internal_state_s[] s) {
        int i = -1;
        int i2 = -1;
        do {
            i2++;
            s[0].dyn_ltree[i2].Freq = 0;
        } while (i2 < 285);
        int i3 = -1;
        do {
            i3++;
            s[0].dyn_dtree[i3].Freq = 0;
        } while (i3 < 29);
        do {
            i++;
            s[0].bl_tree[i].Freq = 0;
        } while (i < 18);
        s[0].dyn_ltree[END_BLOCK].Freq = 1;
        s[0].opt_len = 0;
        s[0].static_len = 0;
        s[0].last_lit = 0;
        s[0].matches = 0;
    }

    static final void _tr_flush_block(internal_state_s[] s, byte[][] buf, int stored_len, int eof) {
        int opt_lenb;
        int static_lenb;
        int max_blindex;
        if (s[0].level <= 0) {
            opt_lenb = stored_len + 5;
            static_lenb = opt_lenb;
            max_blindex = 0;
        } else {
            if ((stored_len ^ Integer.MIN_VALUE) > Integer.MIN_VALUE && s[0].strm.data_type == 2) {
                set_data_type(s);
            }
            build_tree(s, s[0].l_desc);
            build_tree(s, s[0].d_desc);
            max_blindex = build_bl_tree(s);
            int opt = (s[0].opt_len + 10) >>> 3;
            static_lenb = (s[0].static_len + 10) >>> 3;
            opt_lenb = (opt ^ Integer.MIN_VALUE) >= (static_lenb ^ Integer.MIN_VALUE) ? static_lenb : opt;
        }
        byte[] stored = buf[0];
        if ((stored_len + 4 ^ Integer.MIN_VALUE) <= (opt_lenb ^ Integer.MIN_VALUE) && (stored != null ? stored.length : 0) != 0) {
            _tr_stored_block(s, buf[0], stored_len, eof);
        } else if (opt_lenb != static_lenb) {
            send_bits(s, (DYN_TREES << 1) + eof, 3);
            send_all_trees(s, s[0].l_desc.max_code + 1, s[0].d_desc.max_code + 1, max_blindex + 1);
            compress_block(s, s[0].dyn_ltree, s[0].dyn_dtree);
        } else {
            send_bits(s, (STATIC_TREES << 1) + eof, 3);
            compress_block(s, static_ltree, static_dtree);
        }
        init_block(s);
        if (eof != 0) {
            bi_windup(s);
        }
    }

    static final void flush_BLOCK_ONLY(internal_state_s[] s, byte eof) {
        int eof_flag = eof & 255;
        byte[] buf = new byte[0];
        byte[] stored;
        if (s[0].block_start < 0) {
            stored = new byte[0];
        } else {
            stored = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[s[0].strstart - s[0].block_start], false, true);
            SBBufferUtils.sbMove(s[0].window, s[0].block_start, stored, 0, s[0].strstart - s[0].block_start);
        }
        byte[][] stored_holder = new byte[1][];
        system.fpc_initialize_array_dynarr(stored_holder, 0);
        stored_holder[0] = stored;
        _tr_flush_block(s, stored_holder, s[0].strstart - s[0].block_start, eof_flag);
        s[0].block_start = s[0].strstart;
        TZStreamRec[] tmp_strm = new TZStreamRec[1];
        tmp_strm[0] = s[0].strm;
        flush_pending(tmp_strm);
        s[0].strm = tmp_strm[0];
    }

    static final byte flush_BLOCK(internal_state_s[] s, byte eof_byte, TSBBoolean eof) {
        int eof_flag = eof_byte & 255;
        int flush_BLOCK_result = 0;
        flush_BLOCK_ONLY(s, (byte) eof_flag);
        if (s[0].strm.avail_out != 0) {
            TSBBoolean.assign(false).fpcDeepCopy(eof);
        } else {
            if (eof_flag != 0) {
                flush_BLOCK_result = 2;
            }
            TSBBoolean.assign(true).fpcDeepCopy(eof);
        }
        return (byte) flush_BLOCK_result;
    }

    static final byte deflate_stored(internal_state_s[] s, int[] flush) {
        TSBBoolean done = new TSBBoolean();
        int result = 0;
        TSBBoolean.assign(false).fpcDeepCopy(done);
        long buf_limit = (s[0].pending_buf_size & 4294967295L) - 5L;
        int max_block_size = 65535;
        if ((65535 & 4294967295L) > buf_limit) {
            max_block_size = s[0].pending_buf_size - 5;
        }
        while (true) {
            int block_result;
            flushed:
            {
                if ((s[0].lookahead ^ Integer.MIN_VALUE) <= (1 ^ Integer.MIN_VALUE)) {
                    fill_window(s);
                    if (s[0].lookahead == 0 && flush[0] == 0) {
                        break;
                    }
                    if (s[0].lookahead == 0) {
                        block_result = flush_BLOCK(s, (byte) (flush[0] != 4 ? 0 : 1), done) & 255;
                        if (!TSBBoolean.assign(done)) {
                            result = flush[0] != 4 ? 1 : 3;
                            break;
                        }
                        break flushed;
                    }
                }
                s[0].strstart += s[0].lookahead;
                s[0].lookahead = 0;
                int max_start = s[0].block_start + max_block_size;
                int strstart = s[0].strstart;
                if (strstart == 0 || (strstart ^ Integer.MIN_VALUE) >= (max_start ^ Integer.MIN_VALUE)) {
                    s[0].lookahead = s[0].strstart - max_start;
                    s[0].strstart = max_start;
                    block_result = flush_BLOCK(s, (byte) 0, done) & 255;
                    if (TSBBoolean.assign(done)) {
                        break flushed;
                    }
                }
                if ((s[0].strstart & 4294967295L) - (s[0].block_start & 4294967295L) < (s[0].w_size & 4294967295L) - (MIN_LOOKAHEAD & 4294967295L)) {
                    continue;
                }
                block_result = flush_BLOCK(s, (byte) 0, done) & 255;
                if (!TSBBoolean.assign(done)) {
                    continue;
                }
            }
            result = block_result;
            break;
        }
        return (byte) result;
    }

    static final void bi_flush(internal_state_s[] s) {
        if (s[0].bi_valid == 16) {
            put_short(s, (short) (s[0].bi_buf & 65535));
            s[0].bi_buf = 0;
            s[0].bi_valid = 0;
        } else if (s[0].bi_valid >= 8) {
            s[0].pending_buf[s[0].pending] = (byte) (s[0].bi_buf & 255);
            s[0].pending++;
            s[0].bi_buf = (short) ((((65535 & s[0].bi_buf) >>> 8)) & 65535);
            s[0].bi_valid -= 8;
        }
    }

    static final void _tr_align(internal_state_s[] s) {
        send_bits(s, (STATIC_TREES << 1), 3);
        send_code(s, END_BLOCK, static_ltree);
        bi_flush(s);
        if ((s[0].last_eob_len + 11) - s[0].bi_valid < 9) {
            send_bits(s, (STATIC_TREES << 1), 3);
            send_code(s, END_BLOCK, static_ltree);
            bi_flush(s);
        }
        s[0].last_eob_len = 7;
    }

    static final void clear_HASH(internal_state_s[] s) {
        s[0].head[s[0].hash_size - 1] = 0;
        int last = s[0].hash_size - 2;
        if (last >= 0) {
            int n = -1;
            do {
                n++;
                s[0].head[n] = 0;
            } while (last > n);
        }
    }

    public static final int deflate(TZStreamRec[] strm, int flush) {
        int deflate_result = 0;
        TZStreamRec rec = strm[0];
        if (rec == null || rec.internal == null || flush > 4 || flush < 0) {
            return -2;
        }
        internal_state_s s = (internal_state_s) strm[0].internal;
        byte[] next_out = strm[0].next_out;
        byte[] next_in = strm[0].next_in;
        if ((next_out != null ? next_out.length : 0) == 0
                || ((next_in != null ? next_in.length : 0) == 0 && strm[0].avail_in != 0)
                || (s.status == 666 && flush != 4)) {
            return err_RETURN(strm, -2) & 255;
        }
        if (strm[0].avail_out == 0) {
            return err_RETURN(strm, -5) & 255;
        }
        s.strm = strm[0];
        int old_flush = s.last_flush;
        s.last_flush = flush;
        if (s.status == 42) {
            // zlib stream header
            int header = (int) ((((s.w_bits & 4294967295L) - 8L << 4) + 8L) << 8);
            int level_flags = s.strategy < 2 && s.level >= 2 ? (s.level >= 6 ? (s.level != 6 ? 3 : 2) : 1) : 0;
            header = level_flags << 6 | header;
            if (s.strstart != 0) {
                header |= 32;
            }
            int header2 = header + (31 - (int) ((header & 4294967295L) % 31L));
            s.status = 113;
            putShortMSB(new internal_state_s[]{s}, header2);
            if (s.strstart != 0) {
                putShortMSB(new internal_state_s[]{s}, strm[0].adler >>> 16);
                putShortMSB(new internal_state_s[]{s}, strm[0].adler & 65535);
            }
            strm[0].adler = SBZCommonUnit.adler32(0, null, 0);
        }
        if (s.pending != 0) {
            flush_pending(strm);
            if (strm[0].avail_out == 0) {
                s.last_flush = -1;
                return 0;
            }
        } else if (strm[0].avail_in == 0 && flush <= old_flush && flush != 4) {
            return err_RETURN(strm, -5) & 255;
        }
        if (s.status == 666 && strm[0].avail_in != 0) {
            return err_RETURN(strm, -5) & 255;
        }
        int bstate;
        if (strm[0].avail_in == 0 && s.lookahead == 0 && (flush == 0 || s.status == 666)) {
            bstate = 0;
        } else {
            compress_func func = configuration_table[s.level].func;
            int[] tmp_flush = {flush};
            bstate = func.invoke(new internal_state_s[]{s}, tmp_flush) & 255;
            flush = tmp_flush[0];
            if (bstate == 2 || bstate == 3) {
                s.status = 666;
            }
            if (bstate == 0 || bstate == 2) {
                if (strm[0].avail_out == 0) {
                    s.last_flush = -1;
                }
                return 0;
            }
        }
        if (bstate == 1) {
            if (flush != 1) {
                _tr_stored_block(new internal_state_s[]{s}, null, 0, 0);
                if (flush == 3) {
                    clear_HASH(new internal_state_s[]{s});
                }
            } else {
                _tr_align(new internal_state_s[]{s});
                s.pending_buf_size = 0;
                s.match_start = 0;
                s.lookahead = 0;
            }
            flush_pending(strm);
            if (strm[0].avail_out == 0) {
                s.last_flush = -1;
                return 0;
            }
        }
        if (flush == 4) {
            if (s.wrap > 0) {
                putShortMSB(new internal_state_s[]{s}, strm[0].adler >>> 16);
                putShortMSB(new internal_state_s[]{s}, strm[0].adler & 65535);
                flush_pending(strm);
                s.wrap = 0;
                if (s.pending != 0) {
                    return 0;
                }
            }
            deflate_result = 1;
        }
        return deflate_result;
    }

    static final byte[] zalloc(TZStreamRec[] strm, int items, int size) {
        return (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[items * size], false, true);
    }

    public static final int deflateEnd(TZStreamRec[] strm) {
        int deflateEnd_result = 0;
        TZStreamRec rec = strm[0];
        if (rec != null && rec.internal != null) {
            internal_state_s s = (internal_state_s) strm[0].internal;
            int status = s.status;
            if (status == 42 || status == 113 || status == 666 || status == 69 || status == 73 || status == 91
                    || status == 103) {
                byte[][] pending_buf = new byte[1][];
                system.fpc_initialize_array_dynarr(pending_buf, 0);
                pending_buf[0] = s.pending_buf;
                SBUtils.releaseArray(pending_buf);
                s.pending_buf = pending_buf[0];
                short[][] head = new short[1][];
                system.fpc_initialize_array_dynarr(head, 0);
                head[0] = s.head;
                SBUtils.releaseArray(head);
                s.head = head[0];
                short[][] prev = new short[1][];
                system.fpc_initialize_array_dynarr(prev, 0);
                prev[0] = s.prev;
                SBUtils.releaseArray(prev);
                s.prev = prev[0];
                byte[][] window = new byte[1][];
                system.fpc_initialize_array_dynarr(window, 0);
                window[0] = s.window;
                SBUtils.releaseArray(window);
                s.window = window[0];
                TObject internal = strm[0].internal;
                strm[0].internal = null;
                Object[] internal_holder = {internal};
                SBUtils.freeAndNil(internal_holder);
                strm[0].internal = null;
                if (status != 113) {
                    return deflateEnd_result;
                }
                return -3;
            }
        }
        return -2;
    }

    static final void _tr_init(internal_state_s[] s) {
        tr_static_init();
        s[0].l_desc.dyn_tree = s[0].dyn_ltree;
        static_l_desc.fpcDeepCopy(s[0].l_desc.stat_desc);
        s[0].d_desc.dyn_tree = s[0].dyn_dtree;
        static_d_desc.fpcDeepCopy(s[0].d_desc.stat_desc);
        s[0].bl_desc.dyn_tree = s[0].bl_tree;
        static_bl_desc.fpcDeepCopy(s[0].bl_desc.stat_desc);
        s[0].bi_buf = 0;
        s[0].bi_valid = 0;
        s[0].last_eob_len = 8;
        init_block(s);
    }

    static final void lm_init(internal_state_s[] s) {
        s[0].window_size = s[0].w_size << 1;
        clear_HASH(s);
        s[0].max_lazy_match = configuration_table[s[0].level].max_lazy & 65535;
        s[0].good_match = configuration_table[s[0].level].good_length & 65535;
        s[0].nice_match = configuration_table[s[0].level].nice_length & 65535;
        s[0].max_chain_length = configuration_table[s[0].level].max_chain & 65535;
        s[0].strstart = 0;
        s[0].block_start = 0;
        s[0].lookahead = 0;
        s[0].match_length = 2;
        s[0].prev_length = 2;
        s[0].match_available = 0;
        s[0].ins_h = 0;
    }

    public static final int deflateReset(TZStreamRec[] strm) {
        int deflateReset_result = 0;
        TZStreamRec rec = strm[0];
        if (rec != null && rec.internal != null) {
            strm[0].total_in = 0;
            strm[0].total_out = 0;
            strm[0].msg = "";
            strm[0].data_type = Z_UNKNOWN;
            internal_state_s s = (internal_state_s) strm[0].internal;
            s.pending = 0;
            s.pending_out = s.pending_buf;
            if (s.wrap < 0) {
                s.wrap = 0;
            }
            if (s.wrap == 0) {
                s.status = 113;
            } else {
                s.status = 42;
            }
            strm[0].adler = SBZCommonUnit.adler32(0, null, 0);
            s.last_flush = 0;
            _tr_init(new internal_state_s[]{s});
            lm_init(new internal_state_s[]{s});
        } else {
            deflateReset_result = -2;
        }
        return deflateReset_result;
    }

    public static final int deflateInit2_(TZStreamRec[] strm, int level, int method, int windowBits, int memLevel, int strategy, byte[] version) {
        int deflateInit2__result;
        byte[] ver = SBZCommonUnit.zlibVersion();
        if ((version != null ? version.length : 0) != 0 && (ver[0] & 255) == (version[0] & 255)) {
            TZStreamRec rec = strm[0];
            deflateInit2__result = -2;
            if (rec != null) {
                rec.msg = "";
                if (level == -1) {
                    level = 6;
                }
                int wrap;
                if (windowBits >= 0) {
                    wrap = 1;
                } else {
                    windowBits = -windowBits;
                    wrap = 0;
                }
                if (memLevel >= 1 && memLevel <= 9 && method == 8 && windowBits >= 8 && windowBits <= 15 && level >= 0 && level <= 9
                        && strategy >= 0 && strategy <= 4) {
                    int w_bits = windowBits == 8 ? 9 : windowBits;
                    internal_state_s s = new internal_state_s();
                    strm[0].internal = s;
                    s.strm = strm[0];
                    s.wrap = wrap;
                    s.w_bits = w_bits;
                    s.w_size = 1 << s.w_bits;
                    s.w_mask = s.w_size - 1;
                    s.hash_bits = memLevel + 7;
                    s.hash_size = 1 << s.hash_bits;
                    s.hash_mask = s.hash_size - 1;
                    s.hash_shift = (int) ((((s.hash_bits + 3) & 4294967295L) - 1L) / 3L);
                    s.window = (byte[]) system.fpc_setlength_dynarr_generic(s.window, new byte[s.w_size << 1], false, true);
                    s.prev = (short[]) system.fpc_setlength_dynarr_generic(s.prev, new short[s.w_size], false, true);
                    s.head = (short[]) system.fpc_setlength_dynarr_generic(s.head, new short[s.hash_size], false, true);
                    s.lit_bufsize = 1 << (memLevel + 6);
                    s.pending_buf = SBBufferUtils.newByteArray((s.lit_bufsize << 2) + 2);
                    s.pending_buf_size = s.lit_bufsize << 2;
                    if ((s.window != null ? s.window.length : 0) != 0 && (s.prev != null ? s.prev.length : 0) != 0
                            && (s.head != null ? s.head.length : 0) != 0 && (s.pending_buf != null ? s.pending_buf.length : 0) != 0) {
                        s.d_buf = (s.lit_bufsize >>> 1) << 1;
                        s.l_buf = s.lit_bufsize * 3;
                        s.level = level;
                        s.strategy = strategy;
                        s.method = (byte) (method & 255);
                        deflateInit2__result = deflateReset(strm);
                        return deflateInit2__result;
                    }
                    deflateInit2__result = -4;
                    strm[0].msg = err_MSG(-4);
                    deflateEnd(strm);
                }
            }
        } else {
            deflateInit2__result = -6;
        }
        return deflateInit2__result;
    }

    public static final int deflateInit_(TZStreamRec[] strm, int level, byte[] version) {
        return deflateInit2_(new TZStreamRec[]{strm[0]}, level, 8, 15, 8, 0, version);
    }

    public static final void compressBuf(byte[] in_buff, int in_size, byte[][] out_buff, int[] out_size) throws Exception {
        out_buff[0] = null;
        out_size[0] = 0;                                   //only matters in case of an exception
        TZStreamRec strm = new TZStreamRec();
        out_size[0] = (in_size / 10 + in_size + 267) & -256;
        out_buff[0] = (byte[]) system.fpc_setlength_dynarr_generic(out_buff[0], new byte[out_size[0]], false, true);
        try {

            strm.next_in = in_buff;
            strm.avail_in = in_size;
            strm.next_out = out_buff[0];
            strm.avail_out = out_size[0];
            strm.next_in_index = 0;
            strm.next_out_index = 0;

            TZStreamRec[] tmp_strm = new TZStreamRec[1];
            tmp_strm[0] = strm;
            int init_result = deflateInit_(tmp_strm, Z_DEFAULT_COMPRESSION, SBZCommonUnit.zlibVersion());
            strm = tmp_strm[0];

            SBZCommonUnit.cCheck(init_result);

            try {

                while (true) {

                    TZStreamRec[] tmp_strm2 = new TZStreamRec[1];
                    tmp_strm2[0] = strm;

                    int deflate_result = deflate(tmp_strm2, 4);

                    strm = tmp_strm2[0];

                    if (SBZCommonUnit.cCheck(deflate_result) == 1)
                        break;

                    out_size[0] = out_size[0] + 256;
                    out_buff[0] = (byte[]) system.fpc_setlength_dynarr_generic(out_buff[0], new byte[out_size[0]], false, true);
                    strm.next_out = out_buff[0];
                    strm.avail_out = 256;

                }

            }

            finally {

                TZStreamRec[] tmp_strm22 = new TZStreamRec[1];
                tmp_strm22[0] = strm;

                int result_en = deflateEnd(tmp_strm22);

                strm = tmp_strm22[0];

                SBZCommonUnit.cCheck(result_en);
            }

            out_buff[0] = (byte[]) system.fpc_setlength_dynarr_generic(out_buff[0], new byte[strm.total_out], false, true);
            out_size[0] = strm.total_out;
        } catch (Throwable th) {
            //release resources in case of an exception
            out_buff[0] = new byte[0];
            throw th;
        }
    }

    static final void insert_STRING(internal_state_s[] s, int[] str, int[] match_head) {
        s[0].ins_h = ((s[0].ins_h << s[0].hash_shift) ^ (s[0].window[str[0] + 2] & 255)) & s[0].hash_mask;
        short head_s_ins_h_minus_1 = s[0].head[s[0].ins_h];
        int head_s_ins_h_minus_1_int = head_s_ins_h_minus_1 & 65535;
        match_head[0] = head_s_ins_h_minus_1_int;

        s[0].prev[str[0] & s[0].w_mask] = (short) (head_s_ins_h_minus_1_int & 65535);
        int tmp_str = str[0] & 65535;

        s[0].head[s[0].ins_h] = (short) tmp_str;
    }

    static final int longest_match(internal_state_s[] s, int[] cur_match) {
        int chain_length = s[0].max_chain_length;
        int scan = s[0].strstart;
        int best_len = s[0].prev_length; // best match length so far
        int nice_match = s[0].nice_match;
        int max_dist = s[0].w_size - MIN_LOOKAHEAD;
        int limit;
        if ((s[0].strstart ^ Integer.MIN_VALUE) <= (max_dist ^ Integer.MIN_VALUE)) {
            limit = 0;
        } else {
            limit = s[0].strstart - max_dist;
        }
        int match = cur_match[0];
        short[] prev = s[0].prev;
        int w_mask = s[0].w_mask;
        int start = s[0].strstart;
        int strend = start + 258; //MAX_MATCH
        byte[] window = s[0].window;
        int scan_end_pos = scan + best_len;
        int scan_end1 = window[scan_end_pos - 1] & 255;
        int scan_end = window[scan_end_pos] & 255;

        //    Do not waste too much time if we already have a good match:
        if ((s[0].good_match ^ Integer.MIN_VALUE) <= (s[0].prev_length ^ Integer.MIN_VALUE)) {
            chain_length >>>= 2;
        }

        //Do not look for matches beyond the end of the input.
        if ((nice_match ^ Integer.MIN_VALUE) > (s[0].lookahead ^ Integer.MIN_VALUE)) {
            nice_match = s[0].lookahead;
        }

        do {
            int match_end = match + best_len;
            if (scan_end == (window[match_end] & 255)) {
                match_end--;
                if ((window[match_end] & 255) == scan_end1 && (window[scan] & 255) == (window[match] & 255)
                        && (window[scan + 1] & 255) == (window[match + 1] & 255)) {
                    scan += 2;
                    int match_pos = match + 2;
                    int mismatch;
                    // compare up to 8 bytes per step until a mismatch or strend
                    do {
                        int steps = 0;
                        while (true) {
                            steps = (steps + 1) & 255;
                            scan++;
                            match_pos++;
                            if ((window[match_pos] & 255) != (window[scan] & 255)) {
                                mismatch = 1;
                                break;
                            }
                            if (steps >= 8) {
                                mismatch = 0;
                                break;
                            }
                        }
                    } while (mismatch == 0 && strend > scan && strend > scan && mismatch == 0);
                    int len = 258 - (strend - scan);
                    if (best_len < len) {
                        s[0].match_start = match;
                        if (nice_match <= len) {
                            best_len = len;
                            break;
                        }
                        int end_pos = start + len;
                        scan_end1 = window[end_pos - 1] & 255;
                        scan_end = window[end_pos] & 255;
                        best_len = len;
                    }
                    match = prev[match & w_mask] & 65535;
                    if ((limit ^ Integer.MIN_VALUE) < (match ^ Integer.MIN_VALUE)) {
                        chain_length--;
                        scan = start;
                        continue;
                    }
                    break;
                }
            }
            match = prev[match & w_mask] & 65535;
            if ((limit ^ Integer.MIN_VALUE) >= (match ^ Integer.MIN_VALUE)) {
                break;
            }
            chain_length--;
        } while (chain_length != 0);

        cur_match[0] = match;

        return (best_len ^ Integer.MIN_VALUE) > (s[0].lookahead ^ Integer.MIN_VALUE) ? s[0].lookahead : best_len;
    }

    static final void _tr_tally_dist(internal_state_s[] s, int dist_in, int len_in, int[] flush) {
        int lc = len_in & 255;
        int dist = dist_in & 65535;

        SBBufferUtils.writeWordToByteArrayLE((short) dist, s[0].pending_buf, s[0].d_buf + (s[0].last_lit << 1));

        s[0].pending_buf[s[0].l_buf + s[0].last_lit] = (byte) lc;

        s[0].last_lit++;

        s[0].dyn_ltree[(_length_code[lc] & 255) + END_BLOCK + 1].Freq++;
        s[0].dyn_dtree[d_code((dist - 1) & 65535) & 255].Freq++;

        if ((s[0].last_lit & 4294967295L) == ((s[0].lit_bufsize & 4294967295L) - 1)) {
            flush[0] = 1;
        } else {
            flush[0] = 0;
        }
    }

    static final void _tr_tally_lit(internal_state_s[] s, byte c, int[] flush) {
        int cc = c & 255;

        SBBufferUtils.writeWordToByteArrayLE((short) 0, s[0].pending_buf, s[0].d_buf + (s[0].last_lit << 1));

        s[0].pending_buf[s[0].l_buf + s[0].last_lit] = (byte) cc;

        s[0].last_lit++;

        s[0].dyn_ltree[cc].Freq++;

        if ((s[0].last_lit & 4294967295L) == ((s[0].lit_bufsize & 4294967295L) - 1)) {
            flush[0] = 1;
        } else {
            flush[0] = 0;
        }
    }

    static final byte deflate_fast(internal_state_s[] s, int[] flush) {
        TSBBoolean blockDone = new TSBBoolean();
        int deflate_fast_result = 0;
        TSBBoolean.assign(false).fpcDeepCopy(blockDone);
        int hash_head = 0;
        int bflush = 0;

        while (true) {

            //Make sure that we always have enough lookahead, except
            // at the end of the input file.
            if ((s[0].lookahead ^ Integer.MIN_VALUE) < (MIN_LOOKAHEAD ^ Integer.MIN_VALUE)) {

                fill_window(s);

                if (((s[0].lookahead ^ Integer.MIN_VALUE) < (MIN_LOOKAHEAD ^ Integer.MIN_VALUE)) && flush[0] == 0) {
                    break;
                }

                if (s[0].lookahead == 0) {
                    int block_result = flush_BLOCK(s, (byte) (flush[0] != 4 ? 0 : 1), blockDone) & 255;
                    deflate_fast_result = !TSBBoolean.assign(blockDone) ? (flush[0] != 4 ? 1 : 3) : block_result;
                    break;
                }
            }

            //Insert the string window(strstart .. strstart+2) in the
            // dictionary, and set hash_head to the head of the hash chain:
            if ((s[0].lookahead ^ Integer.MIN_VALUE) >= (MIN_MATCH ^ Integer.MIN_VALUE)) {
                int[] tmp_strstart = {s[0].strstart};
                int[] tmp_hash_head = {hash_head};
                insert_STRING(s, tmp_strstart, tmp_hash_head);
                s[0].strstart = tmp_strstart[0];
                hash_head = tmp_hash_head[0];
            }

            //Find the longest match, discarding those <= prev_length.
            if (hash_head != 0) {
                long head_pos = hash_head & 4294967295L;
                if ((s[0].strstart & 4294967295L) - head_pos <= (s[0].w_size & 4294967295L) - (MIN_LOOKAHEAD & 4294967295L)) {
                    int strategy = s[0].strategy;
                    if (strategy == 2 || strategy == 3) {
                        if (s[0].strategy == 3 && (s[0].strstart & 4294967295L) - head_pos == 1L) {
                            int[] tmp_hash_head = {hash_head};
                            int match_length = longest_match(s, tmp_hash_head);
                            hash_head = tmp_hash_head[0];
                            s[0].match_length = match_length;
                        }
                    } else {
                        int[] tmp_hash_head = {hash_head};
                        int match_length = longest_match(s, tmp_hash_head);
                        hash_head = tmp_hash_head[0];
                        s[0].match_length = match_length;
                    }
                }
            }

            if ((s[0].match_length ^ Integer.MIN_VALUE) < (MIN_MATCH ^ Integer.MIN_VALUE)) {
                //No match, output a literal byte
                int[] tmp_flush = {bflush};
                _tr_tally_lit(s, (byte) (s[0].window[s[0].strstart] & 255), tmp_flush);
                bflush = tmp_flush[0];
                s[0].lookahead--;
                s[0].strstart++;
            } else {
                int[] tmp_flush = {bflush};
                _tr_tally_dist(s, s[0].strstart - s[0].match_start, s[0].match_length - MIN_MATCH, tmp_flush);
                bflush = tmp_flush[0];

                s[0].lookahead -= s[0].match_length;

                //Insert new strings in the hash table only if the match length
                // is not too large. This saves time but degrades compression.
                if ((s[0].max_lazy_match ^ Integer.MIN_VALUE) >= (s[0].match_length ^ Integer.MIN_VALUE)
                        && (s[0].lookahead ^ Integer.MIN_VALUE) >= (MIN_MATCH ^ Integer.MIN_VALUE)) {
                    s[0].match_length--; //string at strstart already in hash table
                    do {
                        s[0].strstart++;
                        int[] tmp_strstart = {s[0].strstart};
                        int[] tmp_hash_head = {hash_head};
                        insert_STRING(s, tmp_strstart, tmp_hash_head);
                        s[0].strstart = tmp_strstart[0];
                        hash_head = tmp_hash_head[0];
                        s[0].match_length--;
                    } while (s[0].match_length != 0);
                    s[0].strstart++;
                } else {
                    s[0].strstart += s[0].match_length;
                    s[0].match_length = 0;
                    s[0].ins_h = s[0].window[s[0].strstart] & 255;
                    int[] tmp_ins_h = {s[0].ins_h};
                    update_HASH(s, tmp_ins_h, (byte) (s[0].window[s[0].strstart + 1] & 255));
                    s[0].ins_h = tmp_ins_h[0];
                }
            }

            if (bflush == 0) {
                continue;
            }
            int block_result = flush_BLOCK(s, (byte) 0, blockDone) & 255;
            if (TSBBoolean.assign(blockDone)) {
                deflate_fast_result = block_result;
                break;
            }
        }

        return (byte) deflate_fast_result;
    }

    static final byte deflate_slow(internal_state_s[] s, int[] flush) {
        TSBBoolean blockDone = new TSBBoolean();
        int deflate_slow_result = 0;
        TSBBoolean.assign(false).fpcDeepCopy(blockDone);
        int bflush = 0;
        int hash_head = 0;

        //Process the input block.
        while (true) {

            //Make sure that we always have enough lookahead, except
            // at the end of the input file.
            if ((s[0].lookahead ^ Integer.MIN_VALUE) < (MIN_LOOKAHEAD ^ Integer.MIN_VALUE)) {

                fill_window(s);

                if (((s[0].lookahead ^ Integer.MIN_VALUE) < (MIN_LOOKAHEAD ^ Integer.MIN_VALUE)) && flush[0] == 0) {
                    break;
                }

                if (s[0].lookahead == 0) {
                    if (s[0].match_available != 0) {
                        _tr_tally_lit(s, (byte) (s[0].window[s[0].strstart - 1] & 255), new int[]{bflush});
                        s[0].match_available = 0;
                    }
                    int block_result = flush_BLOCK(s, (byte) (flush[0] != 4 ? 0 : 1), blockDone) & 255;
                    deflate_slow_result = !TSBBoolean.assign(blockDone) ? (flush[0] != 4 ? 1 : 3) : block_result;
                    break;
                }
            }

            //Insert the string window(strstart .. strstart+2) in the
            // dictionary, and set hash_head to the head of the hash chain:
            if ((s[0].lookahead ^ Integer.MIN_VALUE) >= (MIN_MATCH ^ Integer.MIN_VALUE)) {
                s[0].ins_h = ((s[0].window[s[0].strstart + 2] & 255) ^ (s[0].ins_h << s[0].hash_shift)) & s[0].hash_mask;
                short head = s[0].head[s[0].ins_h];
                s[0].prev[s[0].strstart & s[0].w_mask] = (short) (head & 65535);
                s[0].head[s[0].ins_h] = (short) (s[0].strstart & 65535);
                hash_head = head & 65535;
            }

            //Find the longest match, discarding those <= prev_length.
            s[0].prev_length = s[0].match_length;
            s[0].prev_match = s[0].match_start;
            s[0].match_length = MIN_MATCH - 1;

            if (hash_head != 0) {
                if ((s[0].max_lazy_match ^ Integer.MIN_VALUE) > (s[0].prev_length ^ Integer.MIN_VALUE)) {
                    long head_pos = hash_head & 4294967295L;
                    if ((s[0].strstart & 4294967295L) - head_pos <= (s[0].w_size & 4294967295L) - (MIN_LOOKAHEAD & 4294967295L)) {
                        int strategy = s[0].strategy;
                        if (strategy == 2 || strategy == 3) {
                            if (s[0].strategy == 3 && (s[0].strstart & 4294967295L) - head_pos == 1L) {
                                int[] tmp_hash_head = {hash_head};
                                int match_length = longest_match(s, tmp_hash_head);
                                hash_head = tmp_hash_head[0];
                                s[0].match_length = match_length;
                            }
                        } else {
                            int[] tmp_hash_head = {hash_head};
                            int match_length = longest_match(s, tmp_hash_head);
                            hash_head = tmp_hash_head[0];
                            s[0].match_length = match_length;
                        }
                        int match_length = s[0].match_length;
                        if ((match_length ^ Integer.MIN_VALUE) <= (5 ^ Integer.MIN_VALUE)) {
                            if (s[0].strategy != Z_FILTERED) {
                                if (match_length == MIN_MATCH
                                        && (s[0].strstart & 4294967295L) - (s[0].match_start & 4294967295L) > (TOO_FAR & 4294967295L)) {
                                    s[0].match_length = MIN_MATCH - 1;
                                }
                            } else {
                                s[0].match_length = MIN_MATCH - 1;
                            }
                        }
                    }
                }
            }

            //If there was a match at the previous step and the current
            // match is not better, output the previous match:
            int prev_length_unsigned = s[0].prev_length ^ Integer.MIN_VALUE;
            if (prev_length_unsigned >= (MIN_MATCH ^ Integer.MIN_VALUE) && prev_length_unsigned >= (s[0].match_length ^ Integer.MIN_VALUE)) {
                int max_insert = s[0].strstart + s[0].lookahead - MIN_MATCH;
                int[] tmp_flush = {bflush};
                _tr_tally_dist(s, s[0].strstart - 1 - s[0].prev_match, s[0].prev_length - MIN_MATCH, tmp_flush);
                bflush = tmp_flush[0];
                s[0].lookahead -= s[0].prev_length - 1;
                s[0].prev_length -= 2;
                do {
                    s[0].strstart++;
                    if ((s[0].strstart ^ Integer.MIN_VALUE) <= (max_insert ^ Integer.MIN_VALUE)) {
                        s[0].ins_h = ((s[0].window[s[0].strstart + 2] & 255) ^ (s[0].ins_h << s[0].hash_shift)) & s[0].hash_mask;
                        short head = s[0].head[s[0].ins_h];
                        s[0].prev[s[0].strstart & s[0].w_mask] = (short) (head & 65535);
                        s[0].head[s[0].ins_h] = (short) (s[0].strstart & 65535);
                        hash_head = head & 65535;
                    }
                    s[0].prev_length--;
                } while (s[0].prev_length != 0);
                s[0].match_available = 0;
                s[0].match_length = MIN_MATCH - 1;
                s[0].strstart++;
                if (bflush == 0) {
                    continue;
                }
                int block_result = flush_BLOCK(s, (byte) 0, blockDone) & 255;
                if (!TSBBoolean.assign(blockDone)) {
                    continue;
                }
                deflate_slow_result = block_result;
                break;
            }

            if (s[0].match_available == 0) {
                //There is no previous match to compare with, wait for
                // the next step to decide.
                s[0].match_available = 1;
                s[0].strstart++;
                s[0].lookahead--;
                continue;
            }

            //Output the previous byte as a single literal.
            s[0].pending_buf[s[0].d_buf + (s[0].last_lit << 1)] = 0;
            s[0].pending_buf[s[0].d_buf + (s[0].last_lit << 1) + 1] = 0;
            s[0].pending_buf[s[0].l_buf + s[0].last_lit] = (byte) (s[0].window[s[0].strstart - 1] & 255);
            s[0].last_lit++;
            s[0].dyn_ltree[s[0].window[s[0].strstart - 1] & 255].Freq++;
            if ((s[0].last_lit & 4294967295L) == ((s[0].lit_bufsize & 4294967295L) - 1)) {
                flush_BLOCK_ONLY(s, (byte) 0);
            }
            s[0].strstart++;
            s[0].lookahead--;
            if (s[0].strm.avail_out == 0) {
                break;
            }
        }

        return (byte) deflate_slow_result;
    }

    public static final int deflateSetDictionary(TZStreamRec[] strm, byte[] dictionary, int dictLength) {
        int returnResult = 0;
        TZStreamRec rec = strm[0];
        if (rec != null && rec.internal != null && (dictionary != null ? dictionary.length : 0) != 0
                && ((internal_state_s) strm[0].internal).wrap != 2
                && (((internal_state_s) strm[0].internal).wrap != 1 || ((internal_state_s) strm[0].internal).status == INIT_STATE)) {
            internal_state_s s = (internal_state_s) strm[0].internal;
            strm[0].adler = SBZCommonUnit.adler32(strm[0].adler, dictionary, dictLength);
            if ((dictLength ^ Integer.MIN_VALUE) >= (MIN_MATCH ^ Integer.MIN_VALUE)) {
                if ((dictLength & 4294967295L) > (s.w_size & 4294967295L) - (MIN_LOOKAHEAD & 4294967295L)) {
                    dictLength = s.w_size - MIN_LOOKAHEAD;
                }
                SBZCommonUnit.zlibMemCpy(s.window, dictionary, dictLength);
                s.strstart = dictLength;
                s.block_start = dictLength;

                s.ins_h = s.window[0] & 255;

                int[] tmp_ins_h = {s.ins_h};
                update_HASH(new internal_state_s[]{s}, tmp_ins_h, (byte) (s.window[1] & 255));
                s.ins_h = tmp_ins_h[0];

                int hash_head = 0;
                int n = 0;
                while ((n & 4294967295L) <= (dictLength & 4294967295L) - 3L) {
                    int[] tmp_str = {n};
                    int[] tmp_hash_head = {hash_head};
                    insert_STRING(new internal_state_s[]{s}, tmp_str, tmp_hash_head);
                    hash_head = tmp_hash_head[0];
                    n = tmp_str[0] + 1;
                }
                return returnResult;
            }
        } else {
            returnResult = -2;
        }
        return returnResult;
    }

    static final void internalInitialize() {
        try {
            z_errmsg[0] = "need dictionary";
            z_errmsg[1] = "stream end";
            z_errmsg[2] = "";
            z_errmsg[3] = "file error";
            z_errmsg[4] = "stream error";
            z_errmsg[5] = "data error";
            z_errmsg[6] = "insufficient memory";
            z_errmsg[7] = "buffer error";
            z_errmsg[8] = "incompatible version";
            z_errmsg[9] = "";
            configuration_table[0].good_length = 0;
            configuration_table[0].max_lazy = 0;
            configuration_table[0].nice_length = 0;
            configuration_table[0].max_chain = 0;
            configuration_table[0].func = new compress_func(SBZCompressUnit.class, "deflate_stored",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[1].good_length = 4;
            configuration_table[1].max_lazy = 4;
            configuration_table[1].nice_length = 8;
            configuration_table[1].max_chain = 4;
            configuration_table[1].func = new compress_func(SBZCompressUnit.class, "deflate_fast",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[2].good_length = 4;
            configuration_table[2].max_lazy = 5;
            configuration_table[2].nice_length = 16;
            configuration_table[2].max_chain = 8;
            configuration_table[2].func = new compress_func(SBZCompressUnit.class, "deflate_fast",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[3].good_length = 4;
            configuration_table[3].max_lazy = 6;
            configuration_table[3].nice_length = 32;
            configuration_table[3].max_chain = 32;
            configuration_table[3].func = new compress_func(SBZCompressUnit.class, "deflate_fast",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[4].good_length = 4;
            configuration_table[4].max_lazy = 4;
            configuration_table[4].nice_length = 16;
            configuration_table[4].max_chain = 16;
            configuration_table[4].func = new compress_func(SBZCompressUnit.class, "deflate_slow",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[5].good_length = 8;
            configuration_table[5].max_lazy = 16;
            configuration_table[5].nice_length = 32;
            configuration_table[5].max_chain = 32;
            configuration_table[5].func = new compress_func(SBZCompressUnit.class, "deflate_slow",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[6].good_length = 8;
            configuration_table[6].max_lazy = 16;
            configuration_table[6].nice_length = 128;
            configuration_table[6].max_chain = 128;
            configuration_table[6].func = new compress_func(SBZCompressUnit.class, "deflate_slow",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[7].good_length = 8;
            configuration_table[7].max_lazy = 32;
            configuration_table[7].nice_length = 128;
            configuration_table[7].max_chain = 256;
            configuration_table[7].func = new compress_func(SBZCompressUnit.class, "deflate_slow",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[8].good_length = 32;
            configuration_table[8].max_lazy = 128;
            configuration_table[8].nice_length = 258;
            configuration_table[8].max_chain = 1024;
            configuration_table[8].func = new compress_func(SBZCompressUnit.class, "deflate_slow",
                    new Class[]{internal_state_s[].class, int[].class});
            configuration_table[9].good_length = 32;
            configuration_table[9].max_lazy = 258;
            configuration_table[9].nice_length = 258;
            configuration_table[9].max_chain = 4096;
            configuration_table[9].func = new compress_func(SBZCompressUnit.class, "deflate_slow",
                    new Class[]{internal_state_s[].class, int[].class});
            short index;
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                int i = index & 0xffff;
                bl_order[i] = (byte) (bl_order_const[i] & 0xff);
            } while ((index & 0xffff) < 18);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                extra_dbits[index] = extra_dbits_const[index];
            } while ((index & 0xffff) < 29);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                extra_lbits[index] = extra_lbits_const[index];
            } while ((index & 0xffff) < 28);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                extra_blbits[index] = extra_blbits_const[index];
            } while ((index & 0xffff) < 18);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                _dist_code[index] = (byte) (_dist_code_const[index] & 0xff);
            } while ((index & 0xffff) < 511);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                static_ltree_const[index].fpcDeepCopy(static_ltree[index]);
            } while ((tmpi & 0xffff) < 287);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                static_dtree_const[index].fpcDeepCopy(static_dtree[index]);
            } while ((tmpi & 0xffff) < 29);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                _length_code[index] = (byte) (_length_code_const[index] & 0xff);
            } while ((index & 0xffff) < 255);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                base_length[index] = base_length_const[index];
            } while ((index & 0xffff) < 28);
            tmpi = (short) (0 - 1 & 0xffff);
            do {
                index = (short) ((tmpi & 0xffff) + 1 & 0xffff);
                tmpi = index;
                base_dist[index] = base_dist_const[index];
            } while ((index & 0xffff) < 29);
            static_l_desc.static_tree = static_ltree;
            static_l_desc.extra_bits = extra_lbits;
            static_l_desc.extra_base = 257;
            static_l_desc.elems = 286;
            static_l_desc.max_length = 15;
            static_d_desc.static_tree = static_dtree;
            static_d_desc.extra_bits = extra_dbits;
            static_d_desc.extra_base = 0;
            static_d_desc.elems = 30;
            static_d_desc.max_length = 15;
            ct_data_s[] empty_tree = new ct_data_s[0];
            system.fpc_initialize_array_record(empty_tree, 0, new ct_data_s());
            static_bl_desc.static_tree = empty_tree;
            static_bl_desc.extra_bits = extra_blbits;
            static_bl_desc.extra_base = 0;
            static_bl_desc.elems = 19;
            static_bl_desc.max_length = 7;
        } catch (Throwable e) {
            throw sneakyRethrow(e);
        }
    }

    private static final void SBZCOMPRESSUNIT_$$_finalize_implicit() {
    }

    static final int bi_reverse(short code, int len) {
        int res = code & 65535;
        int i = 0;
        do {
            i |= res & 1;
            res = (res >>> 1) & 65535;
            i = i << 1;
        } while (--len > 0);
        return i >>> 1;
    }

    static final int max(int a, int b) {
        return b > a ? b : a;
    }

    static final void tr_static_init() {
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
