/*
 * Holds a default charset name that starts empty and is readable through getDefCharset.
 * setDefCharset and all four conversions between strings and UTF-8 or wide-string bytes throw
 * EElUnicodeError, so a working converter needs a subclass that overrides them.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElStringConverter extends TObject
{
	protected String FDefCharset;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElStringConverter()
	{
		// Empty until set, and setDefCharset here throws, so on this class getDefCharset always
		// returns the empty string.
		FDefCharset = "";
	}

	
	public void setDefCharset(String value)
	{
		throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}
	
	public byte[] strToUtf8(String s)
	{
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}
	
	public String utf8ToStr(byte[] b)
	{
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}
	
	public byte[] strToWideStr(String s)
	{
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}
	
	public String wideStrToStr(byte[] b)
	{
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
	}
	
	public String getDefCharset()
	{
		return FDefCharset;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
