package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

/*
 * The Character Set Conversion Classes
 */
public final class SBChSConv
{
  static TElStringList G_CharsetsNames;
  static TElStringList G_CharsetLibraries;
  static ArrayList G_Charsets; /* of TPlCharsetInfo */
  static TElCriticalSection G_CharsetsNamesLock;
  
  public static final byte coContinuePrevious = 1;

  public static final byte coNoDefaultChar = 2;

  public static final byte coInvalidCharException = 4;

  public static final byte coWriteFileHeader = 8;

  public static final byte coWriteLineBegin = 16;

  public static final byte coWriteLineEnd = 32;

  static byte[] UT8LeadBytes = new byte[7];
  static byte[] UT8LeadMasks = new byte[7];
  static int[] UTF8Ranges = new int[7];
  
  static char[] UTF7Base64Chars = new char[65];

  static org.freepascal.rtl.FpcBitSet UTF7DirectSet = new org.freepascal.rtl.FpcBitSet(); /* of byte */

  static char[] IMAPBase64Chars = new char[65];
  static org.freepascal.rtl.FpcBitSet IMAPDirectSet = new org.freepascal.rtl.FpcBitSet(); /* of byte */
  
  static final TPlAnsiStringStreamPool getAnsiStringStreamPool() {
    if (G_AnsiStringStreamPool == null) {
      SBUtils.acquireGlobalLock();
      try {
        if (G_AnsiStringStreamPool == null) {
          G_AnsiStringStreamPool = new TPlAnsiStringStreamPool();
          SBUtils.registerGlobalObject(G_AnsiStringStreamPool);
        }
      } finally {
        SBUtils.releaseGlobalLock();
      }
    }
    return G_AnsiStringStreamPool;
  }

  static final TPlWideStringStreamPool getWideStringStreamPool() {
    if (G_WideStringStreamPool == null) {
      SBUtils.acquireGlobalLock();
      try {
        if (G_WideStringStreamPool == null) {
          G_WideStringStreamPool = new TPlWideStringStreamPool();
          SBUtils.registerGlobalObject(G_WideStringStreamPool);
        }
      } finally {
        SBUtils.releaseGlobalLock();
      }
    }
    return G_WideStringStreamPool;
  }
  
  static TPlAnsiStringStreamPool G_AnsiStringStreamPool = null;
  
  static TPlWideStringStreamPool G_WideStringStreamPool = null;
  
  static final void registerCharsetLibraryProc(String category, String description, String aliases, Class<? extends TPlCharset> handle, TCharsetCreateProc proc) {
    TElStringList tmp = new TElStringList();
    try {
      String[] names = SBStrUtils.stringSplit(aliases, (char) 44);
      int lastName = (names != null ? names.length : 0) - 1;
      int i2 = -1;
      if (lastName >= 0) {
        do {
          ++i2;
          tmp.add(names[i2]);
        } while (!(lastName <= i2));
      }
      if (tmp.getCount() > 0) {
        int lastAlias = tmp.getCount() - 1;
        int i3 = -1;
        if (lastAlias >= 0) {
          do {
            ++i3;
            if (G_CharsetsNames.find(SBStrUtils.stringToUpper(tmp.getString(i3)), new int[]{i3})) {
              /* The charset already registered */
              return;
            };
          } while (!(lastAlias <= i3));
        }
        TPlCharsetInfo charsetInfo = new TPlCharsetInfo();
        charsetInfo.setName(tmp.getString(0));
        charsetInfo.setDescription(description);
        charsetInfo.setHandle(handle);
        charsetInfo.setAliases(aliases);
        charsetInfo.setCreateProc(proc);
        charsetInfo.setCategory(category);
        G_Charsets.add_2(charsetInfo);
        int lastIndex = tmp.getCount() - 1;
        int i = -1;
        if (lastIndex >= 0) {
          do {
            ++i;
            G_CharsetsNames.addObject(SBStrUtils.stringToUpper(tmp.getString(i)), charsetInfo);
          } while (!(lastIndex <= i));
        }
      };
    } finally {
      Object[] released = {tmp};
      SBUtils.freeAndNil(released);
      tmp = (TElStringList) released[0];
    }
  }

