package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * Namespace for unicode routines
 */
public final class SBChSUnicode  {
  
  public static final short HANGUL_SBASE = (short)0xac00;
  public static final short HANGUL_LBASE = (short)0x1100;
  public static final short HANGUL_VBASE = (short)0x1161;
  public static final short HANGUL_TBASE = (short)0x11a7;
  public static final byte HANGUL_LCOUNT = (byte)19;
  public static final byte HANGUL_VCOUNT = (byte)21;
  public static final byte HANGUL_TCOUNT = (byte)28;
  public static final short HANGUL_NCOUNT = (short)(HANGUL_VCOUNT * HANGUL_TCOUNT);
  public static final short HANGUL_SCOUNT = (short)(HANGUL_LCOUNT * HANGUL_NCOUNT);
  public static final short HANGUL_L_START = (short)0x1100;
  public static final short HANGUL_L_END = (short)0x115a;
  public static final short HANGUL_L_FILLER = (short)0x115f;
  public static final short HANGUL_V_START = (short)0x1160;
  public static final short HANGUL_V_END = (short)0x11a3;
  public static final short HANGUL_T_START = (short)0x11a8;
  public static final short HANGUL_T_END = (short)0x11fa;
  public static final short HANGUL_S_START = (short)0xac00;
  public static final short HANGUL_S_END = (short)(HANGUL_S_START + HANGUL_SCOUNT);
  
  public static String[] CompatFormat = 
    new String [] {
      "A font variant (e.g. a blackletter form).",
      "A no-break version of a space or hyphen.",
      "An initial presentation form (Arabic).",
      "A medial presentation form (Arabic).",
      "A final presentation form (Arabic).",
      "An isolated presentation form (Arabic).",
      "An encircled form.",
      "A superscript form.",
      "A subscript form.",
      "A vertical layout presentation form.",
      "A wide (or zenkaku) compatibility character.",
      "A narrow (or hankaku) compatibility character.",
      "A small variant form (CNS compatibility).",
      "A CJK squared font variant.",
      "A vulgar fraction form.",
      "Otherwise unspecified compatibility character."
    };
    

  
  public static final void wideLowerCase(char[] x) {
    x[0] = Character.toLowerCase(x[0]);
  }
  
  public static final String wideLowerCase(String x) {
    return SBStrUtils.lowerCase(x);
  }
  
  public static final byte convertHexChar(ConvertVars vars, byte c) {
    byte result = 0;
    
    int c_value = c & 0xff; // treat the byte as unsigned
    if (c_value >= 0x30 /* '0' */ && c_value <= 0x39 /* '9' */)
      result = (byte)((c_value - 0x30 /* '0' */) & 0xff);
    else if (c_value >= 0x41 /* 'A' */ && c_value <= 0x46 /* 'F' */)
      result = (byte)((c_value - 0x41 /* 'A' */ + 10) & 0xff);
    else if (c_value >= 0x61 /* 'a' */ && c_value <= 0x66 /* 'f' */)
      result = (byte)((c_value - 0x61 /* 'a' */ + 10) & 0xff);
    else
      throw new EElCharsetError(145409, SNonHexChars);
    
    return result;
  }
  
  static final String SNonHexChars = "String contains non-hexadecimal characters";
  
  static final void hexToInt(String value, int p, int p2, char[][] s, int[] k) {
    ConvertVars vars = new ConvertVars();
    int val = 0;
    if (p2 >= p) {
      int pt = p-1;
      do {
        val = (val << 4) + (convertHexChar(vars, (byte)(value.charAt(pt++) & 0xff)) & 0xff);
      } while (!(p2 <= pt));
    }
    
    // code points above the BMP are written as a surrogate pair
    if (val >= 0x10000) {
      val -= 0x10000;
      s[0][k[0]] = (char)((((val >>> 10) & 0xffff) | 0xd800) & 0xffff);
      s[0][k[0] = k[0] + 1] = (char)(((val & 0x3ff) | 0xdc00) & 0xffff);
      ++k[0];
    }
    else
      s[0][k[0]++] = (char)val;
  }
  
  static final byte NonCharacterCodesCount = (byte)18;
  static final byte PrivateCodesCount = (byte)3;
  static final byte DeprecatedCodesCount = (byte)4;
  static final short UnassignedCodesCount = (short)396;
  
  static int[] UnassignedCodesBegin;
  static int [] UnassignedCodesEnd;
  static int [] DeprecatedCodesBegin;
  static int [] DeprecatedCodesEnd;
  static int [] PrivateCodesBegin;
  static int [] PrivateCodesEnd;
  static int[] NonCharacterCodesBegin;
  static int [] NonCharacterCodesEnd;
  
  static final byte SurrogateCodesCount = (byte)1;
  
  
  static final byte BidiControlCount = (byte)12;
  static char [] BidiControl;
  
  static int SurrogateCodesBegin;
  static int SurrogateCodesEnd;
  
  static final String SInvalidChar = "Invalid code sequence";
  
  /* Converts a space separated list of hex code points into a string */
  static final String unicodeValue(String x) {
    char[] s = new char[0];
    int i = 0;
    
    if (!SBStrUtils.stringIsEmpty(x)) {
      int j = 1;
      s = (char[])system.fpc_setlength_dynarr_generic(s, new char[(((x == null) ? 0 : x.length()) >>> 2) << 1], false, true);
      {
        int p = 1; int p_stop = (x == null) ? 0 : x.length();
        if (p <= p_stop) {
          do {
            if (x.charAt(p - 1) == (char)0x20 || ((x == null) ? 0 : x.length()) == p) {
              if (((x == null) ? 0 : x.length()) == p)
                ++p;
              
              try {
                char[][] sTempRef = new char[1][];
                system.fpc_initialize_array_dynarr(sTempRef,0);
                sTempRef[0] = s;
                int[] iTempRef = new int[] {i};
                hexToInt(x, j, p - 1, sTempRef, iTempRef);
                s = sTempRef[0];
                i = iTempRef[0];
                j = p + 1;
              }
              catch (java.lang.Exception __Exception) {
                if (SBBaseClasses.defaultExceptionHandler(__Exception, ""))
                  throw __Exception;
                return "-1";
              }
            }
            
          } while (!(((x == null) ? 0 : x.length()) <= p++));
        }
        
      }
    }
    
    StringBuilder s0 = new StringBuilder(i);
    for (int k = 0, k_stop = i - 1; k <= k_stop; k++)
      s0.append(s[k]);
    return s0.toString();
  }
  
