// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A Pascal AnsiString: immutable bytes with a code page. As in Pascal, the empty string is null.
 * charAt is 0-based and gives the byte.
 */
public final class AnsistringClass
{
	private final byte[] fdata;
	private final short fcodepage;

	public AnsistringClass(byte[] arr, int length, short cp)
	{
		fdata = java.util.Arrays.copyOf(arr, length);
		fcodepage = cp;
	}

	public AnsistringClass(String u, short cp)
	{
		fdata = u.getBytes(charsetOf(cp));
		fcodepage = cp;
	}

	/** The literal's characters are its bytes (one char per byte); "" gives null. */
	public static AnsistringClass CreateFromLiteralStringBytes(String u, short cp)
	{
		if (u == null || u.isEmpty())
			return null;
		byte[] b = new byte[u.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) u.charAt(i);
		return new AnsistringClass(b, b.length, cp);
	}

	/** The bytes of a (possibly null) AnsiString, as a new array. */
	public static byte[] internChars(AnsistringClass a)
	{
		return a == null ? new byte[0] : a.fdata.clone();
	}

	public byte charAt(int index)
	{
		return fdata[index];
	}

	public int length()
	{
		return fdata.length;
	}

	public short codePage()
	{
		return fcodepage;
	}

	public String toUnicodeString()
	{
		return new String(fdata, charsetOf(fcodepage));
	}

	@Override
	public String toString()
	{
		return toUnicodeString();
	}

	/**
	 * The Java charset of a code page number. 0 (CP_ACP, the default) and 0xFFFF (CP_NONE) map each
	 * byte to the char of the same code, as the single-char conversions in system do; unknown code
	 * pages too.
	 */
	static Charset charsetOf(int cp)
	{
		switch (cp & 0xFFFF)
		{
			case 0:
			case 0xFFFF:
			case 28591:
				return StandardCharsets.ISO_8859_1;
			case 65001:
				return StandardCharsets.UTF_8;
			case 20127:
				return StandardCharsets.US_ASCII;
			default:
				try
				{
					return Charset.forName("cp" + (cp & 0xFFFF));
				}
				catch (RuntimeException e)
				{
					return StandardCharsets.ISO_8859_1;
				}
		}
	}
}
