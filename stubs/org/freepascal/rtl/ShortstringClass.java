// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

/**
 * A Pascal ShortString: a mutable value of at most maxLength (up to 255) bytes. charAt is 0-based
 * and gives the byte.
 */
public final class ShortstringClass
{
	byte[] fdata;
	int curlen;
	final int maxLength;

	private ShortstringClass(int maxlen)
	{
		maxLength = maxlen;
		fdata = new byte[maxlen];
	}

	/** An empty string; maxlen is the unsigned maximum length (byte)-1 = 255. */
	public static ShortstringClass CreateEmpty(byte maxlen)
	{
		return new ShortstringClass(maxlen & 0xFF);
	}

	/** The literal's characters are its bytes (one char per byte). */
	public static ShortstringClass CreateFromLiteralStringBytes(String u)
	{
		ShortstringClass result = new ShortstringClass(255);
		result.setBytes(toBytes(u), u.length());
		return result;
	}

	static byte[] toBytes(String u)
	{
		byte[] b = new byte[u.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) u.charAt(i);
		return b;
	}

	void setBytes(byte[] b, int len)
	{
		curlen = Math.min(len, maxLength);
		System.arraycopy(b, 0, fdata, 0, curlen);
	}

	public byte charAt(int index)
	{
		if (index < 0 || index >= curlen)
			throw new StringIndexOutOfBoundsException(index);
		return fdata[index];
	}
}