  static {
    UnassignedCodesBegin = new int [UnassignedCodesCount];
    UnassignedCodesEnd = new int [UnassignedCodesCount];
    DeprecatedCodesBegin = new int [DeprecatedCodesCount];
    DeprecatedCodesEnd = new int [DeprecatedCodesCount];
    PrivateCodesBegin = new int [PrivateCodesCount];
    PrivateCodesEnd = new int [PrivateCodesCount];
    NonCharacterCodesBegin = new int [NonCharacterCodesCount];
    NonCharacterCodesEnd = new int [NonCharacterCodesCount];
    BidiControl = new char [BidiControlCount];
    

    
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0221\u0000\u0234\u0000\u02ae\u0000\u02ef\u0000\u0350\u0000\u0370\u0000\u0376\u0000\u037b\u0000\u037f\u0000\u038b\u0000\u038d\u0000\u03a2\u0000\u03cf\u0000\u03f7\u0000\u0487\u0000\u04cf\u0000\u04f6\u0000\u04fa\u0000\u0510\u0000\u0557\u0000\u0560\u0000\u0588\u0000\u058b\u0000\u05a2\u0000\u05ba\u0000\u05c5\u0000\u05eb\u0000\u05f5\u0000\u060d\u0000\u061c\u0000\u0620\u0000\u063b\u0000\u0656\u0000\u06ee\u0000\u06ff\u0000\u070e\u0000\u072d\u0000\u074b\u0000\u07b2\u0000\u0904\u0000\u093a\u0000\u094e\u0000\u0955\u0000\u0971\u0000\u0984\u0000\u098d\u0000\u0991\u0000\u09a9\u0000\u09b1\u0000\u09b3\u0000\u09ba\u0000\u09bd\u0000\u09c5\u0000\u09c9\u0000\u09ce\u0000\u09d8\u0000\u09de\u0000\u09e4\u0000\u09fb\u0000\u0a03\u0000\u0a0b\u0000\u0a11\u0000\u0a29\u0000\u0a31\u0000\u0a34\u0000\u0a37\u0000\u0a3a\u0000\u0a3d\u0000\u0a43\u0000\u0a49\u0000\u0a4e\u0000\u0a5d\u0000\u0a5f\u0000\u0a75\u0000\u0a84\u0000\u0a8c\u0000\u0a8e\u0000\u0a92\u0000\u0aa9\u0000\u0ab1\u0000\u0ab4\u0000\u0aba\u0000\u0ac6\u0000\u0aca\u0000\u0ace\u0000\u0ad1\u0000\u0ae1\u0000\u0af0\u0000\u0b04\u0000\u0b0d\u0000\u0b11\u0000\u0b29\u0000\u0b31\u0000\u0b34\u0000\u0b3a\u0000\u0b44\u0000\u0b49\u0000\u0b4e\u0000\u0b58\u0000\u0b5e\u0000\u0b62\u0000\u0b71\u0000\u0b84\u0000\u0b8b\u0000\u0b91\u0000\u0b96\u0000\u0b9b\u0000\u0b9d\u0000\u0ba0\u0000\u0ba5\u0000\u0bab\u0000\u0bb6\u0000\u0bba\u0000\u0bc3\u0000\u0bc9\u0000\u0bce\u0000\u0bd8\u0000\u0bf3\u0000\u0c04\u0000\u0c0d\u0000\u0c11\u0000\u0c29\u0000\u0c34\u0000\u0c3a\u0000\u0c45\u0000\u0c49\u0000\u0c4e\u0000\u0c57\u0000\u0c62\u0000\u0c70\u0000\u0c84\u0000\u0c8d\u0000\u0c91\u0000\u0ca9\u0000\u0cb4\u0000\u0cba\u0000\u0cc5\u0000\u0cc9\u0000\u0cce\u0000\u0cd7\u0000\u0cdf\u0000\u0ce2\u0000\u0cf0\u0000\u0d04\u0000\u0d0d\u0000\u0d11\u0000\u0d29\u0000\u0d3a\u0000\u0d44\u0000\u0d49\u0000\u0d4e\u0000\u0d58\u0000\u0d62\u0000\u0d70\u0000\u0d84\u0000\u0d97\u0000\u0db2\u0000\u0dbc\u0000\u0dbe\u0000\u0dc7\u0000\u0dcb\u0000\u0dd5\u0000\u0dd7\u0000\u0de0\u0000\u0df5\u0000\u0e3b\u0000\u0e5c\u0000\u0e83\u0000\u0e85\u0000\u0e89\u0000\u0e8b\u0000\u0e8e\u0000\u0e98\u0000\u0ea0\u0000\u0ea4\u0000\u0ea6\u0000\u0ea8\u0000\u0eac\u0000\u0eba\u0000\u0ebe\u0000\u0ec5\u0000\u0ec7\u0000\u0ece\u0000\u0eda\u0000\u0ede\u0000\u0f48\u0000\u0f6b\u0000\u0f8c\u0000\u0f98\u0000\u0fbd\u0000\u0fcd\u0000\u0fd0\u0000\u1022\u0000\u1028\u0000\u102b\u0000\u1033\u0000\u103a\u0000\u105a\u0000\u10c6\u0000\u10f9\u0000\u10fc\u0000\u115a\u0000\u11a3\u0000\u11fa\u0000\u1207\u0000\u1247\u0000\u1249\u0000\u124e\u0000\u1257\u0000\u1259\u0000\u125e\u0000\u1287\u0000\u1289\u0000\u128e\u0000\u12af\u0000\u12b1\u0000\u12b6\u0000\u12bf\u0000\u12c1\u0000\u12c6\u0000\u12cf\u0000\u12d7\u0000\u12ef\u0000\u130f\u0000\u1311\u0000\u1316\u0000\u131f\u0000\u1347\u0000\u135b\u0000\u137d\u0000\u13f5\u0000\u1677\u0000\u169d\u0000\u16f1\u0000\u170d\u0000\u1715\u0000\u1737\u0000\u1754\u0000\u176d\u0000\u1771\u0000\u1774\u0000\u17dd\u0000\u17ea\u0000\u180f\u0000\u181a\u0000\u1878\u0000\u18aa\u0000\u1e9c\u0000\u1efa\u0000\u1f16\u0000\u1f1e\u0000\u1f46\u0000\u1f4e\u0000\u1f58\u0000\u1f5a\u0000\u1f5c\u0000\u1f5e\u0000\u1f7e\u0000\u1fb5\u0000\u1fc5\u0000\u1fd4\u0000\u1fdc\u0000\u1ff0\u0000\u1ff5\u0000\u1fff\u0000\u2053\u0000\u2058\u0000\u2064\u0000\u2072\u0000\u208f\u0000\u20b2\u0000\u20eb\u0000\u213b\u0000\u214c\u0000\u2184\u0000\u23cf\u0000\u2427\u0000\u244b\u0000\u24ff\u0000\u2614\u0000\u2618\u0000\u267e\u0000\u268a\u0000\u2705\u0000\u270a\u0000\u2728\u0000\u274c\u0000\u274e\u0000\u2753\u0000\u2757\u0000\u275f\u0000\u2795\u0000\u27b0\u0000\u27bf\u0000\u27ec\u0000\u2b00\u0000\u2e9a\u0000\u2ef4\u0000\u2fd6\u0000\u2ffc\u0000\u3040\u0000\u3097\u0000\u3100\u0000\u312d\u0000\u318f\u0000\u31b8\u0000\u321d\u0000\u3244\u0000\u327c\u0000\u32cc\u0000\u32ff\u0000\u3377\u0000\u33de\u0000\u33ff\u0000\u4db6\u0000\u9fa6\u0000\ua48d\u0000\ua4c7\u0000\ud7a4\u0000\ufa2e\u0000\ufa6b\u0000\ufb07\u0000\ufb18\u0000\ufb37\u0000\ufb3d\u0000\ufb3f\u0000\ufb42\u0000\ufb45\u0000\ufbb2\u0000\ufd40\u0000\ufd90\u0000\ufdc8\u0000\ufdfd\u0000\ufe10\u0000\ufe24\u0000\ufe47\u0000\ufe53\u0000\ufe67\u0000\ufe6c\u0000\ufe75\u0000\ufefd\u0000\uff00\u0000\uffbf\u0000\uffc8\u0000\uffd0\u0000\uffd8\u0000\uffdd\u0000\uffe7\u0000\uffef\u0001\u0000\u0001\u031f\u0001\u0324\u0001\u034b\u0001\u0426\u0001\u044e\u0001\ud0f6\u0001\ud127\u0001\ud1de\u0001\ud455\u0001\ud49d\u0001\ud4a0\u0001\ud4a3\u0001\ud4a7\u0001\ud4ad\u0001\ud4ba\u0001\ud4bc\u0001\ud4c1\u0001\ud4c4\u0001\ud506\u0001\ud50b\u0001\ud515\u0001\ud51d\u0001\ud53a\u0001\ud53f\u0001\ud545\u0001\ud547\u0001\ud551\u0001\ud6a4\u0001\ud7ca\u0001\ud800\u0002\ua6d7\u0002\ufa1e\u0003\u0000\u0004\u0000\u0005\u0000\u0006\u0000\u0007\u0000\u0008\u0000\u0009\u0000\012\u0000\u000b\u0000\u000c\u0000\015\u0000\u000e\u0000\u000e\u0002\u000e\u0080", UnassignedCodesBegin, 0, UnassignedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0221\u0000\u024f\u0000\u02af\u0000\u02ff\u0000\u035f\u0000\u0373\u0000\u0379\u0000\u037d\u0000\u0383\u0000\u038b\u0000\u038d\u0000\u03a2\u0000\u03cf\u0000\u03ff\u0000\u0487\u0000\u04cf\u0000\u04f7\u0000\u04ff\u0000\u0530\u0000\u0558\u0000\u0560\u0000\u0588\u0000\u0590\u0000\u05a2\u0000\u05ba\u0000\u05cf\u0000\u05ef\u0000\u060b\u0000\u061a\u0000\u061e\u0000\u0620\u0000\u063f\u0000\u065f\u0000\u06ef\u0000\u06ff\u0000\u070e\u0000\u072f\u0000\u077f\u0000\u0900\u0000\u0904\u0000\u093b\u0000\u094f\u0000\u0957\u0000\u0980\u0000\u0984\u0000\u098e\u0000\u0992\u0000\u09a9\u0000\u09b1\u0000\u09b5\u0000\u09bb\u0000\u09bd\u0000\u09c6\u0000\u09ca\u0000\u09d6\u0000\u09db\u0000\u09de\u0000\u09e5\u0000\u0a01\u0000\u0a04\u0000\u0a0e\u0000\u0a12\u0000\u0a29\u0000\u0a31\u0000\u0a34\u0000\u0a37\u0000\u0a3b\u0000\u0a3d\u0000\u0a46\u0000\u0a4a\u0000\u0a58\u0000\u0a5d\u0000\u0a65\u0000\u0a80\u0000\u0a84\u0000\u0a8c\u0000\u0a8e\u0000\u0a92\u0000\u0aa9\u0000\u0ab1\u0000\u0ab4\u0000\u0abb\u0000\u0ac6\u0000\u0aca\u0000\u0acf\u0000\u0adf\u0000\u0ae5\u0000\u0b00\u0000\u0b04\u0000\u0b0e\u0000\u0b12\u0000\u0b29\u0000\u0b31\u0000\u0b35\u0000\u0b3b\u0000\u0b46\u0000\u0b4a\u0000\u0b55\u0000\u0b5b\u0000\u0b5e\u0000\u0b65\u0000\u0b81\u0000\u0b84\u0000\u0b8d\u0000\u0b91\u0000\u0b98\u0000\u0b9b\u0000\u0b9d\u0000\u0ba2\u0000\u0ba7\u0000\u0bad\u0000\u0bb6\u0000\u0bbd\u0000\u0bc5\u0000\u0bc9\u0000\u0bd6\u0000\u0be6\u0000\u0c00\u0000\u0c04\u0000\u0c0d\u0000\u0c11\u0000\u0c29\u0000\u0c34\u0000\u0c3d\u0000\u0c45\u0000\u0c49\u0000\u0c54\u0000\u0c5f\u0000\u0c65\u0000\u0c81\u0000\u0c84\u0000\u0c8d\u0000\u0c91\u0000\u0ca9\u0000\u0cb4\u0000\u0cbd\u0000\u0cc5\u0000\u0cc9\u0000\u0cd4\u0000\u0cdd\u0000\u0cdf\u0000\u0ce5\u0000\u0d01\u0000\u0d04\u0000\u0d0d\u0000\u0d11\u0000\u0d29\u0000\u0d3d\u0000\u0d45\u0000\u0d49\u0000\u0d56\u0000\u0d5f\u0000\u0d65\u0000\u0d81\u0000\u0d84\u0000\u0d99\u0000\u0db2\u0000\u0dbc\u0000\u0dbf\u0000\u0dc9\u0000\u0dce\u0000\u0dd5\u0000\u0dd7\u0000\u0df1\u0000\u0e00\u0000\u0e3e\u0000\u0e80\u0000\u0e83\u0000\u0e86\u0000\u0e89\u0000\u0e8c\u0000\u0e93\u0000\u0e98\u0000\u0ea0\u0000\u0ea4\u0000\u0ea6\u0000\u0ea9\u0000\u0eac\u0000\u0eba\u0000\u0ebf\u0000\u0ec5\u0000\u0ec7\u0000\u0ecf\u0000\u0edb\u0000\u0eff\u0000\u0f48\u0000\u0f70\u0000\u0f8f\u0000\u0f98\u0000\u0fbd\u0000\u0fce\u0000\u0fff\u0000\u1022\u0000\u1028\u0000\u102b\u0000\u1035\u0000\u103f\u0000\u109f\u0000\u10cf\u0000\u10fa\u0000\u10ff\u0000\u115e\u0000\u11a7\u0000\u11ff\u0000\u1207\u0000\u1247\u0000\u1249\u0000\u124f\u0000\u1257\u0000\u1259\u0000\u125f\u0000\u1287\u0000\u1289\u0000\u128f\u0000\u12af\u0000\u12b1\u0000\u12b7\u0000\u12bf\u0000\u12c1\u0000\u12c7\u0000\u12cf\u0000\u12d7\u0000\u12ef\u0000\u130f\u0000\u1311\u0000\u1317\u0000\u131f\u0000\u1347\u0000\u1360\u0000\u139f\u0000\u1400\u0000\u167f\u0000\u169f\u0000\u16ff\u0000\u170d\u0000\u171f\u0000\u173f\u0000\u175f\u0000\u176d\u0000\u1771\u0000\u177f\u0000\u17df\u0000\u17ff\u0000\u180f\u0000\u181f\u0000\u187f\u0000\u1dff\u0000\u1e9f\u0000\u1eff\u0000\u1f17\u0000\u1f1f\u0000\u1f47\u0000\u1f4f\u0000\u1f58\u0000\u1f5a\u0000\u1f5c\u0000\u1f5e\u0000\u1f7f\u0000\u1fb5\u0000\u1fc5\u0000\u1fd5\u0000\u1fdc\u0000\u1ff1\u0000\u1ff5\u0000\u1fff\u0000\u2056\u0000\u205e\u0000\u2069\u0000\u2073\u0000\u209f\u0000\u20cf\u0000\u20ff\u0000\u213c\u0000\u2152\u0000\u218f\u0000\u23ff\u0000\u243f\u0000\u245f\u0000\u24ff\u0000\u2615\u0000\u2618\u0000\u267f\u0000\u2700\u0000\u2705\u0000\u270b\u0000\u2728\u0000\u274c\u0000\u274e\u0000\u2755\u0000\u2757\u0000\u2760\u0000\u2797\u0000\u27b0\u0000\u27cf\u0000\u27ef\u0000\u2e7f\u0000\u2e9a\u0000\u2eff\u0000\u2fef\u0000\u2fff\u0000\u3040\u0000\u3098\u0000\u3104\u0000\u3130\u0000\u318f\u0000\u31ef\u0000\u321f\u0000\u3250\u0000\u327e\u0000\u32cf\u0000\u32ff\u0000\u337a\u0000\u33df\u0000\u33ff\u0000\u4dff\u0000\u9fff\u0000\ua48f\u0000\uabff\u0000\ud7ff\u0000\ufa2f\u0000\ufaff\u0000\ufb12\u0000\ufb1c\u0000\ufb37\u0000\ufb3d\u0000\ufb3f\u0000\ufb42\u0000\ufb45\u0000\ufbd2\u0000\ufd4f\u0000\ufd91\u0000\ufdcf\u0000\ufdff\u0000\ufe1f\u0000\ufe2f\u0000\ufe48\u0000\ufe53\u0000\ufe67\u0000\ufe6f\u0000\ufe75\u0000\ufefe\u0000\uff00\u0000\uffc1\u0000\uffc9\u0000\uffd1\u0000\uffd9\u0000\uffdf\u0000\uffe7\u0000\ufff8\u0001\u02ff\u0001\u031f\u0001\u032f\u0001\u03ff\u0001\u0427\u0001\ucfff\u0001\ud0ff\u0001\ud129\u0001\ud3ff\u0001\ud455\u0001\ud49d\u0001\ud4a1\u0001\ud4a4\u0001\ud4a8\u0001\ud4ad\u0001\ud4ba\u0001\ud4bc\u0001\ud4c1\u0001\ud4c4\u0001\ud506\u0001\ud50c\u0001\ud515\u0001\ud51d\u0001\ud53a\u0001\ud53f\u0001\ud545\u0001\ud549\u0001\ud551\u0001\ud6a7\u0001\ud7cd\u0001\ufffd\u0002\uf7ff\u0002\ufffd\u0003\ufffd\u0004\ufffd\u0005\ufffd\u0006\ufffd\u0007\ufffd\u0008\ufffd\u0009\ufffd\012\ufffd\u000b\ufffd\u000c\ufffd\015\ufffd\u000e\u0000\u000e\u001f\u000e\ufffd", UnassignedCodesEnd, 0, UnassignedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0340\u0000\u200e\u0000\u202a\u0000\u206a", DeprecatedCodesBegin, 0, DeprecatedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0341\u0000\u200f\u0000\u202e\u0000\u206f", DeprecatedCodesEnd, 0, DeprecatedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("\u0000\ue000\u000f\u0000\u0010\u0000", PrivateCodesBegin, 0, PrivateCodesCount);
    system.fpc_tcon_cardinal_array_from_string("\u0000\uf8ff\u000f\ufffd\u0010\ufffd", PrivateCodesEnd, 0, PrivateCodesCount);
    system.fpc_tcon_cardinal_array_from_string("\u0000\ufdd0\u0000\ufffe\u0001\ufffe\u0002\ufffe\u0003\ufffe\u0004\ufffe\u0005\ufffe\u0006\ufffe\u0007\ufffe\u0008\ufffe\u0009\ufffe\012\ufffe\u000b\ufffe\u000c\ufffe\015\ufffe\u000e\ufffe\u000f\ufffe\u0010\ufffe", NonCharacterCodesBegin, 0, NonCharacterCodesCount);
    system.fpc_tcon_cardinal_array_from_string("\u0000\ufdef\u0000\uffff\u0001\uffff\u0002\uffff\u0003\uffff\u0004\uffff\u0005\uffff\u0006\uffff\u0007\uffff\u0008\uffff\u0009\uffff\012\uffff\u000b\uffff\u000c\uffff\015\uffff\u000e\uffff\u000f\uffff\u0010\uffff", NonCharacterCodesEnd, 0, NonCharacterCodesCount);
    SurrogateCodesBegin = 0x0d800;
    SurrogateCodesEnd = 0x0dfff;
    BidiControl[0] = (char)0x200e;
    BidiControl[1] = (char)0x200f;
    BidiControl[2] = (char)0x061c;
    BidiControl[3] = (char)0x202a;
    BidiControl[4] = (char)0x202b;
    BidiControl[5] = (char)0x202c;
    BidiControl[6] = (char)0x202d;
    BidiControl[7] = (char)0x202e;
    BidiControl[8] = (char)0x2066;
    BidiControl[9] = (char)0x2067;
    BidiControl[10] = (char)0x2068;
    BidiControl[11] = (char)0x2069;
  }
  
