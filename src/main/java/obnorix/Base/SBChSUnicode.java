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
    

    
    system.fpc_tcon_cardinal_array_from_string("", UnassignedCodesBegin, 0, UnassignedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("", UnassignedCodesEnd, 0, UnassignedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("", DeprecatedCodesBegin, 0, DeprecatedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("", DeprecatedCodesEnd, 0, DeprecatedCodesCount);
    system.fpc_tcon_cardinal_array_from_string("", PrivateCodesBegin, 0, PrivateCodesCount);
    system.fpc_tcon_cardinal_array_from_string("", PrivateCodesEnd, 0, PrivateCodesCount);
    system.fpc_tcon_cardinal_array_from_string("", NonCharacterCodesBegin, 0, NonCharacterCodesCount);
    system.fpc_tcon_cardinal_array_from_string("", NonCharacterCodesEnd, 0, NonCharacterCodesCount);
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
