package obnorix.PDF;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBZlib;
import obnorix.Base.TZlibContext;

/**
 * Low-level helpers of the PDF layer: growable byte buffers (addB/normB), byte classes used by the
 * parser (the cnd* checkers are called through fcnd by name), line scanning over a buffer, the
 * typed get/add helpers for dictionary and array entries, text string and date encoding, and
 * stream creation and compression.
 */
public final class SBPDFCore
{
	/** Tolerates literal strings that run to the end of the data without a closing parenthesis. */
	public static boolean G_PDFUnterminatedStringWorkaround = false;

	/**
	 * The keyword as plain bytes, for byte-level comparison with file data.
	 */
	public static final byte[] PDF_CONST_ARR_STARTXREF = SBUtils.bytesOfString("startxref");

	/** Byte classes: bit 1 is PDF white space, bit 2 a PDF delimiter. */
	public static final byte[] PDFCharProps = new byte[256];

	/**
	 * Each of these characters gets class 2 (delimiter); none of them is also white space.
	 */
	static final String PDF_DELIMITERS = "()<>[]{}/%";

	static {
		// Fills PDFCharProps when the class loads; before that, every byte would count as a
		// regular character.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
		// NUL, tab, LF, form feed, CR and space are PDF white space (class 1).
		PDFCharProps[0] = 1;
		PDFCharProps[9] = 1;
		PDFCharProps[10] = 1;
		PDFCharProps[12] = 1;
		PDFCharProps[13] = 1;
		PDFCharProps[32] = 1;
		// The delimiter set shares no byte with the white-space set, so no class is overwritten
		// here.
		for (int i = 0; i < PDF_DELIMITERS.length(); i++)
			PDFCharProps[PDF_DELIMITERS.charAt(i)] = 2;
	}

	/**
	 * Writes b at pos[0] in buf[0], growing the buffer (at least doubling it) when it is full, and
	 * advances pos[0].
	 */
	public static final void addB(byte[][] buf, int[] pos, byte b)
	{
		ensureSize(buf, pos[0] + 1);
		buf[0][pos[0]] = b;
		pos[0]++;
	}

	public static final void addB(byte[][] buf, int[] pos, byte[] data)
	{
		// Null or empty data leaves buf and pos untouched, even when buf[0] is null.
		int len = (data == null) ? 0 : data.length;
		if (len == 0)
			return;
		ensureSize(buf, pos[0] + len);
		System.arraycopy(data, 0, buf[0], pos[0], len);
		pos[0] += len;
	}