  static final TDecompositionProperty getProperty(int code) {
    TDecompositionProperty result = new TDecompositionProperty();
    
    short[] comb = null;
    short[] type = null;
    String[] vals = null;
    short[] isComp = null;
    
    int t = code & 0xffff;
    int codeTemp = code;
    // unsigned comparison of the code point
    int p = codeTemp ^ 0x80000000;
    if (p >= (0x00010000 ^ 0x80000000)) {
      if (p >= (0x00020000 ^ 0x80000000)) {
        if (p >= (0x00030000 ^ 0x80000000)) {
          // no decomposition data for these planes
        }
        else {
          t = (code - 0x20000) & 0xffff;
          comb = SBChSUnicodeDecomposition.DecompositionC2[t >>> 8];
          type = SBChSUnicodeDecomposition.DecompositionT2[t >>> 8];
          vals = SBChSUnicodeDecomposition.DecompositionV2[t >>> 8];
          isComp = SBChSUnicodeDecomposition.DecompositionI2[t >>> 8];
        }
        
      }
      else {
        t = (code - 0x10000) & 0xffff;
        comb = SBChSUnicodeDecomposition.DecompositionC1[t >>> 8];
        type = SBChSUnicodeDecomposition.DecompositionT1[t >>> 8];
        vals = SBChSUnicodeDecomposition.DecompositionV1[t >>> 8];
        isComp = SBChSUnicodeDecomposition.DecompositionI1[t >>> 8];
      }
      
    }
    else {
      comb = SBChSUnicodeDecomposition.DecompositionC[t >>> 8];
      type = SBChSUnicodeDecomposition.DecompositionT[t >>> 8];
      vals = SBChSUnicodeDecomposition.DecompositionV[t >>> 8];
      isComp = SBChSUnicodeDecomposition.DecompositionI[t >>> 8];
    }
    
    if (comb == null)
      result.combining_class = 0;
    else
      result.combining_class = comb[t & 0xff];
    
    if (vals == null)
      result.decomp_value = "";
    else
      result.decomp_value = vals[t & 0xff];
    
    if (type == null)
      if (!SBStrUtils.stringIsEmpty(result.decomp_value))
        result.decomp_type = (short)0;
      else
        result.decomp_type = (short)-1;
    else
      result.decomp_type = type[t & 0xff];
    
    if (isComp == null)
      result.is_comp = (short)0;
    else
      result.is_comp = isComp[t & 0xff];
    
    return result;
  }
  