  static final void initCharsets() {
    if (G_CharsetsNamesLock == null) {
      initializeCharsetObjects();
    };
    G_CharsetsNamesLock.acquire();
    try {
      if (G_CharsetsNames.getCount() == 0) {
        SBChSConvCharsets.initialize();
        /* Register every charset class known to SBChSConvBase */
        SBChSConvBase.registerCharsetLibrary(new TCharsetLibraryRegProc(SBChSConv.class, "registerCharsetLibraryProc", new Class[]{String.class, String.class, String.class, Class.class, TCharsetCreateProc.class}));
      };
    } finally {
      G_CharsetsNamesLock.release();
    }
  }
  /* Calls enumProc for every registered charset with its category, description,
  name, aliases and the user data d; the enumeration stops once enumProc returns true. */
  public static final void enumCharsets(TEnumCharsetsProc enumProc, Object d) {
    initCharsets();
    int lastIndex = G_Charsets.getCount() - 1;
    int i = -1;
    if (lastIndex >= 0) {
      do {
        ++i;
        TPlCharsetInfo crg = (TPlCharsetInfo) G_Charsets.getItem(i);
        if (enumProc.invoke(crg.getCategory(), crg.getDescription(), crg.getName(), crg.getAliases(), d) || (lastIndex <= i)) {
          break;
        };
      } while (true);
    };
  }
  /* Creates the character set object registered under the given name or alias;
  an unknown name gives an ISO-8859-1 charset object. */
  public static final IPlCharset createCharset(String name) {
    String strCharset = SBStrUtils.stringToUpper(name);
    initCharsets();
    int[] index = new int[1];
    IPlCharset result;
    if (!G_CharsetsNames.find(strCharset, index)) {
      TPlISO_8859_1 defaultCharset = new TPlISO_8859_1();
      result = defaultCharset;
      defaultCharset.initOnCreate(0);
    }
    else {
      TPlCharsetInfo pcg = (TPlCharsetInfo)(G_CharsetsNames.getObject(index[0]));
      result = pcg.getCreateProc().invoke(pcg.getHandle());
    }
    SBUtils.releaseString(new String[]{strCharset});
    return result;
  }
  /* Creates the character set object given its description, as passed to the
  EnumCharsets callback; an unknown description gives an ISO-8859-1 charset object. */
  public static final IPlCharset createCharsetByDescription(String description) {
    IPlCharset result = null;
    initCharsets();
    int lastIndex = G_CharsetsNames.getCount() - 1;
    int i = -1;
    if (lastIndex >= 0) {
      do {
        ++i;
        TPlCharsetInfo pcg = (TPlCharsetInfo)(G_CharsetsNames.getObject(i));
        if (SBStrUtils.compareText(pcg.getDescription(), description) == 0) {
          result = pcg.getCreateProc().invoke(pcg.getHandle());
          break;
        }
      } while (!(lastIndex <= i));
    };
    if (result == null) {
      TPlISO_8859_1 defaultCharset = new TPlISO_8859_1();
      result = defaultCharset;
      defaultCharset.initOnCreate(0);
    };
    return result;
  }
  /* This function creates a character set object for the system default charset, ISO-8859-1. */
  public static final IPlCharset createSystemDefaultCharset() {
    return createCharset("iso-8859-1");
  }

  public static final String getSystemDefaultCharsetName() {
    return "iso-8859-1";
  }
  /* Returns the name of the charset registered under the given alias,
  or iso-8859-1 when the alias is unknown. */
  public static final String getCharsetNameByAlias(String alias) {
    String result = "";
    alias = SBStrUtils.upperCase(alias);
    initCharsets();
    int[] index = new int[1];
    if (!G_CharsetsNames.find(alias, index)) {
      result = "iso-8859-1";
    }
    else {
      result = ((TPlCharsetInfo)(G_CharsetsNames.getObject(index[0]))).getName();
    };
    return result;
  }
  /* Converts the source text from the charset identified by Src
  to the charset identified by Dest. */
  public static final AnsistringClass convertCharset(AnsistringClass aString, int Src, int Dest) {
    SBUtils.emptyAnsiString();
    TPlConverter Converter;
    Converter = new TPlConverter(SBStrUtils.intToStr(Src), SBStrUtils.intToStr(Dest));
    try {
      AnsistringClass[] result = new AnsistringClass[1];
      system.fpc_initialize_array_ansistring(result, 0);
      Converter.convert(aString, result, (short) 0);
      return result[0];
    } finally {
      Object[] released = {Converter};
      SBUtils.freeAndNil(released);
      Converter = (TPlConverter) released[0];
    }
  }
  
