/*
 * Converts between Java strings and byte arrays. UTF-8 and UTF-16LE go through SBUtils helpers,
 * while named charsets go through the JDK String encoding methods, with conversion between Java
 * byte arrays and the library's byte array form.
 */
package obnorix.Base;

import java.io.UnsupportedEncodingException;

public class TElPlatformStringConverter extends TElStringConverter {

	@Override
	public byte[] strToUtf8(String src) 
	{
		return SBUtils.getBytesUTF8Str(src);
	}

	@Override
	public String utf8ToStr(byte[] src) 
	{
		// A null input is passed on with length 0 rather than having its length read.
		return SBUtils.getStringUTF8(src, 0, src != null ? src.length : 0);
	}

	@Override
	public byte[] strToWideStr(String src) 
	{
		return SBUtils.getBytesUTF16LEStr(src);
	}

	@Override
	public String wideStrToStr(byte[] src) 
	{
		return SBUtils.getStringUTF16LE(src, 0, src != null ? src.length : 0);
	}
	
	public final byte[] encodeStr(String src, String charset) throws UnsupportedEncodingException
	{
		// An unknown charset name raises UnsupportedEncodingException from String.getBytes.
		return SBUtils.jByteArrayToByteArray(src.getBytes(charset));
	}
	
	public final byte[] encodeStr(String src, int codePage) throws UnsupportedEncodingException
	{
		// The codePage argument is not read; the string is always encoded as UTF-8.
		return SBUtils.jByteArrayToByteArray(src.getBytes("utf-8"));
	}
	
	public final String decodeStr(byte[] src, String charset) throws UnsupportedEncodingException
	{
		return new String(SBUtils.byteArrayToJByteArray(src), charset);
	}
	
	public final String decodeStr(byte[] src, int codePage) throws UnsupportedEncodingException
	{
		// As with encodeStr, codePage is not read and UTF-8 is used.
		return new String(SBUtils.byteArrayToJByteArray(src), "utf-8");
	}

	@Override
	public void setDefCharset(String aValue)
	{
		FDefCharset = aValue;
	}
}