  static final String getComposition(String code) {
    String result = "";
    int i = -1;
    do {
      ++i;
      if (system.fpc_unicodestr_compare_equal(unicodeValue(SBChSUnicodeComposition.CompositionD[i]),code) == 0) {
        if (SBChSUnicodeComposition.CompositionE[i])
          result = "";
        else
          result = unicodeValue(SBChSUnicodeComposition.CompositionC[i]);
        return result;
      }
    } while (!(i >= 1024));
    
    return result;
  }
  
  static final String decompositionChar(int charCode, boolean fullDecomposition) {
    String result = "";
    TDecompositionProperty pp = new TDecompositionProperty();
    {
      // HANGUL_SBASE is stored as a signed short
      int sIndex = charCode - (SBChSUnicode.HANGUL_SBASE & 0xffff);
      if (!(sIndex < 0 || sIndex >= SBChSUnicode.HANGUL_SCOUNT)) {
        int l = SBChSUnicode.HANGUL_LBASE + sIndex / SBChSUnicode.HANGUL_NCOUNT;
        int v = SBChSUnicode.HANGUL_VBASE + sIndex % SBChSUnicode.HANGUL_NCOUNT / SBChSUnicode.HANGUL_TCOUNT;
        int t = SBChSUnicode.HANGUL_TBASE + sIndex % SBChSUnicode.HANGUL_TCOUNT;
        String s0 = system.fpc_uchar_to_unicodestr((char)l);
        String[] resultRef = new String[] {s0};
        system.fpc_unicodestr_concat(resultRef, s0, system.fpc_uchar_to_unicodestr((char)v));
        result = resultRef[0];
        if (t != SBChSUnicode.HANGUL_TBASE) {
          resultRef = new String[] {result};
          system.fpc_unicodestr_concat(resultRef, result, system.fpc_uchar_to_unicodestr((char)t));
          result = resultRef[0];
        }
        
      }
      else {
        getProperty(charCode).fpcDeepCopy(pp);
        if (pp.decomp_type != 0 && (!fullDecomposition || pp.decomp_type <= (short)0))
          result = getCharValue(charCode);
        else
          result = unicodeValue(pp.decomp_value);
      }
    }
    
    return result;
  }
  
