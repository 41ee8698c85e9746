// Stand-in for the Free Pascal JVM runtime (org.freepascal.rtl), written from this project's callers.
package org.freepascal.rtl;

import java.lang.reflect.Array;
import java.util.EnumSet;
import java.util.Set;

/**
 * The runtime helpers that compiled Pascal code calls: dynamic arrays, strings, typed constants,
 * sets and a few RTL routines. A var parameter comes as a one-element array. Pascal string
 * indexes are 1-based; an empty AnsiString is null and a null UnicodeString reads as "".
 */
public final class system
{
	private system()
	{
	}

	// ---------------------------------------------------------------- dynamic arrays

	/**
	 * SetLength of a one-dimensional dynamic array: anew is the array of the new length (already
	 * initialised); the old contents are copied into it. Without deepcopy an unchanged length keeps
	 * the old array. Without docopy anew is taken as it is.
	 */
	public static Object fpc_setlength_dynarr_generic(Object aorg, Object anew, boolean deepcopy, boolean docopy)
	{
		int srclen = aorg == null ? 0 : Array.getLength(aorg);
		int dstlen = anew == null ? 0 : Array.getLength(anew);
		if (!deepcopy && srclen == dstlen)
			return aorg;
		if (docopy && srclen > 0 && dstlen > 0)
			System.arraycopy(aorg, 0, anew, 0, Math.min(srclen, dstlen));
		return anew;
	}

	/** SetLength of an array of records: the kept records are copied as values into anew's. */
	public static FpcBaseRecordType[] fpc_setlength_dynarr_jrecord(FpcBaseRecordType[] aorg, FpcBaseRecordType[] anew, boolean deepcopy)
	{
		int srclen = aorg == null ? 0 : aorg.length;
		int dstlen = anew == null ? 0 : anew.length;
		if (!deepcopy && srclen == dstlen)
			return aorg;
		for (int i = 0; i < Math.min(srclen, dstlen); i++)
			copyRecord(aorg, anew, i);
		return anew;
	}

	private static void copyRecord(FpcBaseRecordType[] src, FpcBaseRecordType[] dst, int i)
	{
		if (src[i] == null)
			dst[i] = null;
		else if (dst[i] == null || dst[i] == src[i])
			dst[i] = (FpcBaseRecordType) src[i].clone();
		else
			src[i].fpcDeepCopy(dst[i]);
	}

	/**
	 * SetLength of a multi-dimensional dynamic array (ndim >= 2 dimensions); anew has the new
	 * shape. eletype is the element kind of the last dimension ('R' for records).
	 */
	public static Object[] fpc_setlength_dynarr_multidim(Object[] aorg, Object[] anew, boolean deepcopy, int ndim, char eletype)
	{
		Object[] result = (Object[]) fpc_setlength_dynarr_generic(aorg, anew, deepcopy, false);
		if (aorg == null || result == null)
			return result;
		int partdone = Math.min(result.length, aorg.length);
		for (int i = 0; i < partdone; i++)
		{
			Object sub = anew[i];
			if (ndim > 2)
				result[i] = fpc_setlength_dynarr_multidim((Object[]) aorg[i], (Object[]) sub, deepcopy, ndim - 1, eletype);
			else if (eletype == 'R' || aorg[i] instanceof FpcBaseRecordType[])
				result[i] = fpc_setlength_dynarr_jrecord((FpcBaseRecordType[]) aorg[i], (FpcBaseRecordType[]) sub, deepcopy);
			else
				result[i] = fpc_setlength_dynarr_generic(aorg[i], sub, deepcopy, true);
		}
		return result;
	}

	/** Copies src[srcstart..] (srccopylen elements; -1 = from 0 / all) to the start of dst. */
	public static void fpc_copy_shallow_array(Object src, Object dst, int srcstart, int srccopylen)
	{
		int srclen = src == null ? 0 : Array.getLength(src);
		int dstlen = dst == null ? 0 : Array.getLength(dst);
		if (srcstart == -1)
			srcstart = 0;
		else if (srcstart >= srclen)
			return;
		if (srccopylen == -1)
			srccopylen = srclen;
		else if (srcstart + srccopylen > srclen)
			srccopylen = srclen - srcstart;
		if (srccopylen <= 0 || dstlen == 0)
			return;
		System.arraycopy(src, srcstart, dst, 0, Math.min(srccopylen, dstlen));
	}

