/*
 * Keeps one process-wide list of charset classes and hands them out for registration, creation and
 * teardown. initialize builds the list once under the global lock, and the static block runs it on
 * class load. registerCharset and unregisterCharset add and remove classes, and
 * registerCharsetLibrary reports each listed class to a callback together with a factory that
 * points at createCharset. finalizeCharsets finalizes and removes every class in reverse order.
 * The remaining helpers copy arrays, store conversion-table fields, and turn a bit map packed into
 * bytes into a BitSet and back.
 */
package obnorix.Base;

import java.util.BitSet;

public final class SBChSConvBase {
  public static TCriticalSection BackGeneratorLock = null;
  
  static ArrayList CharsetsList; // of classes;
  static HashTable ConversionTablesHashTable;
  static final String rsAbstractNotImplemented = "Abstract Error: method \"%s.%s\" not implemented";
	/** ignore the character */
	public final static short UCSCharIgnore = (short) 0xFFFF;
  /**
   * 1114112 is 0x110000, the number of Unicode code points from U+0000 to U+10FFFF.
   */
  public static final int UCS_Count = 1114112;
  public static final short UCSCharByteOrderLE32 = (short) 0xFEFF;
  /**
   * The 32-bit BOM with its bytes in reverse order.
   */
  public static final int UCSCharByteOrderBE32 = 0xFFFE0000;
  public static final short UCSCharByteOrderLE16 = (short) 0xFEFF;
  public static final short UCSCharByteOrderBE16 = (short) 0xFFFE;
  /** illegal data sequence */
  public final static short UCSCharIllegal = (short) 0xFFFD;
  public static TPlConversionTable cNilConvTable;
	public static byte[] cNilHiBytes;
	public static BitSet cNilPrefixes;
  public static final byte SB_MAX_CHARACTER_LENGTH = 16;
	public static final String cBaseResNameSpace = "Charsets/";
	public static final short ERROR_CHS_ERROR_FLAG = (short) 2048;
	public static final int ERROR_FACILITY_CHS = 143360;

	//'Invalid input data'
  public static final int SB_CHS_ERROR_INVALID_INPUT_DATA = 145409;

	//'Charset undefined'
	public static final int SB_CHS_ERROR_CHARSET_UNDEFINED = 145410;

	public static final String rsReadError = "Stream read error";

  public static final String rsWriteError = "Stream write error";

  static final byte CFUBufferSize = 32;
	static final byte cToMultiByteSize = (byte) 2;
	static final byte cToMultiByte_Page_Offset = (byte) 0;
  static final byte cToMultiByte_Char_Offset = (byte) 1;

  static TByteArrayConst ASCIIAdditionalFromUCS = new TByteArrayConst();

  /**
   * Set only after internalInitialize has finished, so a failed initialization can run again.
   */
  static boolean bIsInit = false;

  static {
    initialize();
  }

  /* Unregisters a character set class by removing it from the list of registered character set classes */
  public static final void unregisterCharset(Class<? extends TPlCharset> cls) {
    int i;
    if (CharsetsList != null) {
      // The class object is the list entry, so indexOf finds it by identity.
      i = CharsetsList.indexOf(cls);
      if (i >= 0) {
        TPlCharset charset; 
        // A temporary instance exists only so finalizeCharset can run for this class. It is freed
        // before the class leaves the list.
        charset = TPlCharset.create((Class<? extends TPlCharset>) CharsetsList.getItem(i));
        charset.initOnCreate(3);
        try {
          charset.finalizeCharset();
        }finally {
          Object[] released = {charset};
          SBUtils.freeAndNil(released);
          charset = (TPlCharset) released[0];
        };
        CharsetsList.removeAt(i);
      };
    };
  }

  /* Registers the character set and places a new entry with its information to the end of the list of registered character sets */
  public static final void registerCharset(Class<? extends TPlCharset> cls) {
    if (CharsetsList == null) {
      SBChSConvBase.initialize();
    };
    // A class that is already listed is not added again, so registering twice is harmless and
    // keeps its first position.
    if (CharsetsList.indexOf(cls) < 0) {
      CharsetsList.add_2(cls);
    };
  }

	private static final void finalizeCharsetBase()
	{
		SBChSConvBase.internalFinalize();
	}

  public static final short[] charsToPlChars(short[] chars) {
    short[] result;result = new short[(chars != null ? chars.length : 0)];
    // Null input gives an empty array, because the length falls to 0 and the loop is skipped.
    int lastIndex = (chars != null ? chars.length : 0) - 1;int i = -1;if (lastIndex >= 0) {do {++i;
      result[i] = chars[i];
    } while (!(lastIndex <= i));
    };
    return result;
  }

  public static final byte[] bytesToHiBytes(byte[] bytes) {
    byte[] result;
    result = new byte[(bytes != null ? bytes.length : 0)];
    int lastIndex = (bytes != null ? bytes.length : 0) - 1;int i = -1;if (lastIndex >= 0) {do {++i;
      result[i] = bytes[i];
    } while (!(lastIndex <= i));
    };
    return result;
  }