  static final String decompositionString(String code, boolean fullDecomposition) {
    String result = code;
    TDecompositionProperty l1 = new TDecompositionProperty();
    TDecompositionProperty l2 = new TDecompositionProperty();
    int i = 1;
    while (((result == null) ? 0 : result.length()) >= i) {
      int code2 = getCharCode(SBStrUtils.stringSubstring(result, i, 2));
      if (code2 == -1)
        throw new EObnoRixError("Invalid code sequence");
      String decomposed = decompositionChar(code2, fullDecomposition);
      if (getCharCode(decomposed) == code2) {
        ++i;
        if (code2 >= 0x10000)
          ++i;
      }
      else {
        // the decomposition is checked again at the same position
        result = SBStrUtils.stringInsert(code2 < 0x10000 ? SBStrUtils.stringRemove(result, i, 1) : SBStrUtils.stringRemove(result, i, 2), i, decomposed);
      }
      
    }
    
    // order combining marks by their combining class
    i = 1;
    while (((result == null) ? 0 : result.length()) >= i) {
      int code2 = getCharCode(SBStrUtils.stringSubstring(result, i, 2));
      if (code2 == -1) {
        --i;
        code2 = getCharCode(SBStrUtils.stringSubstring(result, i, 2));
      }
      
      int code3 = -1;
      if (code2 >= 0x10000) {
        if ((i + 2) > ((result == null) ? 0 : result.length()))
          return result;
        code3 = getCharCode(SBStrUtils.stringSubstring(result, i + 2, 2));
      }
      else {
        if ((i + 1) > ((result == null) ? 0 : result.length()))
          return result;
        code3 = getCharCode(SBStrUtils.stringSubstring(result, i + 1, 2));
      }
      
      getProperty(code2).fpcDeepCopy(l1);
      getProperty(code3).fpcDeepCopy(l2);
      if (!(l2.combining_class < l1.combining_class && l2.combining_class > (short)0)) {
        ++i;
        if (code2 >= 0x10000)
          ++i;
        
      }
      else {
        {
          String c1;
          if (code2 >= 0x10000) {
            if (code3 >= 0x10000) {
              String[] c1Ref = new String[] {system.fpc_uchar_to_unicodestr(result.charAt(i + 1))};
              system.fpc_unicodestr_concat(c1Ref, c1Ref[0], system.fpc_uchar_to_unicodestr(result.charAt(i + 2)));
              c1 = c1Ref[0];
              result = SBStrUtils.stringRemove(result, i + 2, 2);
            }
            else {
              c1 = system.fpc_uchar_to_unicodestr(result.charAt(i + 1));
              result = SBStrUtils.stringRemove(result, i + 2, 1);
            }
            
          }
          else if (code3 >= 0x10000) {
            String[] c1Ref = new String[] {system.fpc_uchar_to_unicodestr(result.charAt(i))};
            system.fpc_unicodestr_concat(c1Ref, c1Ref[0], system.fpc_uchar_to_unicodestr(result.charAt(i + 1)));
            c1 = c1Ref[0];
            result = SBStrUtils.stringRemove(result, i + 1, 2);
          }
          else {
            c1 = system.fpc_uchar_to_unicodestr(result.charAt(i));
            result = SBStrUtils.stringRemove(result, i + 1, 1);
          }
          
          result = SBStrUtils.stringInsert(result, i, c1);
          if (i > 1)
            --i;
          else {
            ++i;
            if (code2 >= 0x10000)
              ++i;
          }
          
        }
        
      }
      
    }
    
    return result;
  }
  