	public static final void initializeCharsetObjects() {
		if (G_CharsetsNamesLock == null) {
      SBUtils.acquireGlobalLock();
			try {
				if (G_CharsetsNamesLock == null) {
          SBChSConvBase.initialize();

          G_Charsets = new ArrayList(); // of TPlCharsetInfo
					G_CharsetsNamesLock = new TElCriticalSection();
					G_CharsetsNames = new TElStringList();
					G_CharsetLibraries = new TElStringList();

					SBUtils.registerGlobalObject(G_Charsets);
					SBUtils.registerGlobalObject(G_CharsetsNamesLock);
					SBUtils.registerGlobalObject(G_CharsetsNames);
					SBUtils.registerGlobalObject(G_CharsetLibraries);
          SBChSConvBase.registerCharset(TPlUTF32.class);
          SBChSConvBase.registerCharset(TPlUTF32BE.class);
          SBChSConvBase.registerCharset(TPlUTF16.class);
          SBChSConvBase.registerCharset(TPlUTF16BE.class);
          SBChSConvBase.registerCharset(TPlUTF8.class);
          SBChSConvBase.registerCharset(TPlUTF7.class);
          SBChSConvBase.registerCharset(TPlUTF7_IMAP.class);
          SBChSConvBase.registerCharset(TPlASCII.class);
          SBChSConvBase.registerCharset(TPlISO_8859_1.class);
				}
			}
      finally {
        SBUtils.releaseGlobalLock();
      }
		}
	}
  /* initialize/finalize */
	private static final void finalizeCharsetUnit()
	{
    SBChSConvBase.unregisterCharset(TPlUTF32.class);
    SBChSConvBase.unregisterCharset(TPlUTF32BE.class);
    SBChSConvBase.unregisterCharset(TPlUTF16.class);
    SBChSConvBase.unregisterCharset(TPlUTF16BE.class);
    SBChSConvBase.unregisterCharset(TPlUTF8.class);
    SBChSConvBase.unregisterCharset(TPlUTF7.class);
    SBChSConvBase.unregisterCharset(TPlUTF7_IMAP.class);
    SBChSConvBase.unregisterCharset(TPlASCII.class);
    SBChSConvBase.unregisterCharset(TPlISO_8859_1.class);
	}

  static final int swapLong(int value) {
    return (value & ~0xffffff) >>> 24 | ((0xff00 & value) << 8 | (value & 0xff) << 24 | (0xff0000 & value) >>> 8);
  }

  static final short swapWord(short value) {
    return (short) (((value & 0xff) << 8 | (value & 0xffff) >>> 8) & 0xffff);
  }

	static
	{	
		/* UTF8 constants */
    system.fpc_tcon_byte_array_from_string("\u0000\uc0e0\uf0f8\ufc00", UT8LeadBytes, 0, 7);
    system.fpc_tcon_byte_array_from_string("\u007f\u1f0f\u0703\u0100", UT8LeadMasks, 0, 7);
    system.fpc_tcon_cardinal_array_from_string("\u0000\u0000\u0000\u0000\u0000\u0080\u0000\u0800\u0001\u0000 \u0000\u0400\u0000", UTF8Ranges, 0, 7);
		/* UTF7 constants */
		char[] cUTF7_Base64Chars = new char[65];
    system.fpc_unicodestr_to_widechararray(cUTF7_Base64Chars, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
    system.fpc_copy_shallow_array(cUTF7_Base64Chars, UTF7Base64Chars, -1, -1);
    system.fpc_bitset_copy(system.fpc_bitset_from_string(""), UTF7DirectSet);
		/* Initializing the IMAP charset */
		char[] cIMAP_Base64Chars = new char[65];
    system.fpc_unicodestr_to_widechararray(cIMAP_Base64Chars, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+,");
    system.fpc_copy_shallow_array(cIMAP_Base64Chars, IMAPBase64Chars, -1, -1);
		/* Direct charcodes */
    system.fpc_bitset_copy(system.fpc_bitset_from_string(""), IMAPDirectSet);
    
    initializeCharsetObjects();    
	}
}