  /**
   * Bit i of the result is bit i % 8 of byte i >>> 3. For example, {0x05} sets bits 0 and 2. Null
   * or empty input throws, and sneakyThrow passes the checked Exception on unchecked.
   */
  public static final BitSet prefixesOfBytes(byte[] bytes) {
    try {
      int i;
      BitSet result = null;
      if ((bytes != null ? bytes.length : 0) == 0) {
        throw new Exception("SBChSConvBase:PrefixesOfBytes failure");
      };
      result = new BitSet((bytes != null ? bytes.length : 0) << 3);
      int lastBit = ((bytes != null ? bytes.length : 0) << 3) - 1;i = -1;if (lastBit >= 0) {do {++i;
        if ((1 << (i % 8) & (bytes[i >>> 3] & 0xff)) > 0) {
          result.set(i);
        }
      } while (!(lastBit <= i));
      };
      return result;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public static final byte[] prefixesToBytes(BitSet set) {
    byte[] result;int i;
    // 1 * 4 << 3 gives 32 bytes, which hold bits 0 to 255. Bits set above 255 are not written.
    result = new byte[(byte)(cToMultiByte_Char_Offset * 4 << 3)];
    i = -1;
    do {
      ++i;
      if (set.get(i)) {
        // Bit 10, for example, lands in byte 1 with mask 1 << 2 = 4, and is ORed with what is
        // already there.
        int temp = 1 << (i % 8);
        temp |= (result[i >>> 3] & 0xff);
        result[i >>> 3] = ((byte)(temp));
      }
    } while (!(i >= 8 * 32 - 1));
    return result;
  }

  public static final void tPlConversionTableCreate(TPlConversionTable[] instance, int st, int et, TPlConversionPage[] pages, int pc, byte[] cds) {
    // Writes the new table into instance[0], which acts as an out parameter.
    instance[0] = new TPlConversionTable(st, et, pages, pc, cds);
  }

  public static final void tPlConversionPageCreate(TPlConversionPage page, short[] chars, byte[] hiBytes, BitSet prefixes, byte charsLoIndex, byte charsHiIndex, byte priorPageIndex, byte priorPageChar) {
    page.Chars = chars;
    page.HiBytes = hiBytes;
    page.Prefixes = prefixes;
    page.CharsLoIndex = charsLoIndex;
    page.CharsHiIndex = charsHiIndex;
    page.PriorPageIndex = priorPageIndex;
    page.PriorPageChar = priorPageChar;
  }

  public static final void registerCharsetLibrary(TCharsetLibraryRegProc proc) {
    int i;
    TPlCharset tmp;
    int lastIndex = CharsetsList.getCount() - 1;i = -1;if (lastIndex >= 0) {do {++i;
      // Creation and initOnCreate are outside the catch, so their failures propagate. Only a
      // failure of the callback, or of freeing the temporary, is swallowed.
      tmp = TPlCharset.create((Class<? extends TPlCharset>) CharsetsList.getItem(i));
      tmp.initOnCreate(2);
      try {
        try {
          // The temporary instance only supplies the category, description and aliases. Later
          // creation goes through the factory, which calls createCharset with the class.
          proc.invoke(tmp.getCategory(), tmp.getDescription(), tmp.getAliases(), (Class<? extends TPlCharset>) CharsetsList.getItem(i), new TCharsetCreateProc(SBChSConvBase.class, "createCharset", new Class[]{Class.class}));;
        }finally {
          Object[] released = {tmp};
          SBUtils.freeAndNil(released);
          tmp = (TPlCharset) released[0];
        };
      } catch (Throwable e) {
        // a charset whose registration fails is skipped
      }
    } while (!(lastIndex <= i));
    };
  }

  static final IPlCharset createCharset(Class<? extends TPlCharset> cls) {
    TPlCharset result;
    // A null class gives null rather than an exception.
    if (cls == null) {
      result = null;
    }
    else {
      result = TPlCharset.create(cls);
      result.initOnCreate(0);
    };
    return result;
  }

  static final void finalizeCharsets()
	{
		int i;
    // Walks from the last index down to 0, so removeAt never shifts an entry that has not been
    // visited yet. The list ends up empty.
    int count = CharsetsList.getCount();i = count;if (i - 1 >= 0) {do {--i;
			TPlCharset charset; 
			charset = TPlCharset.create((Class<? extends TPlCharset>) CharsetsList.getItem(i));
      charset.initOnCreate(3);
			try
			{
        charset.finalizeCharset();
			}
			finally
			{
        Object[] released = {charset};
        SBUtils.freeAndNil(released);
        charset = (TPlCharset) released[0];
			};
      CharsetsList.removeAt(i);
    } while (!(i <= 0));
    };
		// The table is freed only if it was ever set.
		if (ConversionTablesHashTable != null) {
      Object[] released = {ConversionTablesHashTable};
      SBUtils.freeAndNil(released);
      ConversionTablesHashTable = (HashTable) released[0];
    };
	}

  public static final void abstractError(String className, String method) {
    // Always throws. For example, ("A", "b") gives: Abstract Error: method "A.b" not implemented.
    throw new EObnoRixError(SBStrUtils.format("Abstract Error: method \"%s.%s\" not implemented", new Object[]{className, method}));
  }

	static final void internalInitialize()
	{
    BackGeneratorLock = new TCriticalSection();
    CharsetsList = new ArrayList(); // of charset classes
		SBUtils.registerGlobalObject(BackGeneratorLock);
		SBUtils.registerGlobalObject(CharsetsList);
    // Shared empty values: an empty hi-byte array, no prefix set, and a blank conversion table.
    cNilHiBytes = new byte[0];
    cNilPrefixes = null;
    cNilConvTable = new TPlConversionTable();
	}

  static final void internalFinalize()
	{
    finalizeCharsets();
	}

	public static final void initialize()
	{
		if (!bIsInit)
		{
			SBUtils.acquireGlobalLock();
      try {
				/* make sure that this unit is not initialized yet */
        if (!bIsInit)
				{
          internalInitialize();
          bIsInit = true;
				};
      }
      finally {
        SBUtils.releaseGlobalLock();
      }
		}
	}

  /**
   * The unchecked cast lets a checked Throwable escape without being declared. It never returns;
   * the return type only allows callers to write throw sneakyThrow(e).
   */
  private static <_E extends Throwable> RuntimeException sneakyThrow(Throwable _t) throws _E {
    throw (_E)_t;
  }
}