  static final String compositionString(String code) {
    String result = "";
    int l2 = 0;
    int ch1 = 0;
    int ch2 = -1;
    short i1 = -1;
    int i = 1;
    TDecompositionProperty l1 = new TDecompositionProperty();
    TDecompositionProperty l3 = new TDecompositionProperty();
    if (1 <= ((code == null) ? 0 : code.length())) {
      do {
        l2 = getCharCode(SBStrUtils.stringSubstring(code, i, 2));
        getProperty(l2).fpcDeepCopy(l3);
        boolean skip = false;
        if (ch2 != -1 && l3.combining_class > i1) {
          // leading jamo followed by a vowel jamo
          int lIndex = ch2 - SBChSUnicode.HANGUL_LBASE;
          int vIndex = 0;
          if (!(lIndex < 0 || lIndex >= SBChSUnicode.HANGUL_LCOUNT)) {
            vIndex = l2 - SBChSUnicode.HANGUL_VBASE;
            if (!(vIndex < 0 || vIndex >= SBChSUnicode.HANGUL_VCOUNT)) {
              ch2 = (SBChSUnicode.HANGUL_SBASE & 0xffff) + (lIndex * SBChSUnicode.HANGUL_VCOUNT + vIndex) * SBChSUnicode.HANGUL_TCOUNT;
              result = SBStrUtils.stringRemove(result, result == null ? 0 : result.length(), 1);
              String[] resultRef = new String[] {result};
              system.fpc_unicodestr_concat(resultRef, result, system.fpc_uchar_to_unicodestr((char)ch2));
              result = resultRef[0];
              ++i;
              continue;
            }
            
          }
          
          // LV syllable followed by a trailing jamo
          int tIndex = ch2 - (SBChSUnicode.HANGUL_SBASE & 0xffff);
          if (!(tIndex < 0 || tIndex >= SBChSUnicode.HANGUL_SCOUNT || tIndex % SBChSUnicode.HANGUL_TCOUNT != 0)) {
            int tOffset = l2 - SBChSUnicode.HANGUL_TBASE;
            if (!(tOffset < 0 || tOffset >= SBChSUnicode.HANGUL_TCOUNT)) {
              ch2 += tOffset;
              result = SBStrUtils.stringRemove(result, result == null ? 0 : result.length(), 1);
              String[] resultRef = new String[] {result};
              system.fpc_unicodestr_concat(resultRef, result, system.fpc_uchar_to_unicodestr((char)ch2));
              result = resultRef[0];
              ++i;
              continue;
            }
            
          }
          
          getProperty(ch2).fpcDeepCopy(l1);
          if (l1.combining_class == 0 && l1.is_comp == (short)1) {
            String[] snRef = new String[] {""};
            system.fpc_unicodestr_concat(snRef, getCharValue(ch2), getCharValue(l2));
            String sn = getComposition(snRef[0]);
            if (!((sn == null ? 0 : sn.length()) == 0)) {
              {
                result = SBStrUtils.stringInsert(ch2 >= 0x10000 ? SBStrUtils.stringRemove(result, ch1, 2) : SBStrUtils.stringRemove(result, ch1, 1), ch1, sn);
              }
              
              ch2 = getCharCode(sn);
              skip = true;
            }
            
          }
          
        }
        
        if (!skip) {
          String[] resultRef = new String[] {result};
          system.fpc_unicodestr_concat(resultRef, result, getCharValue(l2));
          result = resultRef[0];
          if (l3.combining_class == 0) {
            ch1 = result == null ? 0 : result.length();
            if (l2 >= 0x10000) {
              --ch1;
            }
            
            ch2 = l2;
            i1 = (short)-1;
          }
          else {
            if (l3.combining_class > i1)
              i1 = l3.combining_class;
            
          }
          
        }
        
        if (l2 >= 0x10000)
          i += 2;
        else
          ++i;
        
      } while (!(i > ((code == null) ? 0 : code.length())));
    }
    
    return result;
  }
  