	/** As fpc_copy_shallow_array, but each record is copied as a value. */
	public static void fpc_copy_jrecord_array(FpcBaseRecordType[] src, FpcBaseRecordType[] dst, int srcstart, int srccopylen)
	{
		int srclen = src == null ? 0 : src.length;
		int dstlen = dst == null ? 0 : dst.length;
		if (srcstart == -1)
			srcstart = 0;
		else if (srcstart >= srclen)
			return;
		if (srccopylen == -1)
			srccopylen = srclen;
		else if (srcstart + srccopylen > srclen)
			srccopylen = srclen - srcstart;
		int n = Math.min(srccopylen, dstlen);
		for (int i = 0; i < n; i++)
		{
			FpcBaseRecordType s = src[srcstart + i];
			if (s == null)
				dst[i] = null;
			else if (dst[i] == null || dst[i] == s)
				dst[i] = (FpcBaseRecordType) s.clone();
			else
				s.fpcDeepCopy(dst[i]);
		}
	}

	private interface ElementInit
	{
		Object make(Object[] arr);
	}

	/** Sets every element of the innermost level (normalarrdim levels down) of arr. */
	private static void initArray(Object arr, int normalarrdim, ElementInit init)
	{
		if (arr == null)
			return;
		Object[] a = (Object[]) arr;
		for (int i = 0; i < a.length; i++)
		{
			if (normalarrdim > 0)
				initArray(a[i], normalarrdim - 1, init);
			else
				a[i] = init.make(a);
		}
	}

	/** Fills an array of dynamic arrays with empty arrays of the element type. */
	public static void fpc_initialize_array_dynarr(Object arr, int normalarrdim)
	{
		initArray(arr, normalarrdim, a -> Array.newInstance(a.getClass().getComponentType().getComponentType(), 0));
	}

	public static void fpc_initialize_array_unicodestring(Object arr, int normalarrdim)
	{
		initArray(arr, normalarrdim, a -> "");
	}

	/** The empty AnsiString is null. */
	public static void fpc_initialize_array_ansistring(Object arr, int normalarrdim)
	{
		initArray(arr, normalarrdim, a -> null);
	}

	/** Fills with independent copies of inst. */
	public static void fpc_initialize_array_record(Object arr, int normalarrdim, FpcBaseRecordType inst)
	{
		initArray(arr, normalarrdim, a -> inst.clone());
	}

	/** Fills with independent copies of inst. */
	public static void fpc_initialize_array_procvar(Object arr, int normalarrdim, FpcBaseProcVarType inst)
	{
		initArray(arr, normalarrdim, a -> inst.clone());
	}

	/** Fills with inst itself (an immutable value such as an enumeration constant). */
	public static void fpc_initialize_array_object(Object arr, int normalarrdim, Object inst)
	{
		initArray(arr, normalarrdim, a -> inst);
	}

	/** Raised when a var parameter passed in a copy-in/copy-out temporary changed its identity. */
	public static void fpc_var_copyout_mismatch(int line, int column)
	{
		throw new IllegalStateException("Invalid var parameter copy-out at line " + line + ", column " + column);
	}

	/** FillChar on a byte array: the first count bytes become value. */
	public static void fillchar(byte[] arr, int count, byte value)
	{
		if (count > 0)
			java.util.Arrays.fill(arr, 0, count, value);
	}

	// ---------------------------------------------------------------- typed constants from strings
	// The compiler packs the values of a typed-constant array into a string: each char is a 16-bit
	// unit, values are stored high part first; bytes go two per char (the first in the high half).

	public static void fpc_tcon_byte_array_from_string(String s, byte[] arr, int startindex, int len)
	{
		for (int i = 0; i < len && (i >> 1) < s.length(); i++)
		{
			char c = s.charAt(i >> 1);
			arr[startindex + i] = (byte) ((i & 1) == 0 ? c >> 8 : c);
		}
	}

