package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;

/**
 * MIME transfer encodings used by the header and stream code: base64 and quoted-printable
 * encoded words (RFC 2047), and the hex helpers of the quoted-printable stream.
 */
public final class SBMIMEEnc
{
	/**
	 * Default output line length by encoding: 0 for the plain encodings (no split), then
	 * quoted-printable and base64 (76 characters, RFC 2045).
	 */
	public static final int[] cSplitOutLenDefByEnc = new int[] { 0, 76, 76 };

	static final String HexDigits = "0123456789ABCDEF";

	/**
	 * Two upper-case hex digits of b.
	 */
	public static final AnsistringClass toHex2A(byte b)
	{
		// b >> 4 sign-extends negative bytes and the mask keeps only the high nibble, so (byte)
		// 0xE9 gives "E9".
		return new AnsistringClass("" + HexDigits.charAt((b >> 4) & 0x0F) + HexDigits.charAt(b & 0x0F), (short) 0);
	}

	/**
	 * Takes an unsigned character code and returns -1 for anything but 0-9, A-F or a-f; 'c' (99)
	 * gives 12.
	 */
	static final int hexValue(int c)
	{
		if (c >= 48 && c <= 57)
			return c - 48;
		if (c >= 65 && c <= 70)
			return c - 55;
		if (c >= 97 && c <= 102)
			return c - 87;
		return -1;
	}

	/**
	 * The byte whose two hex digits stand in s[0] and s[1].
	 */
	public static final byte strToAnsiChar(byte[] s)
	{
		// s needs at least two bytes; the masks stop bytes above 127 from reaching hexValue as
		// negatives.
		return (byte) ((hexValue(s[0] & 0xFF) << 4) | hexValue(s[1] & 0xFF));
	}

	/**
	 * Base64 of data, broken by CRLF every maxLineLen characters (no break when it is 0 or less).
	 */
	public static final AnsistringClass toBase64(AnsistringClass data, int maxLineLen)
	{
		byte[] src = (data == null) ? new byte[0] : AnsistringClass.internChars(data);
		String s = java.util.Base64.getEncoder().encodeToString(src);
		// Breaks are added only when the text is longer than one line, so 57 input bytes give 76
		// characters and no CRLF.
		if (maxLineLen > 0 && s.length() > maxLineLen)
		{
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i += maxLineLen)
			{
				if (i > 0)
					sb.append("\r\n");
				sb.append(s, i, Math.min(s.length(), i + maxLineLen));
			}
			s = sb.toString();
		}
		return new AnsistringClass(s, (short) 0);
	}

	/**
	 * Quoted-printable ("Q") encoding of data for a header, starting at the 1-based position
	 * pos[0]: space becomes "_", and "=", "?", "_", controls and 8-bit bytes become "=XX". It
	 * stops before the output would pass maxLen characters and leaves pos[0] at the first byte
	 * not encoded.
	 */
	public static final void encodeQuotedPrintableBodyForHeader(AnsistringClass data, int[] pos, int maxLen, AnsistringClass[] result)
	{
		byte[] src = (data == null) ? new byte[0] : AnsistringClass.internChars(data);
		int len = (data == null) ? 0 : data.length();
		StringBuilder sb = new StringBuilder();
		// pos[0] is 1-based, so byte pos[0] sits at src[pos[0] - 1] and the loop ends after byte
		// len.
		while (pos[0] <= len)
		{
			int c = src[pos[0] - 1] & 0xFF;
			String piece;
			if (c == 32)
				piece = "_";
			else if (c < 33 || c > 126 || c == 61 || c == 63 || c == 95)
				piece = "=" + toHex2A((byte) c).toUnicodeString();
			else
				piece = String.valueOf((char) c);
			// A piece goes in whole or not at all, so an "=XX" triple is never split and the
			// output may end up to two characters short of maxLen.
			if (sb.length() + piece.length() > maxLen)
				break;
			sb.append(piece);
			// pos[0] moves only past bytes that were written, so the caller can carry on from it
			// in the next encoded word.
			pos[0]++;
		}
		result[0] = new AnsistringClass(sb.toString(), (short) 0);
	}

	public static final void encodeQuotedPrintableBodyForHeader(String data, int[] pos, int maxLen, String[] result)
	{
		AnsistringClass[] res = new AnsistringClass[1];
		encodeQuotedPrintableBodyForHeader(new AnsistringClass(data == null ? "" : data, (short) 0), pos, maxLen, res);
		result[0] = res[0].toUnicodeString();
	}

	/**
	 * Decodes one encoded word "=?charset?B|Q?text?=": charset[0] gets its charset, result[0]
	 * the decoded bytes. A token that is not an encoded word is returned unchanged.
	 */
	public static final void decodeHeader(AnsistringClass token, TElEncodingType encType, String[] charset, AnsistringClass[] result)
	{
		byte[] src = (token == null) ? new byte[0] : AnsistringClass.internChars(token);
		int len = (token == null) ? 0 : token.length();
		// ISO-8859-1 maps each byte to one char, so indices in s match byte offsets in the token.
		String s = new String(src, 0, len, java.nio.charset.StandardCharsets.ISO_8859_1);
		charset[0] = "";
		// Set first so that every early return hands back the token unchanged with an empty
		// charset.
		result[0] = token;
		if (!s.startsWith("=?") || !s.endsWith("?="))
			return;
		int q1 = s.indexOf('?', 2);
		if (q1 < 0)
			return;
		int q2 = s.indexOf('?', q1 + 1);
		// q2 + 1 > s.length() - 2 means the second '?' is the one in the closing "?=", so there is
		// no text part.
		if (q2 < 0 || q2 + 1 > s.length() - 2)
			return;
		String cs = s.substring(2, q1);
		// RFC 2231 language suffix
		int star = cs.indexOf('*');
		if (star >= 0)
			cs = cs.substring(0, star);
		charset[0] = cs;
		String text = s.substring(q2 + 1, s.length() - 2);
		byte[] out;
		// The encoding comes from encType, not from the B or Q letter between the question marks.
		if (encType == TElEncodingType.etBase64)
		{
			// The MIME decoder skips characters outside the base64 alphabet, such as line breaks.
			out = java.util.Base64.getMimeDecoder().decode(text);
		}
		else
		{
			java.io.ByteArrayOutputStream bs = new java.io.ByteArrayOutputStream();
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (c == '_')
					bs.write(32);
				else if (c == '=' && i + 2 < text.length() && hexValue(text.charAt(i + 1)) >= 0 && hexValue(text.charAt(i + 2)) >= 0)
				{
					bs.write((hexValue(text.charAt(i + 1)) << 4) | hexValue(text.charAt(i + 2)));
					i += 2;
				}
				else
					bs.write(c & 0xFF);
			}
			out = bs.toByteArray();
		}
		result[0] = new AnsistringClass(out, out.length, (short) 0);
	}
}