  public static final String normalize_NFD(String code) {
    return decompositionString(code, false);
  }
  
  public static final String normalize_NFC(String code) {
    return compositionString(decompositionString(code, false));
  }
  
  public static final String normalize_NFKD(String code) {
    return decompositionString(code, true);
  }
  
  public static final String normalize_NFKC(String code) {
    return compositionString(decompositionString(code, true));
  }
  
  public static final int getCharCode(String c) {
    int result = -1;
    if (((c == null) ? 0 : c.length()) != 0) {
      char h = c.charAt(0);
      if (h >= 0xd800 && h <= (char)0xdfff) {
        // a low surrogate cannot start a character
        if (h >= 0xdc00)
          return result;
        int high = (h & 0x3ff) << 10;
        try {
          char l = c.charAt(1);
          if (l >= 0xdc00 && l <= (char)0xdfff)
            result = (((l & 0x3ff)) | high) + 0x10000;
          return result;
        }
        catch (java.lang.Exception __Exception) {
          if (SBBaseClasses.defaultExceptionHandler(__Exception, ""))
            throw __Exception;
        }
      }
      result = h;
      
    }
    
    return result;
  }
  
  public static final String getCharValue(int c) {
    String result = "";
    if ((c ^ 0x80000000) >= (0x10000 ^ 0x80000000)) {
      int t = c - 0x10000;
      char l = (char)((((t >>> 10) & 0xffff) | 0xd800) & 0xffff);
      char h = (char)(((t & 0x3ff) | 0xdc00) & 0xffff);
      result = system.fpc_uchar_to_unicodestr(l);
      String[] resultRef = new String[] {result};
      system.fpc_unicodestr_concat(resultRef, result, system.fpc_uchar_to_unicodestr(h));
      result = resultRef[0];
    }
    else
      result = system.fpc_uchar_to_unicodestr((char)c);
    
    return result;
  }
  