	public static void fpc_tcon_shortint_array_from_string(String s, byte[] arr, int startindex, int len)
	{
		fpc_tcon_byte_array_from_string(s, arr, startindex, len);
	}

	public static void fpc_tcon_smallint_array_from_string(String s, short[] arr, int startindex, int len)
	{
		for (int i = 0; i < len && i < s.length(); i++)
			arr[startindex + i] = (short) s.charAt(i);
	}

	public static void fpc_tcon_longint_array_from_string(String s, int[] arr, int startindex, int len)
	{
		for (int i = 0; i < len && i * 2 + 1 < s.length(); i++)
			arr[startindex + i] = (s.charAt(i * 2) << 16) | s.charAt(i * 2 + 1);
	}

	public static void fpc_tcon_cardinal_array_from_string(String s, int[] arr, int startindex, int len)
	{
		fpc_tcon_longint_array_from_string(s, arr, startindex, len);
	}

	public static void fpc_tcon_int64_array_from_string(String s, long[] arr, int startindex, int len)
	{
		for (int i = 0; i < len && i * 4 + 3 < s.length(); i++)
		{
			long v = 0;
			for (int j = 0; j < 4; j++)
				v = (v << 16) | s.charAt(i * 4 + j);
			arr[startindex + i] = v;
		}
	}

	public static void fpc_tcon_qword_array_from_string(String s, long[] arr, int startindex, int len)
	{
		fpc_tcon_int64_array_from_string(s, arr, startindex, len);
	}

	// ---------------------------------------------------------------- sets
	// A set constant is packed into a string: element n is bit (15 - n % 16) of char n / 16.

	private static boolean setBit(String s, int n)
	{
		return (n >> 4) < s.length() && (s.charAt(n >> 4) & (0x8000 >>> (n & 15))) != 0;
	}

	/** The set of ordinal values packed in s. */
	public static FpcBitSet fpc_bitset_from_string(String s)
	{
		FpcBitSet result = new FpcBitSet();
		for (int n = 0; n < s.length() * 16; n++)
			if (setBit(s, n))
				result.set(n);
		return result;
	}

	/** dst := src (sets are values). */
	public static void fpc_bitset_copy(FpcBitSet src, FpcBitSet dst)
	{
		if (src == dst)
			return;
		dst.clear();
		dst.or(src);
	}

	/** The set of the constants (of elem's enumeration) whose ordinals are packed in s. */
	public static <E extends Enum<E>> EnumSet<E> fpc_enumset_from_string(E elem, String s)
	{
		Class<E> c = elem.getDeclaringClass();
		EnumSet<E> result = EnumSet.noneOf(c);
		E[] values = c.getEnumConstants();
		for (int n = 0; n < values.length; n++)
			if (setBit(s, n))
				result.add(values[n]);
		return result;
	}

	/** dst := src (sets are values). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void fpc_enumset_copy(Set src, Set dst)
	{
		if (src == dst)
			return;
		dst.clear();
		dst.addAll(src);
	}

	// ---------------------------------------------------------------- UnicodeString

	private static String us(String s)
	{
		return s == null ? "" : s;
	}

	/** 0 when equal, otherwise not 0. */
	public static int fpc_unicodestr_compare_equal(String s1, String s2)
	{
		return us(s1).equals(us(s2)) ? 0 : 1;
	}

	/** Ordinal comparison of the UTF-16 units: < 0, 0 or > 0. */
	public static int fpc_unicodestr_compare(String s1, String s2)
	{
		return us(s1).compareTo(us(s2));
	}

	public static void fpc_unicodestr_concat(String[] dests, String s1, String s2)
	{
		dests[0] = us(s1).concat(us(s2));
	}

	public static void fpc_unicodestr_concat_multi(String[] dests, String[] sarr)
	{
		StringBuilder sb = new StringBuilder();
		if (sarr != null)
			for (String s : sarr)
				if (s != null)
					sb.append(s);
		dests[0] = sb.toString();
	}

	/** SetLength: cut, or padded with #0. */
	public static void fpc_unicodestr_setlength(String[] s, int l)
	{
		StringBuilder sb = new StringBuilder(us(s[0]));
		sb.setLength(Math.max(l, 0));
		s[0] = sb.toString();
	}

