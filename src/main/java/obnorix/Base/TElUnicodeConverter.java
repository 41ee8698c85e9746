/*
 * Sets up a string converter whose default charset starts as "utf-8", plus four TPlConverter
 * objects, each with its own TElCriticalSection, that link the default charset with "utf8" or
 * "unicode" in both directions. FDefCharset is assigned before the converters are built because
 * they read it. setDefCharset keeps every converter's default side in step. The four public
 * methods encode and decode UTF-8 or UTF-16LE through SBUtils without going through these
 * converters.
 */
package obnorix.Base;

public class TElUnicodeConverter extends TElStringConverter
{
	protected TElCriticalSection FLock;
	protected TElCriticalSection FAnsiToUtf8Lock;
	protected TPlConverter FAnsiToUtf8;
	protected TElCriticalSection FUtf8ToAnsiLock;
	protected TPlConverter FUtf8ToAnsi;
	protected TElCriticalSection FAnsiToUnicodeLock;
	protected TPlConverter FAnsiToUnicode;
	protected TElCriticalSection FUnicodeToAnsiLock;
	protected TPlConverter FUnicodeToAnsi;
	
	public TElUnicodeConverter()
	{
		super();
		FDefCharset = "utf-8";
		FAnsiToUtf8Lock = new TElCriticalSection();
		FAnsiToUtf8 = new TPlConverter();
		FAnsiToUtf8.setSrcCharsetName(FDefCharset);
		FAnsiToUtf8.setDstCharsetName("utf8");
		FUtf8ToAnsiLock = new TElCriticalSection();
		FUtf8ToAnsi = new TPlConverter();
		FUtf8ToAnsi.setSrcCharsetName("utf8");
		FUtf8ToAnsi.setDstCharsetName(FDefCharset);
		FAnsiToUnicodeLock = new TElCriticalSection();
		FAnsiToUnicode = new TPlConverter();
		FAnsiToUnicode.setSrcCharsetName(FDefCharset);
		FAnsiToUnicode.setDstCharsetName("unicode");
		FUnicodeToAnsiLock = new TElCriticalSection();
		FUnicodeToAnsi = new TPlConverter();
		FUnicodeToAnsi.setSrcCharsetName("unicode");
		FUnicodeToAnsi.setDstCharsetName(FDefCharset);
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Changes the source of the two converters that read the default charset and the destination
	 * of the two that write it, leaving the "utf8" and "unicode" ends as they were.
	 */
	public void setDefCharset(String value)
	{
		FDefCharset = value;
		FAnsiToUtf8.setSrcCharsetName(FDefCharset);
		FUtf8ToAnsi.setDstCharsetName(FDefCharset);
		FAnsiToUnicode.setSrcCharsetName(FDefCharset);
		FUnicodeToAnsi.setDstCharsetName(FDefCharset);
	}
	
	public byte[] strToUtf8(String s)
	{
		return SBUtils.getBytesUTF8Str(s);
	}
	
	public String utf8ToStr(byte[] s)
	{
		return SBUtils.getStringUTF8(s, 0, s != null ? s.length : 0);
	}
	
	public byte[] strToWideStr(String s)
	{
		return SBUtils.getBytesUTF16LEStr(s);
	}
	
	public String wideStrToStr(byte[] s)
	{
		return SBUtils.getStringUTF16LE(s, 0, s != null ? s.length : 0);
	}
	
	public static void fpc_init_typed_consts_helper() {};
	
	static
	{
		fpc_init_typed_consts_helper();
	}
}