  public static final String checkProhibit(String code) {
    String result = "";
    result = code;
    int ch = -1;
    int i = 1;
    if (1 <= ((result == null) ? 0 : result.length())) {
      do {
        ch = getCharCode(SBStrUtils.stringSubstring(result, i, 2));
        boolean canDelete = false;
        {
          int p = 0; int p_stop = SBChSUnicode.UnassignedCodesCount - 1;
          if (p <= p_stop) {
            do {
              int chTemp = ch;
              int t = chTemp ^ 0x80000000;
              if (t >= (UnassignedCodesBegin[p] ^ 0x80000000) && t <= (UnassignedCodesEnd[p] ^ 0x80000000)) {
                if (t >= (0x00010000 ^ 0x80000000))
                  result = SBStrUtils.stringRemove(result, i, 2);
                else
                  result = SBStrUtils.stringRemove(result, i, 1);
                
                canDelete = true;
                break;
              }
              
            } while (!(p++ >= p_stop));
          }
          
        }
        
        if (!canDelete) {
          {
            int p = 0; int p_stop = SBChSUnicode.DeprecatedCodesCount - 1;
            if (p <= p_stop) {
              do {
                int chTemp = ch;
                int t = chTemp ^ 0x80000000;
                if (t >= (DeprecatedCodesBegin[p] ^ 0x80000000) && t <= (DeprecatedCodesEnd[p] ^ 0x80000000)) {
                  if (t >= (0x00010000 ^ 0x80000000))
                    result = SBStrUtils.stringRemove(result, i, 2);
                  else
                    result = SBStrUtils.stringRemove(result, i, 1);
                  
                  canDelete = true;
                  break;
                }
                
              } while (!(p++ >= p_stop));
            }
            
          }
          
        }
        
        if (!canDelete) {
          {
            int p = 0; int p_stop = SBChSUnicode.PrivateCodesCount - 1;
            if (p <= p_stop) {
              do {
                int chTemp = ch;
                int t = chTemp ^ 0x80000000;
                if (t >= (PrivateCodesBegin[p] ^ 0x80000000) && t <= (PrivateCodesEnd[p] ^ 0x80000000)) {
                  if (t >= (0x00010000 ^ 0x80000000))
                    result = SBStrUtils.stringRemove(result, i, 2);
                  else
                    result = SBStrUtils.stringRemove(result, i, 1);
                  
                  canDelete = true;
                  break;
                }
                
              } while (!(p++ >= p_stop));
            }
            
          }
          
        }
        
        if (!canDelete) {
          {
            int p = 0; int p_stop = SBChSUnicode.NonCharacterCodesCount - 1;
            if (p <= p_stop) {
              do {
                int chTemp = ch;
                int t = chTemp ^ 0x80000000;
                if (t >= (NonCharacterCodesBegin[p] ^ 0x80000000) && t <= (NonCharacterCodesEnd[p] ^ 0x80000000)) {
                  if (t >= (0x00010000 ^ 0x80000000))
                    result = SBStrUtils.stringRemove(result, i, 2);
                  else
                    result = SBStrUtils.stringRemove(result, i, 1);
                  
                  canDelete = true;
                  break;
                }
                
              } while (!(p++ >= p_stop));
            }
            
          }
          
        }
        
        if (!canDelete) {
          int chTemp = ch;
          int t = chTemp ^ 0x80000000;
          if (t >= (SBChSUnicode.SurrogateCodesBegin ^ 0x80000000) && t <= (SBChSUnicode.SurrogateCodesEnd ^ 0x80000000)) {
            if (t >= (0x00010000 ^ 0x80000000))
              result = SBStrUtils.stringRemove(result, i, 2);
            else
              result = SBStrUtils.stringRemove(result, i, 1);
            
            canDelete = true;
          }
          
          if (!canDelete) {
            // replacement character
            if (ch == 0xfffd) {
              result = SBStrUtils.stringRemove(result, i, 1);
              canDelete = true;
            }
            
            if (!canDelete) {
              int chTemp0 = ch;
              int t0 = chTemp0 ^ 0x80000000;
              if (t0 >= (0x00010000 ^ 0x80000000))
                ++i;
              
              ++i;
            }
            
          }
          
        }
        
      } while (!(((result == null) ? 0 : result.length()) < i));
    }
    
    return result;
  }
  
  public static final String checkBidi(String code) {
    String result = code;
    int i = 1;
    if (1 <= ((result == null) ? 0 : result.length())) {
      do {
        {
          int p = 0; int p_stop = SBChSUnicode.BidiControlCount - 1;
          if (p <= p_stop) {
            do {
              if ((result.charAt(i - 1)) == (SBChSUnicode.BidiControl[p])) {
                result = SBStrUtils.stringRemove(result, i, 1);
                --i;
                break;
              }
              
            } while (!(p++ >= p_stop));
          }
          
        }
        
        ++i;
      } while (!(((result == null) ? 0 : result.length()) < i));
    }
    
    return result;
  }
}