	static final void ensureSize(byte[][] buf, int needed)
	{
		int cur = (buf[0] == null) ? 0 : buf[0].length;
		if (cur >= needed)
			return;
		// Growth at least doubles: a full 10-byte buffer that needs 11 grows to 20, so repeated
		// addB stays amortized linear.
		int newLen = Math.max(needed, cur * 2);
		buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[newLen], false, true);
	}

	/**
	 * Cuts buf[0] to its first len bytes (the ones written by addB) and returns it.
	 */
	public static final byte[] normB(byte[][] buf, int len)
	{
		// Call this once writing is done; the cut array is also left in buf[0].
		buf[0] = (byte[])system.fpc_setlength_dynarr_generic(buf[0], new byte[len], false, true);
		return buf[0];
	}

	/**
	 * Copies len bytes of src from srcOffset into dest[0] at destOffset.
	 */
	public static final void arrCpy(byte[] src, int srcOffset, byte[][] dest, int destOffset, int len)
	{
		// A zero or negative len copies nothing, so dest[0] may then be null.
		if (len <= 0)
			return;
		System.arraycopy(src, srcOffset, dest[0], destOffset, len);
	}

	/* byte classes */

	public static final boolean cndSps(byte c)
	{
		// c & 0xFF maps negative bytes (0x80..0xFF) to table indexes 128..255.
		return (PDFCharProps[c & 0xFF] & 1) != 0;
	}

	public static final boolean cndNsps(byte c)
	{
		// A regular character is neither white space nor a delimiter.
		return (PDFCharProps[c & 0xFF] & 3) == 0;
	}

	public static final boolean cndSpsDelims(byte c)
	{
		// True at a token boundary: white space or a delimiter.
		return (PDFCharProps[c & 0xFF] & 3) != 0;
	}

	/** True for any byte that is not an end-of-line byte (CR or LF). */
	public static final boolean cndNeol(byte c)
	{
		return ((c & 0xFF) != 13) && ((c & 0xFF) != 10);
	}

	/** True for any byte but '>', which ends a hexadecimal string. */
	public static final boolean cndNaBr(byte c)
	{
		return (c & 0xFF) != 0x3E;
	}

	/** Keeps only hexadecimal digits of a hexadecimal string. */
	public static final boolean fltHex(byte c)
	{
		return ishex(c);
	}

	public static final boolean isdigit(byte c)
	{
		return ((c & 0xFF) >= 0x30) && ((c & 0xFF) <= 0x39);
	}

	public static final boolean isoct(byte c)
	{
		return ((c & 0xFF) >= 0x30) && ((c & 0xFF) <= 0x37);
	}

	public static final boolean ishex(byte c)
	{
		int v = c & 0xFF;
		return ((v >= 0x30) && (v <= 0x39)) || ((v >= 0x41) && (v <= 0x46)) || ((v >= 0x61) && (v <= 0x66));
	}

	/** The three octal digits of a byte, e.g. 0xFF gives "377". */
	public static final byte[] tooct(byte c)
	{
		int v = c & 0xFF;
		// Each digit is one 3-bit group, high group first: 0x41 (65) gives '1','0','1'.
		return new byte[] {(byte)(0x30 + ((v >> 6) & 7)), (byte)(0x30 + ((v >> 3) & 7)), (byte)(0x30 + (v & 7))};
	}

	/* line scanning */

	static final boolean isEol(byte[] buf, long pos)
	{
		// pos must lie inside buf; there is no bounds check here.
		return !cndNeol(buf[(int)pos]);
	}

	/**
	 * Searches forward from pos[0] for the end of the line. Returns the index of the last byte
	 * before the end-of-line bytes, and leaves pos[0] at the start of the next line.
	 */
	public static final int findCr(byte[][] buf, long[] pos)
	{
		byte[] b = buf[0];
		int len = (b == null) ? 0 : b.length;
		long p = pos[0];
		// Stops at the first CR or LF, or at the end of the buffer.
		while ((p < len) && !isEol(b, p))
			p++;
		// p - 1 is the last byte of the line; an empty line at position 0 gives -1.
		int result = (int)(p - 1);
		// Skips the whole run of CR/LF bytes, so CRLF and blank lines are consumed together.
		while ((p < len) && isEol(b, p))
			p++;
		pos[0] = p;
		return result;
	}

	/**
	 * Like findCr, with a space also ending the token.
	 */
	public static final int findCrOrSp(byte[][] buf, long[] pos)
	{
		byte[] b = buf[0];
		int len = (b == null) ? 0 : b.length;
		long p = pos[0];
		// A space ends the token just as a line end does, and runs of both are skipped together
		// below.
		while ((p < len) && !isEol(b, p) && ((b[(int)p] & 0xFF) != 0x20))
			p++;
		int result = (int)(p - 1);
		while ((p < len) && (isEol(b, p) || ((b[(int)p] & 0xFF) == 0x20)))
			p++;
		pos[0] = p;
		return result;
	}

	/**
	 * Searches backward from pos[0] for the end-of-line byte in front of the current line and
	 * returns its index (-1 when the buffer start is reached). pos[0] is left at the last byte of
	 * the previous line, that is, before the end-of-line bytes found.
	 */
	public static final int findCrBack(byte[][] buf, long[] pos)
	{
		byte[] b = buf[0];
		long p = pos[0];
		// The scan starts at pos[0] itself; if that byte is CR or LF, the result is pos[0].
		while ((p >= 0) && !isEol(b, p))
			p--;
		// This is -1 when no end-of-line byte comes before the line.
		int result = (int)p;
		// Skips the whole CR/LF run backward, so pos[0] may become -1 at the buffer start.
		while ((p >= 0) && isEol(b, p))
			p--;
		pos[0] = p;
		return result;
	}

	/** Moves pos[0] forward to the first byte that the checker accepts. */
	public static final void skipUntil(byte[] buf, long[] pos, fcnd checker)
	{
		int len = (buf == null) ? 0 : buf.length;
		// When nothing matches, pos[0] ends equal to the buffer length.
		while ((pos[0] < len) && !checker.invoke(buf[(int)pos[0]]))
			pos[0]++;
	}

	/** Moves pos[0] forward past the bytes that the checker accepts. */
	public static final void skipWhile(byte[] buf, long[] pos, fcnd checker)
	{
		int len = (buf == null) ? 0 : buf.length;
		while ((pos[0] < len) && checker.invoke(buf[(int)pos[0]]))
			pos[0]++;
	}

	/* numbers and names */

	/** Rounds half away from zero, e.g. 2.5 gives 3 and -2.5 gives -3. */
	public static final long correctRound(double value)
	{
		// Negative values are rounded by their magnitude so that halves go away from zero;
		// Math.round would give -2 for -2.5.
		if (value < 0)
			return -(long)Math.floor(-value + 0.5);
		return (long)Math.floor(value + 0.5);
	}

	/**
	 * Pads s with leading zeroes to len characters, or cuts it to its first len characters.
	 */
	public static final String addZeroesOrCut(String s, int len)
	{
		// Cutting keeps the leftmost characters: ("12345", 3) gives "123", and ("7", 3) gives
		// "007".
		if (s.length() >= len)
			return s.substring(0, len);
		StringBuilder sb = new StringBuilder(len);
		for (int i = s.length(); i < len; i++)
			sb.append('0');
		sb.append(s);
		return sb.toString();
	}

	/**
	 * Writes a name's characters for output after the '/': white space, delimiters, '#' and bytes
	 * outside 0x21..0x7E become #XX.
	 */
	public static final String formatName(String name)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			// Each char is taken as one byte, its low 8 bits.
			int c = name.charAt(i) & 0xFF;
			// '#' itself is escaped, or it would read back as the start of an escape; a space
			// (0x20) becomes #20.
			if ((c < 0x21) || (c > 0x7E) || (c == 0x23) || ((PDFCharProps[c] & 3) != 0))
			{
				sb.append('#');
				// Two uppercase hex digits, high nibble first: '/' (0x2F) becomes #2F.
				sb.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
			}
			else
				sb.append((char)c);
		}
		return sb.toString();
	}

	/* text strings */

	/**
	 * A text string as PDF stores it: the characters as single bytes when all of them are below
	 * 0x80, otherwise UTF-16BE behind the FE FF byte order mark.
	 */
	public static final byte[] encodeTextString(String s)
	{
		// A single character from 0x80 up switches the whole string to UTF-16BE.
		boolean ascii = true;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) >= 0x80)
			{
				ascii = false;
				break;
			}
		if (ascii)
			return SBUtils.bytesOfString(s);
		// UTF_16BE writes characters outside the BMP as surrogate pairs.
		byte[] u = s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		// Two extra bytes hold the FE FF mark: "é" becomes FE FF 00 E9.
		byte[] result = new byte[u.length + 2];
		result[0] = (byte)0xFE;
		result[1] = (byte)0xFF;
		System.arraycopy(u, 0, result, 2, u.length);
		return result;
	}

	/**
	 * Reads a text string: UTF-16BE behind FE FF, UTF-8 behind EF BB BF, otherwise one character
	 * per byte.
	 */
	public static final String decodeTextString(byte[] b)
	{
		int len = (b == null) ? 0 : b.length;
		if ((len >= 2) && ((b[0] & 0xFF) == 0xFE) && ((b[1] & 0xFF) == 0xFF))
			return new String(b, 2, len - 2, java.nio.charset.StandardCharsets.UTF_16BE);
		if ((len >= 3) && ((b[0] & 0xFF) == 0xEF) && ((b[1] & 0xFF) == 0xBB) && ((b[2] & 0xFF) == 0xBF))
			return new String(b, 3, len - 3, java.nio.charset.StandardCharsets.UTF_8);
		// Without a recognized mark, the bytes are read one per char, so a lone FE is not a mark.
		return SBUtils.stringOfBytes(b);
	}

	/**
	 * A PDF date, D:YYYYMMDDHHmmSSZ. Dates here carry UTC wall-clock time in their fields (as
	 * SBDateUtils.dateTimeUtcNow gives them); with adjustToUTC the date holds local time and is
	 * converted to UTC first.
	 */
	public static final String encodePDFDate(Date date, boolean adjustToUTC)
	{
		// With adjustToUTC, the local fields are shifted to UTC first; otherwise the fields are
		// written as they are, and the Z labels them UTC.
		Date t = adjustToUTC ? SBDateUtils.localTimeToUTCTime(date) : date;
		// The default zone is used so the calendar reads back the wall-clock fields that the date
		// carries.
		Calendar c = Calendar.getInstance();
		c.setTime(t);
		// Calendar.MONTH is 0-based, hence the +1: January is written as 01.
		return String.format("D:%04d%02d%02d%02d%02d%02dZ", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	/**
	 * Reads a PDF date (D:YYYY[MM[DD[HH[mm[SS[O[HH['mm']]]]]]]]) into a date that carries the UTC
	 * wall-clock time in its fields; the parts left out take their lowest values and a missing
	 * zone is read as UTC. Text that is not a date gives the empty date.
	 */
	public static final Date decodePDFDate(String s)
	{
		// Text without the D: prefix is accepted too.
		String t = SBStrUtils.stringTrim(s);
		if (t.startsWith("D:"))
			t = t.substring(2);
		// Defaults for the parts left out: month and day 1, time 00:00:00.
		int[] parts = {0, 1, 1, 0, 0, 0};
		int[] widths = {4, 2, 2, 2, 2, 2};
		int p = 0;
		for (int i = 0; i < parts.length; i++)
		{
			// Parsing stops at the first part that is short or not all digits; the parts before it
			// are kept.
			if ((t.length() < p + widths[i]) || !isDigits(t, p, widths[i]))
			{
				// Without a four-digit year, the text is not a date.
				if (i == 0)
					return SBDateUtils.emptyDateTime();
				break;
			}
			parts[i] = Integer.parseInt(t.substring(p, p + widths[i]));
			p += widths[i];
		}
		// ofs stays 0 for Z or a missing zone, so the time is read as UTC.
		int ofs = 0;
		if ((t.length() > p) && ((t.charAt(p) == '+') || (t.charAt(p) == '-')))
		{
			int sign = (t.charAt(p) == '+') ? 1 : -1;
			p++;
			int hh = 0, mm = 0;
			if ((t.length() >= p + 2) && isDigits(t, p, 2))
			{
				hh = Integer.parseInt(t.substring(p, p + 2));
				p += 2;
				// The apostrophe between the offset hours and minutes is optional.
				if ((t.length() > p) && (t.charAt(p) == '\''))
					p++;
				if ((t.length() >= p + 2) && isDigits(t, p, 2))
					mm = Integer.parseInt(t.substring(p, p + 2));
			}
			// The offset is in minutes: +05'30' gives 330, and -08 gives -480.
			ofs = sign * (hh * 60 + mm);
		}
		// The instant is built in UTC and the offset subtracted: 12:00+02'00' becomes 10:00 UTC.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		// The calendar is lenient, so an out-of-range field such as month 13 rolls over rather
		// than failing.
		utc.set(parts[0], parts[1] - 1, parts[2], parts[3], parts[4], parts[5]);
		utc.setTimeInMillis(utc.getTimeInMillis() - ofs * 60000L);
		// The UTC fields are copied into a default-zone calendar, so the date's fields (not its
		// instant) carry UTC time, matching encodePDFDate.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), utc.get(Calendar.HOUR_OF_DAY),
				utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
		return c.getTime();
	}

	/**
	 * Callers must ensure from + count <= s.length(); charAt throws otherwise.
	 */
	static final boolean isDigits(String s, int from, int count)
	{
		for (int i = from; i < from + count; i++)
			if ((s.charAt(i) < '0') || (s.charAt(i) > '9'))
				return false;
		return true;
	}

	/* dictionary and array entries */

	/** The object itself, or the one an indirect reference points at (null when not loadable). */
	static final TElPDFObject resolve(TElPDFObject obj)
	{
		// Only one level is followed; if the referenced object is itself a reference, that
		// reference is returned.
		if (obj instanceof TElPDFRef)
		{
			TElPDFIndirect ind = ((TElPDFRef)obj).getObj();
			return (ind == null) ? null : ind.getObj();
		}
		return obj;
	}

	static final TElPDFObject getEntry(TElPDFDictionary dict, String name)
	{
		// A null dict gives null, so lookups can chain through absent dictionaries.
		if (dict == null)
			return null;
		return resolve(dict.getItemByName(name));
	}

	static final void missingEntry(String name)
	{
		// Always throws, so the callers' return after it is never reached.
		throw new EElPDFError(SBPDF.SFPDFInvalidDocument, new Object[] {name});
	}

	public static final String getNameObjectFromDictionary(TElPDFDictionary dict, String name, String def, boolean mandatory)
	{
		TElPDFObject o = getEntry(dict, name);
		// An entry of another type counts as missing: it gives def, or throws when mandatory.
		if (o instanceof TElPDFName)
			return ((TElPDFName)o).getName();
		if (mandatory)
			missingEntry(name);
		return def;
	}

	public static final int getIntObjectFromDictionary(TElPDFDictionary dict, String name, int def, boolean mandatory)
	{
		TElPDFObject o = getEntry(dict, name);
		// Integers are stored as TElPDFReal; the value of getIntValue is narrowed to int.
		if (o instanceof TElPDFReal)
			return (int)((TElPDFReal)o).getIntValue();
		if (mandatory)
			missingEntry(name);
		return def;
	}

	public static final boolean getBooleanObjectFromDictionary(TElPDFDictionary dict, String name, boolean def, boolean mandatory)
	{
		TElPDFObject o = getEntry(dict, name);
		if (o instanceof TElPDFBoolean)
			return ((TElPDFBoolean)o).getBool();
		if (mandatory)
			missingEntry(name);
		return def;
	}

	/** The binary value of a string entry; empty when the entry is absent and not mandatory. */
	public static final byte[] getStringObjectFromDictionary(TElPDFDictionary dict, String name, boolean mandatory)
	{
		TElPDFObject o = getEntry(dict, name);
		if (o instanceof TElPDFString)
			return ((TElPDFString)o).getBinaryValue();
		if (mandatory)
			missingEntry(name);
		// An empty array rather than null, so decodeTextString can take the result directly.
		return SBUtils.emptyArray();
	}

	public static final TElPDFDictionary getDictionaryObjectFromDictionary(TElPDFDictionary dict, String name, boolean mandatory)
	{
		TElPDFObject o = getEntry(dict, name);
		if (o instanceof TElPDFDictionary)
			return (TElPDFDictionary)o;
		if (mandatory)
			missingEntry(name);
		return null;
	}

	public static final TElPDFArray getArrayObjectFromDictionary(TElPDFDictionary dict, String name, boolean mandatory)
	{
		TElPDFObject o = getEntry(dict, name);
		// Dictionaries are rejected even when they pass the array test, so only a plain array is
		// returned.
		if ((o instanceof TElPDFArray) && !(o instanceof TElPDFDictionary))
			return (TElPDFArray)o;
		if (mandatory)
			missingEntry(name);
		return null;
	}

	public static final void addNameObjectToDictionary(TElPDFDictionary dict, String name, String value)
	{
		TElPDFName obj = new TElPDFName(dict.FFile);
		obj.setName(value);
		dict.add(name, obj);
	}

	/** With updateIfExists, an existing entry of that name gets the new value in its place. */
	public static final void addNameObjectToDictionary(TElPDFDictionary dict, String name, String value, boolean updateIfExists)
	{
		// Only this branch replaces an existing entry; the three-argument overload always goes
		// through dict.add.
		if (updateIfExists)
			dict.addName(name, value, true);
		else
			addNameObjectToDictionary(dict, name, value);
	}

	public static final void addIntObjectToDictionary(TElPDFDictionary dict, String name, int value)
	{
		TElPDFReal obj = new TElPDFReal(dict.FFile);
		obj.setIntValue(value);
		dict.add(name, obj);
	}

	public static final void addIntObjectToDictionary(TElPDFDictionary dict, String name, int value, boolean updateIfExists)
	{
		if (updateIfExists)
			dict.addInt(name, value, true);
		else
			addIntObjectToDictionary(dict, name, value);
	}

	public static final void addRealObjectToDictionary(TElPDFDictionary dict, String name, double value)
	{
		TElPDFReal obj = new TElPDFReal(dict.FFile);
		obj.setRealValue(value);
		dict.add(name, obj);
	}

	public static final void addBooleanObjectToDictionary(TElPDFDictionary dict, String name, boolean value)
	{
		TElPDFBoolean obj = new TElPDFBoolean(dict.FFile);
		obj.setBool(value);
		dict.add(name, obj);
	}

	public static final void addStringObjectToDictionary(TElPDFDictionary dict, String name, byte[] value, TPDFStringEncoding encoding)
	{
		dict.add(name, createString(dict.FFile, value, encoding));
	}

	public static final void addReferenceToDictionary(TElPDFDictionary dict, String name, TElPDFRef ref)
	{
		dict.add(name, ref);
	}

	/**
	 * Values are written in argument order; callers pass lower-left x and y, then upper-right x
	 * and y.
	 */
	public static final void addRectangleObjectToDictionary(TElPDFDictionary dict, String name, int left, int top, int right, int bottom)
	{
		TElPDFArray a = new TElPDFArray(dict.FFile);
		addIntObjectToArray(a, left);
		addIntObjectToArray(a, top);
		addIntObjectToArray(a, right);
		addIntObjectToArray(a, bottom);
		a.setRender(true);
		dict.add(name, a);
	}

	public static final void addRealRectangleObjectToDictionary(TElPDFDictionary dict, String name, double left, double top, double right, double bottom)
	{
		TElPDFArray a = new TElPDFArray(dict.FFile);
		addRealObjectToArray(a, left);
		addRealObjectToArray(a, top);
		addRealObjectToArray(a, right);
		addRealObjectToArray(a, bottom);
		a.setRender(true);
		dict.add(name, a);
	}

	public static final void addIntObjectToArray(TElPDFArray array, int value)
	{
		TElPDFReal obj = new TElPDFReal(array.FFile);
		obj.setIntValue(value);
		array.add(obj);
	}

	static final void addRealObjectToArray(TElPDFArray array, double value)
	{
		TElPDFReal obj = new TElPDFReal(array.FFile);
		obj.setRealValue(value);
		array.add(obj);
	}

	public static final void addNameObjectToArray(TElPDFArray array, String value)
	{
		TElPDFName obj = new TElPDFName(array.FFile);
		obj.setName(value);
		array.add(obj);
	}

	public static final void addStringObjectToArray(TElPDFArray array, byte[] value, TPDFStringEncoding encoding)
	{
		array.add(createString(array.FFile, value, encoding));
	}

	static final TElPDFString createString(TElPDFFile file, byte[] value, TPDFStringEncoding encoding)
	{
		TElPDFString obj = new TElPDFString(file);
		obj.setEncoding(encoding);
		obj.setBinaryValue(value);
		return obj;
	}

	/* streams */

	/** A new stream of the file, with an empty dictionary that renders itself. */
	public static final TElPDFStream createStream(TElPDFFile file)
	{
		TElPDFStream result = new TElPDFStream(file);
		TElPDFDictionary dict = new TElPDFDictionary(file);
		dict.setRender(true);
		result.setDict(dict);
		return result;
	}

	/**
	 * Deflates the stream's data and marks it /Filter /FlateDecode. A stream that already has a
	 * Filter is left as it is unless force is set.
	 */
	public static final void compressStream(TElPDFStream stream, boolean force)
	{
		TElPDFDictionary dict = stream.getDict();
		if (!force && (dict.getItemByName("Filter") != null))
			return;
		byte[] data = stream.getStream();
		int len = (data == null) ? 0 : data.length;
		TZlibContext ctx = new TZlibContext();
		// Level 9 is the highest compression level.
		SBZlib.initializeCompression(ctx, 9);
		// Output room is len plus a fifth plus 128 bytes: 1000 bytes of data get a 1328-byte
		// buffer.
		byte[][] out = {new byte[len + len / 5 + 128]};
		int[] outSize = {0};
		SBZlib.compress(ctx, data, len, out, outSize);
		// The output of finalization goes into its own buffer and is appended after the compressed
		// body.
		byte[][] tail = {new byte[4096]};
		int[] tailSize = {0};
		SBZlib.finalizeCompressionEx(ctx, tail, tailSize);
		byte[] result = new byte[outSize[0] + tailSize[0]];
		System.arraycopy(out[0], 0, result, 0, outSize[0]);
		System.arraycopy(tail[0], 0, result, outSize[0], tailSize[0]);
		// DecodeParms of an earlier filter do not apply to FlateDecode data, so they are removed.
		dict.removeItemByName("DecodeParms");
		dict.addName("Filter", "FlateDecode", true);
		stream.setStream(result);
	}
}