	/** s[index] := c (1-based); gives the changed string. */
	public static String fpc_unicodestr_setchar(String s, int index, char c)
	{
		StringBuilder sb = new StringBuilder(s);
		sb.setCharAt(index - 1, c);
		return sb.toString();
	}

	/** Copy(s, index, count) with Pascal's clamping. */
	public static String fpc_unicodestr_copy(String s, int index, int count)
	{
		s = us(s);
		if (index < 1)
			index = 1;
		if (index > s.length() || count <= 0)
			return "";
		int end = (long) index - 1 + count > s.length() ? s.length() : index - 1 + count;
		return s.substring(index - 1, end);
	}

	public static String fpc_uchar_to_unicodestr(char c)
	{
		return String.valueOf(c);
	}

	/** Copies s into the fixed char array, cut to its size and padded with #0. */
	public static void fpc_unicodestr_to_widechararray(char[] arr, String s)
	{
		s = us(s);
		int n = Math.min(arr.length, s.length());
		s.getChars(0, n, arr, 0);
		java.util.Arrays.fill(arr, n, arr.length, (char) 0);
	}

	/** The chars of arr; if zerobased, up to the first #0. */
	public static String fpc_widechararray_to_unicodestr(char[] arr, boolean zerobased)
	{
		int n = arr.length;
		if (zerobased)
			for (int i = 0; i < arr.length; i++)
				if (arr[i] == 0)
				{
					n = i;
					break;
				}
		return new String(arr, 0, n);
	}

	// ---------------------------------------------------------------- chars
	// A single AnsiChar maps to the UnicodeChar of the same code (0..255).

	public static byte fpc_uchar_to_char(char c)
	{
		return c <= 0xFF ? (byte) c : (byte) '?';
	}

	public static char fpc_char_to_uchar(byte c)
	{
		return (char) (c & 0xFF);
	}

	public static String fpc_char_to_unicodestr(byte c)
	{
		return String.valueOf((char) (c & 0xFF));
	}

	public static AnsistringClass fpc_char_to_ansistr(byte c, short cp)
	{
		return new AnsistringClass(new byte[] { c }, 1, cp);
	}

	public static ShortstringClass fpc_char_to_shortstr(byte c)
	{
		ShortstringClass result = ShortstringClass.CreateEmpty((byte) -1);
		result.setBytes(new byte[] { c }, 1);
		return result;
	}

	/** UpCase: 'a'..'z' become 'A'..'Z', other chars are kept. */
	public static char upCase(char c)
	{
		return (c >= 'a' && c <= 'z') ? (char) (c - 32) : c;
	}

	// ---------------------------------------------------------------- AnsiString and ShortString

	private static byte[] bytes(AnsistringClass a)
	{
		return AnsistringClass.internChars(a);
	}

	private static AnsistringClass ansi(byte[] b, int len, short cp)
	{
		return len <= 0 ? null : new AnsistringClass(b, len, cp);
	}

	public static AnsistringClass fpc_unicodestr_to_ansistr(String s, short cp)
	{
		s = us(s);
		return s.isEmpty() ? null : new AnsistringClass(s, cp);
	}

	public static String fpc_ansistr_to_unicodestr(AnsistringClass a)
	{
		return a == null ? "" : a.toUnicodeString();
	}

	/** SetLength: cut, or padded with #0; length 0 gives the empty (null) string. */
	public static void fpc_ansistr_setlength(AnsistringClass[] s, int l, short cp)
	{
		byte[] b = bytes(s[0]);
		s[0] = ansi(java.util.Arrays.copyOf(b, Math.max(l, 0)), l, s[0] == null ? cp : s[0].codePage());
	}

	/** s[index] := c (1-based); gives the changed string. */
	public static AnsistringClass fpc_ansistr_setchar(AnsistringClass s, int index, byte c)
	{
		byte[] b = bytes(s);
		b[index - 1] = c;
		return new AnsistringClass(b, b.length, s.codePage());
	}

	/** Copy(s, index, count) with Pascal's clamping. */
	public static AnsistringClass fpc_ansistr_copy(AnsistringClass s, int index, int count)
	{
		byte[] b = bytes(s);
		if (index < 1)
			index = 1;
		if (index > b.length || count <= 0)
			return null;
		int end = (long) index - 1 + count > b.length ? b.length : index - 1 + count;
		byte[] r = java.util.Arrays.copyOfRange(b, index - 1, end);
		return ansi(r, r.length, s.codePage());
	}

	public static void fpc_ansistr_concat(AnsistringClass[] dests, AnsistringClass s1, AnsistringClass s2, short cp)
	{
		byte[] b1 = bytes(s1);
		byte[] b2 = bytes(s2);
		byte[] r = java.util.Arrays.copyOf(b1, b1.length + b2.length);
		System.arraycopy(b2, 0, r, b1.length, b2.length);
		dests[0] = ansi(r, r.length, cp);
	}

	/** 0 when both hold the same bytes, otherwise not 0. */
	public static int fpc_ansistr_compare_equal(AnsistringClass s1, AnsistringClass s2)
	{
		return java.util.Arrays.equals(bytes(s1), bytes(s2)) ? 0 : 1;
	}

	/** dests := s1 + s2, cut to maxlen characters. */
	public static void fpc_shortstr_concat(ShortstringClass dests, int maxlen, ShortstringClass s1, ShortstringClass s2)
	{
		byte[] r = new byte[s1.curlen + s2.curlen];
		System.arraycopy(s1.fdata, 0, r, 0, s1.curlen);
		System.arraycopy(s2.fdata, 0, r, s1.curlen, s2.curlen);
		dests.setBytes(r, Math.min(r.length, maxlen));
	}

	public static AnsistringClass fpc_shortstr_to_ansistr(ShortstringClass s, short cp)
	{
		return ansi(s.fdata, s.curlen, cp);
	}

	// ---------------------------------------------------------------- string routines

	/** Position (1-based) of substr in s, 0 if absent. */
	public static int Pos(String substr, String s)
	{
		substr = us(substr);
		if (substr.isEmpty())
			return 0;
		return us(s).indexOf(substr) + 1;
	}

	/** Position (1-based) of the AnsiChar c in s, 0 if absent. */
	public static int Pos(byte c, String s)
	{
		return us(s).indexOf(fpc_char_to_uchar(c)) + 1;
	}

	/** Delete(s, index, count) with Pascal's clamping. */
	public static void Delete(String[] s, int index, int count)
	{
		String str = us(s[0]);
		if (index < 1 || index > str.length() || count <= 0)
			return;
		int end = (long) index - 1 + count > str.length() ? str.length() : index - 1 + count;
		s[0] = str.substring(0, index - 1) + str.substring(end);
	}

	/**
	 * Val for an integer of destsize bytes: code[0] is 0, or the 1-based position of the first bad
	 * character (the result is then 0). Accepts blanks, a sign and the prefixes $, x, 0x, % and &.
	 */
	public static int fpc_val_sint_unicodestr(int destsize, String s, int[] code)
	{
		s = us(s);
		int len = s.length();
		int pos = 1;
		boolean negative = false;
		int base = 10;
		code[0] = 1;
		if (len == 0)
			return 0;
		while (pos <= len && (s.charAt(pos - 1) == ' ' || s.charAt(pos - 1) == '\t'))
			pos++;
		if (pos <= len)
		{
			char c = s.charAt(pos - 1);
			if (c == '-')
			{
				negative = true;
				pos++;
			}
			else if (c == '+')
				pos++;
		}
		if (pos <= len)
		{
			char c = s.charAt(pos - 1);
			if (c == '$' || c == 'x' || c == 'X')
			{
				base = 16;
				pos++;
			}
			else if (c == '%')
			{
				base = 2;
				pos++;
			}
			else if (c == '&')
			{
				base = 8;
				pos++;
			}
			else if (c == '0' && pos < len && (s.charAt(pos) == 'x' || s.charAt(pos) == 'X'))
			{
				base = 16;
				pos += 2;
			}
		}
		while (pos < len && s.charAt(pos - 1) == '0')
			pos++;
		code[0] = pos;
		if (pos > len)
			return 0;
		if (s.charAt(pos - 1) == 0)
		{
			if (pos > 1 && s.charAt(pos - 2) == '0')
				code[0] = 0;
			return 0;
		}
		long maxNew = base == 10 ? 0x7FFFFFFFL + (negative ? 1 : 0) : 0xFFFFFFFFL;
		long temp = 0;
		while (pos <= len)
		{
			char c = s.charAt(pos - 1);
			int u;
			if (c >= '0' && c <= '9')
				u = c - '0';
			else if (c >= 'A' && c <= 'F')
				u = c - 'A' + 10;
			else if (c >= 'a' && c <= 'f')
				u = c - 'a' + 10;
			else if (c == 0)
				break;
			else
				u = 16;
			if (u >= base || temp * base > maxNew - u)
			{
				code[0] = pos;
				return 0;
			}
			temp = temp * base + u;
			pos++;
		}
		code[0] = 0;
		int result = (int) temp;
		if (negative)
			result = -result;
		if (!negative && base != 10)
		{
			if (destsize == 1)
				result = (byte) result;
			else if (destsize == 2)
				result = (short) result;
		}
		return result;
	}

	/**
	 * Val for a real: blanks, sign, digits, '.', digits, exponent. code[0] is 0, or the 1-based
	 * position of the first bad character (the result is then 0).
	 */
	public static double fpc_val_real_unicodestr(String s, int[] code)
	{
		s = us(s);
		int len = s.length();
		int pos = 1;
		code[0] = 1;
		while (pos <= len && (s.charAt(pos - 1) == ' ' || s.charAt(pos - 1) == '\t'))
			pos++;
		int start = pos;
		if (pos <= len && (s.charAt(pos - 1) == '-' || s.charAt(pos - 1) == '+'))
			pos++;
		boolean digits = false;
		while (pos <= len && s.charAt(pos - 1) >= '0' && s.charAt(pos - 1) <= '9')
		{
			pos++;
			digits = true;
		}
		if (pos <= len && s.charAt(pos - 1) == '.')
		{
			pos++;
			while (pos <= len && s.charAt(pos - 1) >= '0' && s.charAt(pos - 1) <= '9')
			{
				pos++;
				digits = true;
			}
		}
		code[0] = pos;
		if (!digits)
			return 0.0;
		if (pos <= len && (s.charAt(pos - 1) == 'e' || s.charAt(pos - 1) == 'E'))
		{
			pos++;
			if (pos <= len && (s.charAt(pos - 1) == '-' || s.charAt(pos - 1) == '+'))
				pos++;
			code[0] = pos;
			if (pos > len || s.charAt(pos - 1) < '0' || s.charAt(pos - 1) > '9')
				return 0.0;
			while (pos <= len && s.charAt(pos - 1) >= '0' && s.charAt(pos - 1) <= '9')
				pos++;
		}
		code[0] = pos;
		if (pos <= len && s.charAt(pos - 1) != 0)
			return 0.0;
		String num = s.substring(start - 1, pos - 1);
		if (num.endsWith("."))
			num = num + "0";
		code[0] = 0;
		return Double.parseDouble(num);
	}

	// ---------------------------------------------------------------- numbers

	/** Round: to the nearest integer, halves to even. */
	public static long fpc_round_real(double d)
	{
		return (long) Math.rint(d);
	}

	public static long trunc(double d)
	{
		return (long) d;
	}

	public static double fpc_frac_real(double d)
	{
		return d % 1.0;
	}

	public static double fpc_abs_real(double d)
	{
		return Math.abs(d);
	}

	public static double fpc_sqrt_real(double d)
	{
		return Math.sqrt(d);
	}

	/** Unsigned z div n. */
	public static long fpc_div_qword(long n, long z)
	{
		return Long.divideUnsigned(z, n);
	}

	/** Unsigned z mod n. */
	public static long fpc_mod_qword(long n, long z)
	{
		return Long.remainderUnsigned(z, n);
	}

	private static final java.util.Random random = new java.util.Random();

	/** Random(l): 0 <= result < l; 0 when l <= 0. */
	public static int Random(int l)
	{
		return l <= 0 ? 0 : random.nextInt(l);
	}
}
