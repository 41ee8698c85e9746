package obnorix.Base;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Formatter;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBStrUtils
{

	public static final short CP_UTF8 = -535;
	static final byte SLASH = 47;
	public static int UNI_MAX_BMP = 65535;
	public static int UNI_MAX_UTF16 = 2162687;
	public static int UNI_REPLACEMENT_CHAR = 65533;
	public static int UNI_SUR_HIGH_END = 56319;
	public static int UNI_SUR_HIGH_START = 55296;
	public static int UNI_SUR_LOW_END = 57343;
	public static int UNI_SUR_LOW_START = 56320;
	public static int halfBase = 65536;
	public static int halfMask = 1023;
	public static int halfShift = 10;
	public static byte[] trailingBytesForUTF8;
	public static String EmptyString;

	static
	{
		system.fpc_tcon_byte_array_from_string("\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0202\u0303\u0303\u0303\u0303\u0404\u0404\u0505\u0505", trailingBytesForUTF8 = new byte[256], 0, 256);
		EmptyString = "";
	}

	public static final String
	prefixString(String S, int Count, char C)
	{
		StringBuilder Buf = new StringBuilder(((S == null) ? 0 : S.length()) + Count);
		for (int I = 1; I <= Count; I++)
			Buf.append(C);
		return Buf.append(S).toString();
	}

	public static final String
	suffixString(String S, int Count, char C)
	{
		if (C != (char)0 && Count != 0)
		{
			StringBuilder Buf = new StringBuilder(S);
			for (int I = 1; I <= Count; I++)
				Buf.append(C);
			S = Buf.toString();
		}
		return S;
	}

	static final void
	createGlobalStringConverter()
	{
		SBUtils.acquireGlobalLock();
		try
		{
			if (G_StringConverter != null)
			{
				SBUtils.unregisterGlobalObject(G_StringConverter);
				Object[] spread = {G_StringConverter};
				SBUtils.freeAndNil(spread);
				G_StringConverter = (TElStringConverter)spread[0];
			}
			G_StringConverter = SBUnicode.createUnicodeStringConverter();
			SBUtils.registerGlobalObject(G_StringConverter);
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}
	}

	static final TElStringConverter
	getGlobalStringConverter()
	{
		if (G_StringConverter == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_StringConverter == null)
					createGlobalStringConverter();
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
		return G_StringConverter;
	}

	public static final int
	stringCompareIgnoreCase(String S1, String S2)
	{
		if (S1 != null)
			return (S2 != null) ? S1.compareToIgnoreCase(S2) : 1;
		return (S2 != null) ? -1 : 0;
	}

	public static final boolean
	stringEquals(String S1, String S2)
	{
		boolean Result = false;
		if (S1 != null)
		{
			if (S2 != null)
				Result = S1.equals(S2);
		}
		else if (S2 == null)
			Result = true;
		return Result;
	}

	public static final boolean
	stringEquals(String S1, String S2, boolean IgnoreCase)
	{
		boolean Result = false;
		if (S1 != null)
		{
			if (S2 != null)
				Result = !IgnoreCase ? S1.equals(S2) : S1.equalsIgnoreCase(S2);
		}
		else if (S2 == null)
			Result = true;
		return Result;
	}

	public static final boolean
	stringEqualsIgnoreCase(String S1, String S2)
	{
		boolean Result = false;
		if (S1 != null)
		{
			if (S2 != null)
				Result = S1.equalsIgnoreCase(S2);
		}
		else if (S2 == null)
			Result = true;
		return Result;
	}

	public static final boolean
	stringEquals(String S1, String S2, int Length)
	{
		boolean Result = false;
		if (S1 != null)
		{
			if (S2 != null)
				Result = S1.regionMatches(0, S2, 0, Length);
		}
		else if (S2 == null)
			Result = true;
		return Result;
	}

	public static final boolean
	stringEquals(String S1, String S2, int Length, boolean IgnoreCase)
	{
		boolean Result = false;
		if (S1 != null)
		{
			if (S2 != null)
				Result = S1.regionMatches(IgnoreCase, 0, S2, 0, Length);
		}
		else if (S2 == null)
			Result = true;
		return Result;
	}

	public static final boolean
	stringEquals(String S1, int Index1, String S2, int Index2, int Length)
	{
		boolean Result = false;
		if (S1 != null)
		{
			if (S2 != null)
				Result = S1.regionMatches(Index1 - 1, S2, Index2 - 1, Length);
		}
		else if (S2 == null)
			Result = true;
		return Result;
	}

	public static final boolean
	stringEquals(String S1, int Index1, String S2, int Index2, int Length, boolean IgnoreCase)
	{
		boolean Result = false;
		if (S1 != null)
		{
			if (S2 != null)
				Result = S1.regionMatches(IgnoreCase, Index1 - 1, S2, Index2 - 1, Length);
		}
		else if (S2 == null)
			Result = true;
		return Result;
	}

	public static final int
	stringIndexOf(String S, char C)
	{
		return (S != null) ? S.indexOf(system.fpc_uchar_to_unicodestr(C)) + 1 : 0;
	}

	public static final int
	stringIndexOf(String S, char C, int StartIndex)
	{
		return (S != null) ? S.indexOf(system.fpc_uchar_to_unicodestr(C), StartIndex - 1) + 1 : 0;
	}

	public static final int
	stringIndexOf(String S, String SubStr)
	{
		return (S != null) ? S.indexOf(SubStr) + 1 : 0;
	}

	public static final int
	stringIndexOf(String S, String SubStr, int StartIndex)
	{
		return (S != null) ? S.indexOf(SubStr, StartIndex - 1) + 1 : 0;
	}

	public static final int
	stringIndexOfU(String S, char C)
	{
		return (S != null) ? S.indexOf(system.fpc_uchar_to_unicodestr(C)) + 1 : 0;
	}

	public static final String
	stringInsert(String S, int Index, char C)
	{
		StringBuilder Buf;
		if (S != null)
			Buf = new StringBuilder(S);
		else
			Buf = new StringBuilder();
		int Pos = Index - 1;
		if (Pos >= 0)
		{
			if (Buf.length() < Pos)
				Pos = Buf.length();
		}
		else
			Pos = 0;
		Buf.insert(Pos, C);
		return Buf.toString();
	}

	public static final String
	stringInsert(String S, int Index, String SubStr)
	{
		StringBuilder Buf;
		if (S != null)
			Buf = new StringBuilder(S);
		else
			Buf = new StringBuilder();
		if (!stringIsEmpty(SubStr))
		{
			int Pos = Index - 1;
			if (Pos >= 0)
			{
				if (Buf.length() < Pos)
					Pos = Buf.length();
			}
			else
				Pos = 0;
			Buf.insert(Pos, SubStr);
		}
		return Buf.toString();
	}

	public static final boolean
	stringIsEmpty(String S)
	{
		return (S != null) ? S.isEmpty() : true;
	}

	public static final int
	stringLastIndexOf(String S, char C)
	{
		return (S != null) ? S.lastIndexOf(system.fpc_uchar_to_unicodestr(C)) + 1 : 0;
	}

	public static final int
	stringLastIndexOf(String S, char C, int StartIndex)
	{
		return (S != null) ? S.lastIndexOf(system.fpc_uchar_to_unicodestr(C), StartIndex - 1) + 1 : 0;
	}

	public static final String
	wideStringRemove(String S, int StartIndex)
	{
		if (S != null && StartIndex >= 1)
		{
			if (S.length() >= StartIndex)
			{
				StringBuilder Buf = new StringBuilder(S);
				Buf.delete(StartIndex - 1, S.length());
				S = Buf.toString();
			}
		}
		else
			S = EmptyString;
		return S;
	}

	public static final String
	stringRemove(String S, int StartIndex)
	{
		return wideStringRemove(S, StartIndex);
	}

	public static final String
	wideStringRemove(String S, int StartIndex, int Count)
	{
		String Result;
		if (S != null)
		{
			if (StartIndex < 1)
				StartIndex = 1;
			int Len = (StartIndex + Count > S.length()) ? S.length() - StartIndex + 1 : Count;
			StringBuilder Buf = new StringBuilder(S);
			Buf.delete(StartIndex - 1, StartIndex + Len - 1);
			Result = Buf.toString();
		}
		else
			Result = EmptyString;
		return Result;
	}

	public static final String
	stringRemove(String S, int StartIndex, int Count)
	{
		return wideStringRemove(S, StartIndex, Count);
	}

	public static final String
	stringToLower(String S)
	{
		return (S != null) ? S.toLowerCase() : EmptyString;
	}

	public static final String
	stringToLowerInvariant(String S)
	{
		return (S != null) ? S.toLowerCase(new Locale("")) : EmptyString;
	}

	public static final boolean
	stringEndsWith(String S, String SubStr)
	{
		return stringEndsWith(S, SubStr, false);
	}

	public static final boolean
	stringEndsWith(String S, String SubStr, boolean IgnoreCase)
	{
		boolean Result;
		if (!stringIsEmpty(S) && !stringIsEmpty(SubStr) && SubStr.length() <= S.length())
		{
			if (!IgnoreCase)
				Result = S.endsWith(SubStr);
			else
				Result = S.regionMatches(true, S.length() - SubStr.length(), SubStr, 0, SubStr.length());
		}
		else
			Result = false;
		return Result;
	}

	public static final boolean
	stringStartsWith(String S, String SubStr)
	{
		return stringStartsWith(S, SubStr, false);
	}

	public static final boolean
	stringStartsWith(String S, String SubStr, boolean IgnoreCase)
	{
		if (!stringIsEmpty(S) && !stringIsEmpty(SubStr) && SubStr.length() <= S.length())
			return !IgnoreCase ? S.startsWith(SubStr) : S.regionMatches(true, 0, SubStr, 0, SubStr.length());
		return false;
	}

	public static final String
	stringCopy(String S)
	{
		return system.fpc_unicodestr_copy(S, 1, (S == null) ? 0 : S.length());
	}

	public static final String
	stringTrim(String S)
	{
		return (S != null) ? S.trim() : EmptyString;
	}

	public static final String
	stringTrimEnd(String S)
	{
		return trimRight(S);
	}

	public static final String
	stringTrimStart(String S)
	{
		return trimLeft(S);
	}

	public static final String
	stringToUpper(String S)
	{
		return (S != null) ? S.toUpperCase() : EmptyString;
	}

	public static final String
	stringToUpperInvariant(String S)
	{
		return (S != null) ? S.toUpperCase(new Locale("")) : EmptyString;
	}

	public static final String
	stringPadLeft(String S, char C, int TotalWidth)
	{
		while (((S == null) ? 0 : S.length()) < TotalWidth)
		{
			String[] Tmp = {S};
			system.fpc_unicodestr_concat(Tmp, system.fpc_uchar_to_unicodestr(C), S);
			S = Tmp[0];
		}
		return S;
	}

	public static final String
	stringPadRight(String S, char C, int TotalWidth)
	{
		while (((S == null) ? 0 : S.length()) < TotalWidth)
		{
			String[] Tmp = {S};
			system.fpc_unicodestr_concat(Tmp, S, system.fpc_uchar_to_unicodestr(C));
			S = Tmp[0];
		}
		return S;
	}

	public static final boolean
	domainNameMatchesCertSN(String ADomainName, String ASpec, TElStringList AAlternativeNames)
	{
		boolean Result = false;
		String Spec = null;
		String DomainName = null;
		int i = 0;
		int j = 0;

		Spec = stringToLower(stringTrim(ASpec));
		DomainName = stringToLower(stringTrim(ADomainName));

		j = (DomainName == null) ? 0 : DomainName.length();
		i = (Spec == null) ? 0 : Spec.length();
		/* An empty domain name doesn't match anything */
		if ((j == 0) || (i == 0))
			return Result;
		/* Domain names with asterisks never match */
		if (stringIndexOf(DomainName, '*') >= 1)
			return Result;
		/* Names that match literally are always accepted */
		if (stringEquals(DomainName, Spec))
		{
			Result = true;
			return Result;
		}
		/* Further, only asterisked names can match */
		if (stringIndexOf(Spec, '*') < 1)
			return Result;
		/* Now, process the asterisked name, comparing both names from the end */
		do
		{
			int Star_i = i - 1;
			if (Spec.charAt(Star_i) == '*')
			{
				/* the part of the spec after "*." may be one of the alternative names */
				if ((AAlternativeNames != null) && (AAlternativeNames.getCount() > 0))
				{
					String Mask = stringSubstring(Spec, i + 2, (Spec == null) ? 0 : Spec.length());
					int Last = AAlternativeNames.getCount() - 1;
					for (int ix = 0; ix <= Last; ix++)
					{
						if (stringEquals(Mask, AAlternativeNames.getString(ix)))
						{
							Result = true;
							return Result;
						}
					}
				}
				/* the asterisk consumes one hostname component */
				while (j >= 1 && DomainName.charAt(j - 1) != '.')
					j = j - 1;
				i = Star_i;
			}
			if ((j >= 1) && (i >= 1))
			{
				i = i - 1;
				j = j - 1;
				if (Spec.charAt(i) != DomainName.charAt(j))
					return Result;
			}
			/* one of the names has ended before the other one */
			if ((i < 1 && i < j) || (j < 1 && i > j))
				return Result;
		}
		while (i >= 1 || i != j);
		/* All the above tests were passed, so it's a match */
		Result = true;
		return Result;
	}

	public static final int
	countFoldersInPath(String APath)
	{
		int Result = 0;
		int i = 0;
		i = 1;
		while (true)
		{
			if (!(((APath == null) ? 0 : APath.length()) >= i))
				break;
			if (APath.charAt(i - 1) == '/')
				if (i > 1)
					Result = Result + 1;
			i = i + 1;
		}
		return Result;
	}

	static TElStringConverter G_StringConverter;

	public static final byte[]
	strToUTF8(String AStr)
	{
		TElStringConverter Converter = getGlobalStringConverter();
		if (Converter == null)
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
		return Converter.strToUtf8(AStr);
	}

	public static final String
	utf8ToStr(byte[] AStr)
	{
		TElStringConverter Converter = getGlobalStringConverter();
		if (Converter == null)
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
		return Converter.utf8ToStr(AStr);
	}

	public static final byte[]
	encodeString(String AString, String ACodePage)
	{
		AnsistringClass Buffer = null;
		AnsistringClass[] EncResult = {null};
		TPlConverter PlConverter = new TPlConverter();
		try
		{
			PlConverter.setSrcCharsetName("unicode");
			PlConverter.setDstCharsetName(ACodePage);

			Buffer = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(AString));
			PlConverter.convert(Buffer, EncResult, (short)0);

			return SBUtils.bytesOfAnsiString(EncResult[0]);
		}
		finally
		{
			Object[] spread = {PlConverter};
			SBUtils.freeAndNil(spread);
		}
	}

	public static final String
	decodeString(byte[] AString, String ACodePage)
	{
		AnsistringClass Buffer = null;
		AnsistringClass[] DecResult = {null};
		TPlConverter PlConverter = new TPlConverter();
		try
		{
			PlConverter.setSrcCharsetName(ACodePage);
			PlConverter.setDstCharsetName("unicode");

			Buffer = SBUtils.ansiStringOfBytes(AString);
			PlConverter.convert(Buffer, DecResult, (short)0);

			AnsistringClass Decoded = DecResult[0];
			return SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(Decoded), 0, (Decoded == null) ? 0 : Decoded.length());
		}
		finally
		{
			Object[] spread = {PlConverter};
			SBUtils.freeAndNil(spread);
		}
	}

	public static final byte[]
	strToWideStr(String AStr)
	{
		TElStringConverter Converter = getGlobalStringConverter();
		if (Converter == null)
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
		return Converter.strToWideStr(AStr);
	}

	public static final String
	wideStrToStr(byte[] AStr)
	{
		TElStringConverter Converter = getGlobalStringConverter();
		if (Converter == null)
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
		return Converter.wideStrToStr(AStr);
	}

	public static final byte[]
	unicodeChangeEndianness(byte[] Str)
	{
		byte[] Result = {};
		Result = new byte[0];
		Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[((Str == null) ? 0 : Str.length)], false, true);
		{
			int i = 0;
			while ((((Str == null) ? 0 : Str.length) - 1) >= i)
			{
				Result[i] = (byte)(Str[i + 1] & 0xFF);
				Result[i + 1] = (byte)(Str[i] & 0xFF);
				i = i + 2;
			}
		}
		return Result;
	}

	public static final long
	strMixToInt64(String S)
	{
		long Result = 0L;
		int Len = (S == null) ? 0 : S.length();
		/* only the digits are taken into account */
		for (int I = 0; I < Len; I++)
		{
			int Ch = S.charAt(I);
			if (Ch >= '0' && Ch <= '9')
				Result = (Ch - '0') + Result * 10L;
		}
		return Result;
	}

	public static final String
	formatG(FormatVars var, double v)
	{
		String Result = "";
		Result = (new Double(v)).toString();
		int i$result = stringIndexOf(Result, ".0");
		/* drop a trailing ".0" */
		if (((Result == null) ? 0 : Result.length()) - 1 == i$result)
		{
			String[] Tmp = {Result};
			system.Delete(Tmp, i$result, 2);
			Result = Tmp[0];
		}
		return Result;
	}

	public static final Object[]
	compactArr(FormatVars var, Object[] arr)
	{
		Object[] Result = {};
		int J = 0;
		int I = 0;
		Result = new Object[0];
		Result = (Object[])system.fpc_setlength_dynarr_generic(Result, new Object[(arr != null? arr.length : 0)], false, true);
		J = 0;
		I = 0;
		while ((I <= ((arr != null? arr.length : 0) - 1)))
		{
			if (arr[I] != null)
			{
				Result[J] = arr[I];
				J = J + 1;
			}
			I = I + 1;
		}
		Result = (Object[])system.fpc_setlength_dynarr_generic(Result, new Object[J + 1], false, true);
		return Result;
	}

	// Perform sprintf
	public static final String
	format(Locale ALocale, String AFormat, final Object[] VArgs)
	{
		String Result = "";
		FormatVars __vars = new FormatVars();
		Object[] Args = new Object[(VArgs != null? VArgs.length : 0)];
		system.fpc_copy_shallow_array(VArgs, Args, -1, -1);
		int I = 1;
		int VArgCounter = 0;
		while (((AFormat == null) ? 0 : AFormat.length()) >= I)
		{
			if ((AFormat.charAt(I - 1) == '%') && (I + 1 <= AFormat.length()))
			{
				int NextChar = system.fpc_uchar_to_char(AFormat.charAt(I)) & 0xFF;
				if ((NextChar >= 'a' && NextChar <= 'z') || (NextChar >= 'A' && NextChar <= 'Z') || (NextChar >= '0' && NextChar <= '9'))
				{
					if (AFormat.charAt(I) != 'g' && AFormat.charAt(I) != 'f')
					{
						Result = new StringBuilder().append(Result).append(system.fpc_uchar_to_unicodestr(AFormat.charAt(I - 1))).toString();
						I = I + 1;
					}
					else
					{
						// handle %g, %f
						if (!(Args[VArgCounter] instanceof Double))
							throw new UnknownFormatConversionException("Corresponding parameter is not Double");
						Result = new StringBuilder().append(Result).append(formatG(__vars, (Double)Args[VArgCounter])).toString();
						Args[VArgCounter] = null;
						I = I + 2;
					}
					VArgCounter = VArgCounter + 1;
					continue;
				}
			}
			Result = new StringBuilder().append(Result).append(system.fpc_uchar_to_unicodestr(AFormat.charAt(I - 1))).toString();
			I = I + 1;
		}
		return new Formatter(ALocale).format(Result, compactArr(__vars, Args)).toString();
	}

	public static final String
	format(String AFormat, final Object[] VArgs)
	{
		Object[] Args = new Object[(VArgs != null? VArgs.length : 0)];
		system.fpc_copy_shallow_array(VArgs, Args, -1, -1);
		return format(null, AFormat, Args);
	}

	public static final String
	defEncodingToStr(byte[] Value)
	{
		String Result = "";
		if ((Value != null? Value.length : 0) <= 0)
			return Result;
		Result = SBUtils.getStringUTF8(Value, 0, (Value != null? Value.length : 0));
		return Result;
	}

	public static final byte[]
	strToDefEncoding(String str)
	{
		if (((str == null) ? 0 : str.length()) == 0)
			return SBUtils.emptyArray();
		return str.getBytes();
	}

	public static final String
	lowerCase(String str)
	{
		String Result = "";
		Result = str.toLowerCase();
		return Result;
	}

	public static final boolean
	sameText(String S1, String S2)
	{
		boolean Result = false;
		Result = (S1.compareToIgnoreCase(S2) == 0);
		return Result;
	}

	public static final String
	upperCase(String str)
	{
		String Result = "";
		Result = str.toUpperCase();
		return Result;
	}

	public static final String
	expandFileName(String fName)
	{
		String Result = "";
		File f = null;
		f = new File(fName);
		Result = f.getAbsolutePath();
		return Result;
	}

	static final int
	lastSeparatorPos(String s)
	{
		int Result = 0;
		char ch = 0;
		int i = 0;
		Result = 0;
		i = s == null ? 0 : s.length();
		while (i >= 1)
		{
			ch = s.charAt(i - 1);
			if (ch == '\\' || ch == SLASH)
			{
				Result = i;
				return Result;
			}
			i = i - 1;
		}
		return Result;
	}

	public static final String
	intToStr(int value)
	{
		String Result = "";
		Result = Integer.toString(value);
		return Result;
	}

	public static final String
	intToStr(long value)
	{
		String Result = "";
		Result = Long.toString(value);
		return Result;
	}

	public static final String
	composeURL(String AProtocol, String AUsername, String APassword, String AHost, short APort, String APath, String AAnchor, String AParameters)
	{
		String Result = "";
		StringBuilder Buf = new StringBuilder();

		int port = APort & 0xFFFF;
		if (((AProtocol == null) ? 0 : AProtocol.length()) > 0)
		{
			/* append protocol if nonempty */
			Buf.append(AProtocol);
			Buf.append("://");
		}
		if (((AUsername == null) ? 0 : AUsername.length()) > 0 || ((APassword == null) ? 0 : APassword.length()) > 0)
		{
			/* append username and/or password if nonempty */
			Buf.append(AUsername);
			Buf.append(':');
			Buf.append(APassword);
			Buf.append('@');
		}
		Buf.append(AHost); // append host as is
		if (port != 0)
		{
			/* append port as necessary */
			Buf.append(':');
			Buf.append(intToStr(port));
		}
		if (((APath == null) ? 0 : APath.length()) > 0)
		{
			/* append path if nonempty, and prepend / if necessary */
			if (!(APath.charAt(0) == '/'))
				Buf.append('/');
			Buf.append(APath);
		}
		if (((AParameters == null) ? 0 : AParameters.length()) > 0)
		{
			/* append parameters if nonempty, and prepend ? if necessary */
			if (!(AParameters.charAt(0) == '?'))
				Buf.append('?');
			Buf.append(AParameters);
		}
		if (((AAnchor == null) ? 0 : AAnchor.length()) > 0)
		{
			/* append anchor if nonempty, and prepend # if necessary */
			if (!(AAnchor.charAt(0) == '#'))
				Buf.append('#');
			Buf.append(AAnchor);
		}
		Result = Buf.toString();
		return Result;
	}

	public static final TElParseURLResult
	parseURL(String AURL, boolean AWant_path)
	{
		TElParseURLResult Result = new TElParseURLResult();
		parseURL(AURL, AWant_path, "http").fpcDeepCopy(Result);
		return Result;
	}

	/* Parses URL into its components.
	  AWant_path controls whether a spec without protocol, host separators and port
	  is taken as a path (true) or as a host (false).
	  ADefaultProtocol is used if there is no leading protocol:// in the spec. */
	public static final TElParseURLResult
	parseURL(String AURL, boolean AWant_path, String ADefaultProtocol)
	{
		TElParseURLResult Result = new TElParseURLResult();
		Result.Protocol = "";
		Result.Username = "";
		Result.Password = "";
		Result.Host = "";
		Result.Path = "";
		Result.Anchor = "";
		Result.Parameters = "";
		Result.Port = 0;
		String[] __tmp_2 = {Result.Protocol};
		String[] __tmp_3 = {Result.Username};
		String[] __tmp_4 = {Result.Password};
		String[] __tmp_5 = {Result.Host};
		short[] __tmp_6 = {(short)(Result.Port & 0xFFFF)};
		String[] __tmp_7 = {Result.Path};
		String[] __tmp_8 = {Result.Anchor};
		String[] __tmp_9 = {Result.Parameters};
		parseURL(AURL, AWant_path, __tmp_2, __tmp_3, __tmp_4, __tmp_5, __tmp_6, __tmp_7, __tmp_8, __tmp_9, ADefaultProtocol);
		Result.Protocol = __tmp_2[0];
		Result.Username = __tmp_3[0];
		Result.Password = __tmp_4[0];
		Result.Host = __tmp_5[0];
		Result.Port = (short)(__tmp_6[0] & 0xFFFF);
		Result.Path = __tmp_7[0];
		Result.Anchor = __tmp_8[0];
		Result.Parameters = __tmp_9[0];
		return Result;
	}

	public static final void
	parseURL(String AURL, boolean AWant_path, String[] AProtocol, String[] AUsername, String[] APassword, String[] AHost, short[] APort, String[] APath, String[] AAnchor, String[] AParameters)
	{
		String[] __tmp_1 = {AProtocol[0]};
		String[] __tmp_2 = {AUsername[0]};
		String[] __tmp_3 = {APassword[0]};
		String[] __tmp_4 = {AHost[0]};
		short[] __tmp_5 = {(short)(APort[0] & 0xFFFF)};
		String[] __tmp_6 = {APath[0]};
		String[] __tmp_7 = {AAnchor[0]};
		String[] __tmp_8 = {AParameters[0]};
		parseURL(AURL, AWant_path, __tmp_1, __tmp_2, __tmp_3, __tmp_4, __tmp_5, __tmp_6, __tmp_7, __tmp_8, "http");
		AProtocol[0] = __tmp_1[0];
		AUsername[0] = __tmp_2[0];
		APassword[0] = __tmp_3[0];
		AHost[0] = __tmp_4[0];
		APort[0] = (short)(__tmp_5[0] & 0xFFFF);
		APath[0] = __tmp_6[0];
		AAnchor[0] = __tmp_7[0];
		AParameters[0] = __tmp_8[0];
	}

	public static final void
	parseURL(String I_AURL, boolean AWant_path, String[] AProtocol, String[] AUsername, String[] APassword, String[] AHost, short[] APort, String[] APath, String[] AAnchor, String[] AParameters, String ADefaultProtocol)
	{
		int LI = 0;
		boolean Has_protocol = false;
		String Cursor = "";
		int SCIdx = 0;
		String Username_password = "";
		int H_idx = 0;
		int Ipv6_end_idx = 0;
		int D_idx = 0;
		int C_idx = 0;
		int Q_idx = 0;
		int HASH_idx = 0;

		AProtocol[0] = ADefaultProtocol;
		AUsername[0] = EmptyString;
		APassword[0] = EmptyString;
		AHost[0] = EmptyString;
		APort[0] = 0;
		APath[0] = "/";
		AParameters[0] = EmptyString;
		AAnchor[0] = EmptyString;
		if (system.fpc_unicodestr_compare_equal(I_AURL, EmptyString) == 0)
			return;
		Cursor = stringTrim(I_AURL);
		/* a leading "./" is skipped */
		if (Cursor.charAt(0) == '.' && Cursor.charAt(1) == '/')
			Cursor = stringSubstring(Cursor, 2);
		/* Detect protocol if present */
		SCIdx = stringIndexOf(Cursor, "://");
		Has_protocol = SCIdx >= 1;
		if (!Has_protocol)
			AProtocol[0] = ADefaultProtocol;
		else
			AProtocol[0] = stringSubstring(Cursor, 1, SCIdx - 1);
		/* protocolless //host/path spec */
		if (Cursor != null && Cursor.length() >= 2)
		{
			if (Cursor.charAt(0) == '/' && Cursor.charAt(1) == '/')
			{
				Cursor = stringSubstring(Cursor, 3);
				AProtocol[0] = ADefaultProtocol;
			}
		}
		if (SCIdx >= 1)
			Cursor = stringSubstring(Cursor, SCIdx + 3);
		/* Locate username and password, if any. A @ sign after the path spec
		  belongs to the path. */
		LI = stringIndexOf(Cursor, '/');
		D_idx = stringIndexOf(Cursor, '@');
		if (D_idx < 1 || (LI >= 1 && D_idx >= LI))
		{
			D_idx = -1;
			Username_password = "";
		}
		else
			Username_password = stringSubstring(Cursor, 1, D_idx - 1);
		Cursor = stringSubstring(Cursor, D_idx + 1);
		/* Bracketed IPv6 host */
		if (((Cursor == null) ? 0 : Cursor.length()) != 0 && Cursor.charAt(0) == '['
				&& (Ipv6_end_idx = stringIndexOf(Cursor, ']')) >= 1)
		{
			AHost[0] = stringSubstring(Cursor, 2, Ipv6_end_idx - 2);
			if (((Cursor == null) ? 0 : Cursor.length()) != Ipv6_end_idx)
				Cursor = stringSubstring(Cursor, Ipv6_end_idx + 1);
			else
				Cursor = "";
		}
		else
			Ipv6_end_idx = 0;
		/* Locate host */
		LI = stringIndexOf(Cursor, '/');
		H_idx = stringIndexOf(Cursor, ':');
		Q_idx = stringIndexOf(Cursor, '?');
		HASH_idx = stringIndexOf(Cursor, '#');
		/* Ensure that whatever following # or ? is anchor or parameters respectively,
		  not a part of path.*/
		if (Q_idx >= 1)
			if (HASH_idx >= 1)
				if (HASH_idx < Q_idx)
					Q_idx = 0;
		if (Q_idx >= 1)
		{
			/* Locate anchor part, if any */
			if (HASH_idx >= 1)
			{
				AParameters[0] = stringSubstring(Cursor, Q_idx, HASH_idx - 1 - Q_idx + 1);
				Cursor = stringRemove(Cursor, Q_idx, HASH_idx - Q_idx);
				HASH_idx = Q_idx;
			}
			else
			{
				AParameters[0] = stringSubstring(Cursor, Q_idx);
				Cursor = stringSubstring(Cursor, 1, Q_idx - 1);
			}
		}
		/* HASH_idx might have shifted after we trimmed out the parameters!*/
		if (Q_idx >= 1)
			if (LI < 1 || Q_idx < LI)
			{
				LI = stringIndexOf(Cursor, '/');
				H_idx = stringIndexOf(Cursor, ':');
			}
		if (HASH_idx >= 1)
		{
			AAnchor[0] = stringSubstring(Cursor, HASH_idx + 1);
			Cursor = stringSubstring(Cursor, 1, HASH_idx - 1);
		}
		/* Adjust LI and H_idx to account for relocated #anchor. */
		if (HASH_idx >= 1)
			if (LI < 1 || HASH_idx < LI)
			{
				LI = stringIndexOf(Cursor, '/');
				H_idx = stringIndexOf(Cursor, ':');
			}
		if (!(LI >= 1) && !(H_idx >= 1) && !(Has_protocol))
		{
			if (!AWant_path)
			{
				if (Ipv6_end_idx < 1)
					AHost[0] = Cursor;
				APort[0] = 0;
				APath[0] = "/";
			}
			else
			{
				if (Ipv6_end_idx < 1)
					AHost[0] = ""; /* Host part not specified here */
				APort[0] = 0;
				APath[0] = Cursor; /* Whole spec is path */
			}
		}
		else
			if (!(LI >= 1) && H_idx >= 1)
			{
				if (Ipv6_end_idx < 1)
					AHost[0] = stringSubstring(Cursor, 1, H_idx - 1); /* Up to first colon is host */
				APort[0] = (short)(strToInt(stringSubstring(Cursor, H_idx + 1, ((Cursor == null) ? 0 : Cursor.length()) - H_idx)) & 0xFFFF); /* The rest is port */
			}
			else
				if (H_idx < LI && H_idx >= 1) /* colon can actually be part of path, ie /users/fred:3 */
				{
					if (Ipv6_end_idx < 1)
						AHost[0] = stringSubstring(Cursor, 1, H_idx - 1); /* Up to first colon is host */
					APort[0] = (short)(strToInt(stringSubstring(Cursor, H_idx + 1, LI - H_idx - 1)) & 0xFFFF); /* Up to the slash is port */
					APath[0] = stringSubstring(Cursor, LI); /* Rest is path */
				}
				else
					if (!(LI >= 1) && LI == H_idx)
					{
						APath[0] = "";
						if (Ipv6_end_idx < 1)
							AHost[0] = Cursor;
						APort[0] = 0;
					}
					else
					{
						if (Ipv6_end_idx < 1)
							AHost[0] = stringSubstring(Cursor, 1, LI - 1); /* Up to first slash is host */
						APath[0] = stringSubstring(Cursor, LI); /* Rest is path */
					}
		if (((APath[0] == null) ? 0 : APath[0].length()) == 0)
			APath[0] = "/";
		if (((Username_password == null) ? 0 : Username_password.length()) > 0)
		{
			C_idx = stringIndexOf(Username_password, ':');
			if (C_idx < 1)
			{
				/* No colon, so we've got username */
				AUsername[0] = Username_password;
			}
			else
			{
				AUsername[0] = stringSubstring(Username_password, 1, C_idx - 1);
				APassword[0] = stringSubstring(Username_password, C_idx + 1);
			}
		}
	}

	public static final String
	sbExtractFilePath(String filename)
	{
		String Result = "";
		int l = 0;
		l = lastSeparatorPos(filename);
		if (l == 1)
			Result = system.fpc_uchar_to_unicodestr(filename.charAt(l - 1));
		else
			if (l > 1)
				Result = stringSubstring(filename, 1, l - 1);
			else
				Result = "";
		return Result;
	}

	public static final String
	sbExtractFileName(String filename)
	{
		String Result = "";
		int l = 0;
		l = lastSeparatorPos(filename);
		if (l >= 1)
			Result = stringSubstring(filename, l + 1, ((filename == null) ? 0 : filename.length()) - l);
		else
			Result = filename;
		return Result;
	}

	/* Returns the extension including the leading dot */
	public static final String
	sbExtractFileExt(String filename)
	{
		String Result = "";
		int D = 0;
		D = (filename == null) ? 0 : filename.length();
		while (D >= 1)
		{
			char ch = filename.charAt(D - 1);
			if (ch == '.' || ch == ':' || ch == '/' || ch == '\\')
			{
				if (ch == '.')
					Result = stringSubstring(filename, D, filename.length() - D + 1);
				break;
			}
			D = D - 1;
		}
		return Result;
	}

	public static final String
	sbExtractFileExt(String filename, boolean leadingdot)
	{
		String Result = EmptyString;
		int D = 0;
		D = (filename == null) ? 0 : filename.length();
		while (D >= 1)
		{
			char ch = filename.charAt(D - 1);
			if (ch == '.')
			{
				if (leadingdot)
					Result = stringSubstring(filename, D);
				else
					Result = stringSubstring(filename, D + 1);
				break;
			}
			if (ch == ':' || ch == '\\' || ch == '/')
				break;
			D = D - 1;
		}
		return Result;
	}

	public static final String
	replaceExt(String filename, String newext)
	{
		String Result = "";
		int D = 0;
		Result = filename;
		if (((newext == null) ? 0 : newext.length()) == 0)
			return Result;
		if (stringIndexOf(Result, '.') == 0)
			return Result;
		if (((Result == null) ? 0 : Result.length()) == stringIndexOf(Result, '.'))
			return Result;
		D = Result.length();
		while (D >= 1)
		{
			char ch = Result.charAt(D - 1);
			if (ch == '.' || ch == ':' || ch == '/' || ch == '\\')
			{
				/* the dot is kept, only the text after it is replaced */
				if (ch == '.')
					Result = new StringBuilder().append(stringSubstring(Result, 1, D)).append(newext).toString();
				break;
			}
			D = D - 1;
		}
		return Result;
	}

	/* Returns true if AFilename matches AMask. Wildcard chars in AMask are
	  ? (single char) and * (any number of chars). */
	public static final boolean
	filenameMatchesMask(String AFilename, String AMask, boolean ACaseSensitive)
	{
		boolean Result = true;
		int S_i = 1;
		int M_i = 1;
		int Bookmark_m_i = 0;
		int Skipped = 0;
		boolean Dot_spoken = false;
		int FLen = (AFilename == null) ? 0 : AFilename.length();
		int MLen = (AMask == null) ? 0 : AMask.length();

		while (Result && S_i <= FLen)
		{
			/* watch for a dot */
			if (AFilename.charAt(S_i - 1) == '.')
				Dot_spoken = true;
			if (M_i <= MLen && AMask.charAt(M_i - 1) == '?')
			{
				/* Any single char matches this */
			}
			else if (M_i <= MLen && AMask.charAt(M_i - 1) == '*')
			{
				int Next_m_i = M_i + 1;
				Skipped = 0;
				/* move mask until we get past *s, every ? consumes one filename char */
				while (Next_m_i <= MLen)
				{
					if (AMask.charAt(Next_m_i - 1) == '?')
					{
						Next_m_i = Next_m_i + 1;
						S_i = S_i + 1;
						Skipped = Skipped + 1;
						if (FLen + 1 == S_i)
							break;
					}
					else if (AMask.charAt(Next_m_i - 1) == '*')
						Next_m_i = Next_m_i + 1;
					else
						break;
				}
				/* skip filename chars up to the next char of the mask */
				while ((S_i <= FLen) && (Next_m_i > MLen
						|| ACaseSensitive && AFilename.charAt(S_i - 1) != AMask.charAt(Next_m_i - 1)
						|| !ACaseSensitive && system.upCase(AFilename.charAt(S_i - 1)) != system.upCase(AMask.charAt(Next_m_i - 1))))
					S_i = S_i + 1;
				/* Remember this location */
				Bookmark_m_i = M_i;
				M_i = Next_m_i;
				continue;
			}
			else
			{
				/* match one char and move further */
				if (M_i <= MLen && (ACaseSensitive && AFilename.charAt(S_i - 1) == AMask.charAt(M_i - 1)
						|| !ACaseSensitive && system.upCase(AFilename.charAt(S_i - 1)) == system.upCase(AMask.charAt(M_i - 1))))
					Result = true;
				else
					Result = false;
				if (!Result)
				{
					/* no match here; if there was an asterisk before, go back to it
					  and continue matching from there */
					Result = Bookmark_m_i >= 1;
					if (Result)
					{
						S_i = S_i - Skipped;
						M_i = Bookmark_m_i;
					}
					continue;
				}
			}
			S_i = S_i + 1;
			M_i = M_i + 1;
		}
		if (!Result)
			return Result;
		/* s index sits beyond the end of AFilename. m index may still point at something
		  in the mask -- unless it's one of the trailers like *., *.* */
		if (M_i <= MLen)
		{
			while (M_i <= MLen && AMask.charAt(M_i - 1) == '*')
				M_i = M_i + 1;
			if (MLen - 1 == M_i)
				if (AMask.charAt(M_i - 1) == '.')
					if (AMask.charAt(M_i) == '*')
						M_i = M_i + 2;
			if (MLen == M_i)
				if (!Dot_spoken)
					if (AMask.charAt(M_i - 1) == '.')
						M_i = M_i + 1;
		}
		Result = !(MLen >= M_i);
		return Result;
	}

	public static final String
	pathFirstComponent(String Path)
	{
		String Result = "";
		int I = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		if (stringIndexOf(Path, '\\') < 1)
			if (stringIndexOf(Path, '/') < 1)
				return Result;
		if (Path.charAt(0) == SLASH || Path.charAt(0) == '\\')
			I = 2;
		else
			I = 1;
		while (((Path == null) ? 0 : Path.length()) > I)
			if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
				break;
			else
				I = I + 1;
		if ((Path != null? Path.length() : 0) >= I)
		{
			if (Path.charAt(I - 1) == '\\' || Path.charAt(I - 1) == SLASH)
				Result = stringSubstring(Path, 1, I - 1);
			else
				Result = stringSubstring(Path, 1, I);
		}
		else
			Result = "";
		return Result;
	}

	/* Removes the first component from path */

	public static final String
	pathCutFirstComponent(String Path)
	{
		String Result = "";
		int I = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		if (Path.charAt(0) == SLASH || Path.charAt(0) == '\\')
			I = 2;
		else
			I = 1;
		while (((Path == null) ? 0 : Path.length()) > I)
			if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
				break;
			else
				I = I + 1;
		if (((Path == null) ? 0 : Path.length()) > I)
			Result = stringSubstring(Path, I + 1, ((Path == null) ? 0 : Path.length()) - I);
		else
			Result = "";
		return Result;
	}

	/* Removes the last component from path */

	public static final String
	pathCutLastComponent(String Path)
	{
		String Result = "";
		int I = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		I = Path.length();
		if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
			I = I - 1;
		while (I >= 1)
			if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
				break;
			else
				I = I - 1;
		if (I >= 1)
			Result = stringSubstring(Path, 1, I - 1);
		else
			Result = "";
		return Result;
	}

	/* Finds last component in path */

	public static final String
	pathLastComponent(String Path)
	{
		String Result = "";
		int I = 0;
		int st = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		I = Path.length();
		if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
			I = I - 1;
		st = I;
		while (st >= 1)
			if (Path.charAt(st - 1) == SLASH || Path.charAt(st - 1) == '\\')
				break;
			else
				st = st - 1;
		Result = stringSubstring(Path, st + 1, I - (st + 1) + 1);
		return Result;
	}

	/* Determines if given path points to a directory rather than file. To do so, it
	  searches for trailing / or \. */

	public static final boolean
	pathIsDirectory(String Path)
	{
		boolean Result = false;
		Result = false;
		if ((Path == null ? 0 : Path.length()) == 0)
			return Result;
		if ((Path.charAt(Path.length() - 1) == SLASH) || (Path.charAt(Path.length() - 1) == '\\'))
			Result = true;
		return Result;
	}

	/* Strips a trailing / or \ from path, if any */

	public static final String
	pathTrim(String Path)
	{
		String Result = "";
		int I = 0;
		Result = Path;
		I = Result == null ? 0 : Result.length();
		if (I > 0)
			if ((Result.charAt(I - 1) == SLASH) || (Result.charAt(I - 1) == '\\'))
				Result = stringSubstring(Result, 1, I - 1);
		return Result;
	}

	public static final String
	pathConcatenate(String Path, String MorePath)
	{
		String Result = "";
		String PathSep = "";
		String Paz = pathTrim(Path);
		String Fnmz = pathTrim(MorePath);
		if (((Paz == null ? 0 : Paz.length()) > 0) && ((Fnmz == null ? 0 : Fnmz.length()) > 0))
		{
			if ((Paz.charAt(Paz.length() - 1) != '\\') && (Fnmz.charAt(0) != '\\') && (Paz.charAt(Paz.length() - 1) != SLASH) && (Fnmz.charAt(0) != SLASH))
				PathSep = "/";
			else
				PathSep = "";
		}
		else
			PathSep = "";

		Result = Fnmz;
		if ((Paz == null ? 0 : Paz.length()) > 0)
		{
			String[] Tmp = {""};
			system.fpc_unicodestr_concat_multi(Tmp, new String[] {Paz, PathSep, Fnmz});
			Result = Tmp[0];
		}

		Result = pathNormalizeSlashes(Result);
		return Result;
	}

	/* Converts backward slashes to forward slashes */

	public static final String
	pathNormalizeSlashes(String Path)
	{
		String Result = "";
		int I = 0;
		int st = 0;
		st = 0;
		Result = stringSubstring(Path, 1, (Path == null? 0 : Path.length()));
		I = Result == null? 0 : Result.length();
		if (I >= 1)
			do
			{
				st = st + 1;
				if (Result.charAt(st - 1) == '\\')
					Result = system.fpc_unicodestr_setchar(Result, st, '/');
			}
			while (!(st >= I));
		return Result;
	}

	/* Swaps backward and forward slashes */

	public static final String
	pathReverseSlashes(String Path)
	{
		String Result = "";
		int I = 0;
		int st = 0;
		st = 0;
		Result = stringSubstring(Path, 1, (Path == null? 0 : Path.length()));
		I = Result == null? 0 : Result.length();
		if (I >= 1)
			do
			{
				st = st + 1;
				if (Result.charAt(st - 1) == '\\')
					Result = system.fpc_unicodestr_setchar(Result, st, '/');
				else
					if (Result.charAt(st - 1) == SLASH)
						Result = system.fpc_unicodestr_setchar(Result, st, '\\');
			}
			while (!(st >= I));
		return Result;
	}

	/* Enforces the use of forward slashes in the path, replacing back slashes with
	  forward slashes if necessary */

	public static final String
	pathEnforceForwardSlashes(String Path)
	{
		String Result = "";
		int I = 0;
		int st = 0;
		st = 0;
		Result = stringSubstring(Path, 1, (Path == null? 0 : Path.length()));
		I = Result == null? 0 : Result.length();
		if (I >= 1)
			do
			{
				st = st + 1;
				if (Result.charAt(st - 1) == '\\')
					Result = system.fpc_unicodestr_setchar(Result, st, '/');
			}
			while (!(st >= I));
		return Result;
	}

	public static final boolean
	pathMatchesMask(String APath, String AMask, boolean ACaseSensitive)
	{
		boolean Result = false;
		String I_APath = APath;
		String I_AMask = AMask;
		I_APath = pathNormalizeSlashes(I_APath);
		I_AMask = pathNormalizeSlashes(I_AMask);
		Result = filenameMatchesMask(I_APath, I_AMask, ACaseSensitive);
		return Result;
	}

	public static final boolean
	pathMatchesMask(String APath, String AMask)
	{
		boolean Result = false;
		Result = pathMatchesMask(APath, AMask, false);
		return Result;
	}

	/* Returns true if passed filename or path is in fact filemask with ? and/or *
	  fields. */

	public static final boolean
	isFileMask(String Filemask)
	{
		boolean Result = false;
		int I = 0;
		int Len = (Filemask == null) ? 0 : Filemask.length();
		for (I = 1; I <= Len; I++)
		{
			if (Filemask.charAt(I - 1) == '*' || Filemask.charAt(I - 1) == '?')
			{
				Result = true;
				return Result;
			}
		}
		return Result;
	}

	/* Returns the part of the mask before the last separator that precedes
	  the first ? or * */

	public static final String
	extractPathFromMask(String Pathmask)
	{
		String Result = "";
		int I = 0;
		int Len = (Pathmask == null) ? 0 : Pathmask.length();
		for (I = 1; I <= Len; I++)
		{
			if (Pathmask.charAt(I - 1) == SLASH || Pathmask.charAt(I - 1) == '\\')
				Result = stringSubstring(Pathmask, 1, I - 1);
			else
				if (Pathmask.charAt(I - 1) == '*' || Pathmask.charAt(I - 1) == '?')
					break;
		}
		return Result;
	}

	public static final String
	sftpNormalizePath(String APath)
	{
		String Result = "";
		TElStringList CS = null;
		int I = 0;
		/* a trailing / (or a trailing . or ..) must be kept in the result */
		boolean Ended_at_comp = false;
		String[] T1 = {};
		Ended_at_comp = (stringEndsWith(APath, "/") || stringEndsWith(APath, ".") || stringEndsWith(APath, ".."));
		T1 = stringSplit(APath, '/', true);
		CS = new TElStringList();
		try
		{
			int Last = (T1 != null? T1.length : 0) - 1;
			for (I = 0; I <= Last; I++)
			{
				if (T1[I].equals(".."))
				{
					if (CS.getCount() > 0)
						CS.removeAt(CS.getCount() - 1);
				}
				else
					if (!T1[I].equals("."))
						CS.add(T1[I]);
			}
			Result = "/";
			Last = CS.getCount() - 1;
			for (I = 0; I <= Last; I++)
			{
				Result = new StringBuilder().append(Result).append(CS.getString(I)).toString();
				if ((CS.getCount() - 1) != I)
					Result = new StringBuilder().append(Result).append("/").toString();
			}
			if (Ended_at_comp)
			{
				if (!stringEndsWith(Result, "/"))
					Result = new StringBuilder().append(Result).append("/").toString();
			}
		}
		finally
		{
			Object[] spread140 = {CS};
			SBUtils.freeAndNil(spread140);
			CS = (TElStringList)spread140[0];
		}
		return Result;
	}

	public static final String
	zipPathFirstComponent(String Path)
	{
		String Result = "";
		int I = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		if (Path.charAt(0) == SLASH || Path.charAt(0) == '\\')
			I = 2;
		else
			I = 1;
		while (((Path == null) ? 0 : Path.length()) > I)
			if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
				break;
			else
				I = I + 1;
		if (((Path == null) ? 0 : Path.length()) > I)
		{
			Result = stringSubstring(Path,  1, I - 1);
			if (((Result == null) ? 0 : Result.length()) > 1)
				if (Result.charAt(0) == SLASH || Result.charAt(0) == '\\')
					Result = stringSubstring(Result, 2, I - 2);
		}
		else
			Result = "";
		return Result;
	}

	public static final String
	zipPathCutFirstComponent(String Path)
	{
		String Result = "";
		int I = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		if (Path.charAt(0) == SLASH || Path.charAt(0) == '\\')
			I = 2;
		else
			I = 1;
		while (((Path == null) ? 0 : Path.length()) > I)
			if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
				break;
			else
				I = I + 1;
		if (((Path == null) ? 0 : Path.length()) > I)
			Result = stringSubstring(Path, I + 1, (Path == null ? 0 : Path.length()) -I);
		else
			Result = "";
		return Result;
	}

	public static final String
	zipPathCutLastComponent(String Path)
	{
		String Result = "";
		int I = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		I = Path.length();
		if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
			I = I - 1;
		while (I >= 1)
			if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
				break;
			else
				I = I - 1;
		if (I >= 1)
			Result = stringSubstring(Path, 1, I - 1);
		else
			Result = "";
		return Result;
	}

	public static final String
	zipPathLastComponent(String Path)
	{
		String Result = "";
		int I = 0;
		int st = 0;
		if (((Path == null) ? 0 : Path.length()) == 0)
			return Result;
		I = Path.length();
		if (Path.charAt(I - 1) == SLASH || Path.charAt(I - 1) == '\\')
			I = I - 1;
		st = I;
		while (st >= 1)
			if (Path.charAt(st - 1) == SLASH || Path.charAt(st - 1) == '\\')
				break;
			else
				st = st - 1;
		Result = stringSubstring(Path, st + 1, I - (st + 1) + 1);
		return Result;
	}

	public static final boolean
	zipPathIsDirectory(String Path)
	{
		boolean Result = false;
		Result = ((Path == null ? 0 : Path.length()) > 0) && ((Path.charAt((Path == null ? 0 : Path.length())-1) == SLASH) || (Path.charAt((Path == null ? 0 : Path.length())-1) == '\\'));
		return Result;
	}

	public static final String
	zipPathTrim(String Path)
	{
		String Result = "";
		int I = 0;
		Result = Path;
		I = Result == null ? 0 : Result.length();
		if (I > 0)
			if ((Result.charAt(I - 1) == SLASH) || (Result.charAt(I - 1) == '\\'))
				Result = stringSubstring(Result, 1, I - 1);
		return Result;
	}

	public static final String
	zipTrimLeadingSlash(String Path)
	{
		String Result = "";
		Result = Path;
		if ((Result == null ? 0 : Result.length()) > 0)
			if ((Result.charAt(0) == SLASH) || (Result.charAt(0) == '\\'))
				Result = stringSubstring(Result, 2, (Result == null ? 0 : Result.length()) -1);
		return Result;
	}

	public static final String
	zipPathConcatenate(String Path, String MorePath)
	{
		String Result = "";
		String PathSep = "";
		String Paz = zipPathTrim(Path);
		String Fnmz = zipPathTrim(MorePath);
		if (((Paz == null ? 0 : Paz.length()) > 0) && ((Fnmz == null ? 0 : Fnmz.length()) > 0))
		{
			if ((Paz.charAt(Paz.length() - 1) != '\\') && (Fnmz.charAt(0) != '\\') && (Paz.charAt(Paz.length() - 1) != SLASH) && (Fnmz.charAt(0) != SLASH))
				PathSep = "/";
			else
				PathSep = "";
		}
		else
			PathSep = "";
		Result = Fnmz;
		if ((Paz == null ? 0 : Paz.length()) > 0)
		{
			String[] Tmp = {""};
			system.fpc_unicodestr_concat_multi(Tmp, new String[] {Paz, PathSep, Fnmz});
			Result = Tmp[0];
		}
		Result = zipPathNormalizeSlashes(Result);
		return Result;
	}

	public static final String
	zipPathNormalizeSlashes(String Path)
	{
		String Result = "";
		int I = 0;
		int st = 0;
		st = 0;
		Result = stringSubstring(Path, 1, (Path == null? 0 : Path.length()));
		I = Result == null? 0 : Result.length();
		if (I >= 1)
			do
			{
				st = st + 1;
				if (Result.charAt(st - 1) == '\\')
					Result = system.fpc_unicodestr_setchar(Result, st, '/');
			}
			while (!(st >= I));
		return Result;
	}

	public static final String
	zipPathReverseSlashes(String Path)
	{
		String Result = "";
		int I = 0;
		int st = 0;
		st = 0;
		Result = stringSubstring(Path, 1, (Path == null? 0 : Path.length()));
		I = Result == null? 0 : Result.length();
		if (I >= 1)
			do
			{
				st = st + 1;
				if (Result.charAt(st - 1) == '\\')
					Result = system.fpc_unicodestr_setchar(Result, st, '/');
			}
			while (!(st >= I));
		return Result;
	}

	public static final boolean
	zipPathMatchesMask(String APath, String AMask, boolean ACaseSensitive)
	{
		boolean Result = false;
		String I_APath = APath;
		String I_AMask = AMask;
		I_APath = zipPathNormalizeSlashes(I_APath);
		I_AMask = zipPathNormalizeSlashes(I_AMask);
		Result = filenameMatchesMask(I_APath, I_AMask, ACaseSensitive);
		return Result;
	}

	public static final boolean zipPathMatchesMask(String APath, String AMask)
	{
		boolean Result = false;
		Result = zipPathMatchesMask(APath, AMask, false);
		return Result;
	}

	public static final boolean
	zipIsFileMask(String Filemask)
	{
		boolean Result = false;
		int I = 0;
		int Len = (Filemask == null) ? 0 : Filemask.length();
		for (I = 1; I <= Len; I++)
		{
			if (Filemask.charAt(I - 1) == '*' || Filemask.charAt(I - 1) == '?')
			{
				Result = true;
				return Result;
			}
		}
		return Result;
	}

	public static final String
	zipExtractPathFromMask(String Pathmask)
	{
		String Result = "";
		int I = 0;
		int Len = (Pathmask == null) ? 0 : Pathmask.length();
		for (I = 1; I <= Len; I++)
		{
			if (Pathmask.charAt(I - 1) == SLASH || Pathmask.charAt(I - 1) == '\\')
				Result = stringSubstring(Pathmask, 1, I - 1);
			else if (Pathmask.charAt(I - 1) == '*' || Pathmask.charAt(I - 1) == '?')
				break;
		}
		return Result;
	}

	/******************************************************************************
	 * Extended trim routine
	 *
	 * Parameters:
	 *   str : Input string where whitespaces must be trimmed
	 *   trimleft: If true, left part is trimmed
	 *   trimright: If true, right part is trimmed
	 *
	 * Spaces and tabs are trimmed; a string that consists of them only becomes nil
	 ******************************************************************************/

	public static final void
	trimEx(AnsistringClass[] str, boolean trimleft, boolean trimright)
	{
		AnsistringClass astr = null;
		int l = 0;
		int i = 0;

		astr = str[0];
		l = (astr == null)? 0 : astr.length();
		if ((l == 0) || (!(trimleft || trimright)))
			return;

		if (trimleft)
		{
			i = 1;

			while (l >= i)
			{
				if (((str[0].charAt(i - 1) & 0xFF) != 0x20) && ((str[0].charAt(i - 1) & 0xFF) != 0x09))
					break;
				i++;
			}
			if (l < i)
			{
				str[0] = null;
				return;
			}
		}
		else
			i = 1;

		if (trimright)
		{
			while (i <= l)
			{
				if (((str[0].charAt(l - 1) & 0xFF) != 0x20) && ((str[0].charAt(l - 1) & 0xFF) != 0x09))
					break;
				l--;
			}
			if (i > l)
			{
				str[0] = null;
				return;
			}
		}

		str[0] = sbCopy(str[0], i, l - i + 1);
	}

	public static final void
	trimSemicolon(String[] Str)
	{
		int s = 0;

		s = (Str[0] == null)? 0 : Str[0].length();
		while (s > 1)
		{
			if (Str[0].charAt(s - 1) == ';')
				s = s - 1;
			else
				break;
		}
		Str[0] = stringSubstring(Str[0], 1, s);
	}

	/* Converts a given integer to a string of at least ALength characters,
	  filling the left part with AFillChar */

	public static final String
	intToStrPadLeft(int AValue, int ALength, char AFillChar)
	{
		String Result = "";
		int i = 0;
		int numSize = 0;

		if (ALength < 0)
			ALength = 0;

		Result = intToStr(AValue);

		numSize = Result == null? 0 : Result.length();
		if (ALength > numSize)
		{
			String[] Tmp = {Result};
			system.fpc_unicodestr_setlength(Tmp, ALength);
			Result = Tmp[0];
			i = ALength - numSize;
			/* move the digits to the right end */
			for (int k = numSize; k >= 1; k--)
				Result = system.fpc_unicodestr_setchar(Result, k + i, Result.charAt(k - 1));
			/* fill the left part */
			for (int k = 1; k <= i; k++)
				Result = system.fpc_unicodestr_setchar(Result, k, AFillChar);
		}
		return Result;
	}

	public static final String
	extractWideFileName(String fname)
	{
		String Result = "";
		int l = 0;
		l = fname == null? 0 : fname.length();
		while (l >= 1)
		{
			if (fname.charAt(l - 1) == '\\' || fname.charAt(l - 1) == '/')
			{
				Result = stringSubstring(fname, l + 1, fname.length() - l);
				return Result;
			}
			l = l - 1;
		}
		Result = fname;
		return Result;
	}

	public static final String
	extractWideFileExtension(String fname)
	{
		String Result = "";
		int l = 0;

		l = widePosLast(".", fname);
		if (l < 1)
			Result = "";
		else
			Result = stringSubstring(fname, l + 1, (fname == null? 0 : fname.length()) - l);

		return Result;
	}

	public static final AnsistringClass
	extractFileExtension(String fname)
	{
		return SBUtils.ansiStringOfString(extractWideFileExtension(fname));
	}

	public static final int
	widePosEx(String substr, String astr, int start, int count)
	{
		int l = 0;
		int al = 0;
		int current = 0;

		int Result = 0;
		Result = -1;

		al = astr == null? 0 : astr.length();
		l = substr == null? 0 : substr.length();
		if (start < 1 || start > al || count == 0 || al == 0 || l == 0)
			return Result;

		if ((count < 0) || (count > (al - start + 1)))
			count = al - start + 1;

		if (l <= count)
		{
			current = start;
			while (current <= count + start - l)
			{
				if (substr.charAt(0) == astr.charAt(current - 1))
				{
					int i = 1;
					while (i < l && substr.charAt(i) == astr.charAt(current + i - 1))
						i++;
					if (i == l)
					{
						Result = current;
						return Result;
					}
				}
				current++;
			}
		}
		return Result;
	}

	static final int
	_PosEx(AnsistringClass Substr, AnsistringClass Astr, int Start, int Count)
	{
		int Result = 0;
		int I = 0;
		int Current = 0;
		int l = 0;

		Result = -1;
		l = Substr == null ? 0 : Substr.length();
		Current = Start;

		while (Current <= (Start + Count) - l)
		{
			if ((Substr.charAt(0) & 0xFF) == (Astr.charAt(Current - 1) & 0xFF))
			{
				I = 1;
				while (I < l && (Substr.charAt(I) & 0xFF) == (Astr.charAt(Current + I - 1) & 0xFF))
					I++;
				if (l == I)
				{
					Result = Current;
					return Result;
				}
			}
			Current++;
		}
		return Result;
	}

	public static final int
	posExSafe(AnsistringClass substr, AnsistringClass astr, int start, int count)
	{
		int Result = 0;

		int l = substr == null? 0 : substr.length();
		int al = astr == null? 0 : astr.length();

		Result = -1;
		if (start < 1 || (start > al) || al == 0 || l == 0 || count == 0)
			return Result;

		if ((count < 0) || (count > (al - start + 1)))
			count = al - start + 1;

		if (l > count)
			return Result;

		int Found = _PosEx(substr, astr, start, count);
		if (Found >= 1)
			Result = Found;

		return Result;
	}

	public static final int
	posLast(AnsistringClass substr, AnsistringClass astr)
	{
		int Result = 0;
		int subl = 0;
		int asl = 0;
		boolean patternFound = false;
		int i = 0;
		int j = 0;
		int k = 0;

		Result = -1;
		subl = substr == null? 0 : substr.length();
		asl = astr == null? 0 : astr.length();
		if (subl == 0 || asl == 0 || subl > asl || asl < subl)
			return Result;

		j = asl + 1;
		do
		{
			j = j - 1;
			i = subl - 1;
			if ((substr.charAt(i) & 0xFF) == (astr.charAt(j-1) & 0xFF))
			{
				patternFound = i < 1;
				if (!patternFound)
				{
					k = 0;
					do
					{
						k = k + 1;
						if ((substr.charAt(subl - k - 1) & 0xFF) != (astr.charAt(j - k - 1) & 0xFF))
							break;
						else
							patternFound = (i <= k);
					}
					while (!patternFound);
				}
				if (patternFound)
				{
					Result = j - subl + 1;
					return Result;
				}
			}
		}
		while (!(subl >= j));

		return Result;
	}

	public static final int
	widePosLast(String substr, String astr)
	{
		int Result = 0;
		int subl = 0;
		int asl = 0;
		boolean patternFound = false;
		int i = 0;
		int j = 0;
		int k = 0;

		Result = -1;
		subl = substr == null? 0 : substr.length();
		asl = astr == null? 0 : astr.length();
		if (subl == 0 || asl == 0 || subl > asl || asl < subl)
			return Result;
		j = asl + 1;
		do
		{
			j = j - 1;
			i = subl - 1;
			if (substr.charAt(i) == astr.charAt(j - 1))
			{
				patternFound = i < 1;
				if (!patternFound)
				{
					k = 0;
					do
					{
						k = k + 1;
						if (substr.charAt(subl - k - 1) != astr.charAt(j - k - 1))
							break;
						else
							patternFound = (i <= k);
					}
					while (!patternFound);
				}
				if (patternFound)
				{
					Result = j - subl + 1;
					return Result;
				}
			}
		}
		while (!(subl >= j));
		return Result;
	}

	public static final String
	wideTrimRight(String str)
	{
		int i = 0;

		i = str == null? 0 : str.length();
		while (i > 0)
		{
			if (str.charAt(i - 1) <= 32)
				i = i - 1;
			else
				break;
		}
		String[] Tmp = {str};
		system.fpc_unicodestr_setlength(Tmp, i);
		return Tmp[0];
	}

	public static final AnsistringClass
	wideStringToByteString(String Str)
	{
		AnsistringClass Result = null;
		Result = SBUtils.emptyAnsiString();
		if ((Str == null ? 0 : Str.length()) != 0)
			Result = SBUtils.ansiStringOfBytes(SBUtils.wideBytesOf(Str));
		return Result;
	}

	/* Copies bytes Start..Last of Str into a new AnsiString; Last is clamped to
	  the end of Str */

	public static final AnsistringClass
	stringOfEx(byte[] Str, long Start, long Last)
	{
		AnsistringClass Result = null;
		int Len = (Str != null ? Str.length : 0);

		if (Len > 0)
		{
			if (Start < 0)
				Start = 0;

			long Count = (((Start > Last) || (Len - 1 < Last)) ? Len - 1 : Last) - Start + 1;

			AnsistringClass[] __tmp_2 = {null};
			system.fpc_ansistr_setlength(__tmp_2, (int)Count, (short)0);
			AnsistringClass[] __tmp_3 = {__tmp_2[0]};
			SBBufferUtils.sbMove(Str, (int)Start, __tmp_3, 1, (int)Count);
			Result = __tmp_3[0];
		}
		return Result;
	}

	public static final AnsistringClass
	stringOf(byte[] Str)
	{
		AnsistringClass Result = null;
		int Len = (Str != null ? Str.length : 0);

		if (Len > 0)
		{
			AnsistringClass[] __tmp_1 = {null};
			system.fpc_ansistr_setlength(__tmp_1, Len, (short)0);
			AnsistringClass[] __tmp_2 = {__tmp_1[0]};
			SBBufferUtils.sbMove(Str, 0, __tmp_2, 1, Len);
			Result = __tmp_2[0];
		}
		return Result;
	}

	public static final String
	wideStringOfEx(byte[] Str, long Start, long Count)
	{
		String Result = "";

		if ((Str != null ? Str.length : 0) <= 0)
		{
			return Result;
		}

		if (Start < 0)
			Start = 0;

		if ( (Start > Count) || ((Str != null ? Str.length : 0) - 1 < Count))
			Count = (Str != null ? Str.length : 0) - 1;

		Result = SBUtils.getStringUTF16LE(Str, (int)Start, (int)(Count - Start + 1));
		return Result;
	}

	/* Converts a part of a 1-based AnsiString into bytes */

	public static final byte[]
	bytesOfEx(AnsistringClass AString, long Start, long Length)
	{
		byte[] Result = {};
		long l = 0;

		Result = new byte[0];
		l = (AString == null) ? 0 : AString.length();
		if ((l <= 0) || (Length == 0) || (Start < 0))
		{
			Result = new byte[0];
			return Result;
		}

		if ((Length < 0) || (Start + Length - 1 > l))
			Length = (l - Start) + 1;

		Result = (byte[])system.fpc_setlength_dynarr_generic(Result, new byte[(int)Length], false, true);

		SBBufferUtils.sbMove(SBUtils.bytesOfString(AString), (int)(Start - 1), Result, 0, (int)Length);
		return Result;
	}

	public static final int
	compareText(AnsistringClass A, AnsistringClass B)
	{
		int Result = 0;
		Result = system.fpc_ansistr_to_unicodestr(A).compareToIgnoreCase(system.fpc_ansistr_to_unicodestr(B));
		return Result;
	}

	public static final int
	compareText(String A, String B)
	{
		int Result = 0;
		Result = A.compareToIgnoreCase(B);
		return Result;
	}

	public static final int
	compareStr(String A, String B)
	{
		int Result = 0;
		Result = (A != null) ? ((B != null) ? A.compareTo(B) : 1) : ((B != null) ? -1 : 0);
		return Result;
	}

	public static final String
	ansiStringToByteWideString(AnsistringClass A)
	{
		String Result = "";
		Result = "";
		if ((A == null ? 0 : A.length()) != 0)
			Result = SBUtils.wideStringOf(SBUtils.bytesOfString(A));
		return Result;
	}

	public static final void
	setGlobalStringConverter(TElStringConverter AStringConverter)
	{
		SBUtils.acquireGlobalLock();
		try
		{
			if (G_StringConverter != null)
			{
				SBUtils.unregisterGlobalObject(G_StringConverter);
				Object[] spread141 = {G_StringConverter};
				SBUtils.freeAndNil(spread141);
				G_StringConverter = (TElStringConverter)spread141[0];
			}
			G_StringConverter = AStringConverter;
			SBUtils.registerGlobalObject(AStringConverter);
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}
	}

	public static final void setDefaultCharset(final String ACharset)
	{
		TElStringConverter Converter = getGlobalStringConverter();
		if (Converter == null)
			throw new EElUnicodeError("Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.");
		Converter.setDefCharset(ACharset);
	}

	/* Accepts decimal numbers as well as hex numbers prefixed with $ or 0x */
	public static final long
	strToInt64(String S)
	{
		if (((S == null) ? 0 : S.length()) <= 0)
			throw rethrow(new EConvertError());
		if (S.charAt(0) == '$')
			return Long.parseLong(S.substring(1), 16);
		if (S.length() > 2 && S.charAt(0) == '0' && (S.charAt(1) == 'x' || S.charAt(1) == 'X'))
			return Long.parseLong(S.substring(2), 16);
		return Long.parseLong(S);
	}

	public static final int
	strToInt(String S)
	{
		return (int)strToInt64(S);
	}

	public static final int
	strToIntDef(String S, int Default)
	{
		return (int)strToInt64Def(S, Default);
	}

	public static final long
	strToInt64Def(String S, long Default)
	{
		try
		{
			if (((S == null) ? 0 : S.length()) > 0)
				Default = (S.charAt(0) == '$') ? Long.parseLong(S.substring(1), 16) : Long.parseLong(S);
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
		}
		return Default;
	}

	public static final boolean
	tryStrToInt(String S, int[] Value)
	{
		boolean Result = false;
		Value[0] = 0;
		if (((S == null) ? 0 : S.length()) != 0)
		{
			try
			{
				if (S.charAt(0) == '$')
					Value[0] = Integer.parseInt(S.substring(1), 16);
				else
					Value[0] = Integer.parseInt(S);
				Result = true;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
		}
		return Result;
	}

	public static final boolean
	tryStrToInt64(String S, long[] Value)
	{
		boolean Result = false;
		Value[0] = 0L;
		if (((S == null) ? 0 : S.length()) != 0)
		{
			try
			{
				if (S.charAt(0) == '$')
					Value[0] = Long.parseLong(S.substring(1), 16);
				else
					Value[0] = Long.parseLong(S);
				Result = true;
			}
			catch (Exception e)
			{
				if (SBBaseClasses.defaultExceptionHandler(e, ""))
					throw e;
			}
		}
		return Result;
	}

	public static final AnsistringClass
	sbConcatAnsiStrings(AnsistringClass S1, AnsistringClass S2)
	{
		AnsistringClass[] __tmp_1 = {null};
		system.fpc_ansistr_concat(__tmp_1, S1, S2, (short)0);
		return __tmp_1[0];
	}

	public static final AnsistringClass
	sbConcatAnsiStrings(AnsistringClass[] AStrings)
	{
		AnsistringClass Result = null;
		int I = 0;
		Result = null;

		I = -1;
		if ((AStrings != null ? AStrings.length : 0) -1 >= 0)
		{
			do
			{
				I = I + 1;
				{
				AnsistringClass[] tmp_5 = new AnsistringClass[1];
				tmp_5[0] = Result;
				system.fpc_ansistr_concat(tmp_5, Result, AStrings[I], (short)0);
				Result = tmp_5[0];
				}
			}
			while (!((AStrings != null ? AStrings.length : 0) -1 <= I));
		}
		return Result;
	}

	public static final int
	sbLength(TSBString TheStr)
	{
		int Result = 0;
		Result = ((TheStr)).value == null ? 0 : ((TheStr)).value.length();
		return Result;
	}

	private static final void
	finalizeImplicit()
	{
	}

	public static final int
	sbDecStr3ToInt(String Str, int AIndex, boolean UnsafeMode)
	{
		int Result = 0;
		if (!(AIndex >= 1))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(UnsafeMode) && !(AIndex + 2 < 1 + (Str == null ? 0 : Str.length())))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex - 1) >= '0' && Str.charAt(AIndex - 1) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex) >= '0' && Str.charAt(AIndex) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex + 1) >= '0' && Str.charAt(AIndex + 1) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		Result = (Str.charAt(AIndex + 1) - '0') + 10 * (Str.charAt(AIndex) - '0') + 100 * (Str.charAt(AIndex - 1) - '0');
		return Result;
	}

	public static final int
	sbDecStr4ToInt(String Str, int AIndex, boolean UnsafeMode)
	{
		int Result = 0;
		if (!(AIndex >= 1))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(UnsafeMode) && !(AIndex + 3 < 1 + (Str == null ? 0 : Str.length())))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex - 1) >= '0' && Str.charAt(AIndex - 1) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex) >= '0' && Str.charAt(AIndex) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex + 1) >= '0' && Str.charAt(AIndex + 1) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex + 2) >= '0' && Str.charAt(AIndex + 2) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		Result = (Str.charAt(AIndex + 2) - '0') + 10 * (Str.charAt(AIndex + 1) - '0') + 100 * (Str.charAt(AIndex) - '0') + 1000 * (Str.charAt(AIndex - 1) - '0');
		return Result;
	}

	public static final int
	sbDecStr2ToIntDef(String Str, int AIndex, int d, boolean UnsafeMode)
	{
		int Result = 0;
		Result = d;
		if (!(AIndex >= 1))
			return Result;
		if (!(UnsafeMode) && !(AIndex + 1 < 1 + (Str == null ? 0 : Str.length())))
			return Result;
		if (!(Str.charAt(AIndex - 1) >= '0' && Str.charAt(AIndex - 1) <= '9'))
			return Result;
		if (!(Str.charAt(AIndex) >= '0' && Str.charAt(AIndex) <= '9'))
			return Result;
		Result = (Str.charAt(AIndex) - '0') + 10 * (Str.charAt(AIndex - 1) - '0');
		return Result;
	}

	public static final int
	sbDecStr3ToIntDef(String Str, int AIndex, int d, boolean UnsafeMode)
	{
		int Result = 0;
		Result = d;
		if (!(AIndex >= 1))
			return Result;
		if (!(UnsafeMode) && !(AIndex + 2 < 1 + (Str == null ? 0 : Str.length())))
			return Result;
		if (!(Str.charAt(AIndex - 1) >= '0' && Str.charAt(AIndex - 1) <= '9'))
			return Result;
		if (!(Str.charAt(AIndex) >= '0' && Str.charAt(AIndex) <= '9'))
			return Result;
		if (!(Str.charAt(AIndex + 1) >= '0' && Str.charAt(AIndex + 1) <= '9'))
			return Result;
		Result = (Str.charAt(AIndex + 1) - '0') + 10 * (Str.charAt(AIndex) - '0') + 100 * (Str.charAt(AIndex - 1) - '0');
		return Result;
	}

	public static final int
	sbDecStr4ToIntDef(String Str, int AIndex, int d, boolean UnsafeMode)
	{
		int Result = 0;
		Result = d;
		if (!(AIndex >= 1))
			return Result;
		if (!(UnsafeMode) && !(AIndex + 3 < 1 + (Str == null ? 0 : Str.length())))
			return Result;
		if (!(Str.charAt(AIndex - 1) >= '0' && Str.charAt(AIndex - 1) <= '9'))
			return Result;
		if (!(Str.charAt(AIndex) >= '0' && Str.charAt(AIndex) <= '9'))
			return Result;
		if (!(Str.charAt(AIndex + 1) >= '0' && Str.charAt(AIndex + 1) <= '9'))
			return Result;
		if (!(Str.charAt(AIndex + 2) >= '0' && Str.charAt(AIndex + 2) <= '9'))
			return Result;
		Result = (Str.charAt(AIndex + 2) - '0') + 10 * (Str.charAt(AIndex + 1) - '0') + 100 * (Str.charAt(AIndex) - '0') + 1000 * (Str.charAt(AIndex - 1) - '0');
		return Result;
	}

	public static final boolean
	stringSplitPV(String Str, String[] Name, String[] Value)
	{
		Name[0] = null;
		Value[0] = null;
		String[] NameTmp = new String[1];
		String[] ValueTmp = new String[1];
		boolean Result = stringSplitPV(Str, NameTmp, ValueTmp, '=');
		Name[0] = NameTmp[0];
		Value[0] = ValueTmp[0];
		return Result;
	}

	public static final boolean
	stringSplitPV(String Str, String[] Name, String[] Value, char Separator)
	{
		boolean Result = false;
		Name[0] = null;
		Value[0] = null;
		int SepPos = stringIndexOf(Str, Separator);
		if (SepPos < 1)
		{
			Name[0] = "";
			Value[0] = "";
		}
		else
		{
			Name[0] = stringSubstring(Str, 1, SepPos - 1);
			Value[0] = stringSubstring(Str, SepPos + 1, ((Str == null) ? 0 : Str.length()) - SepPos);
			if (((Name[0] == null) ? 0 : Name[0].length()) != 0)
				Result = true;
			else
			{
				Name[0] = "";
				Value[0] = "";
			}
		}
		return Result;
	}

	public static final String[]
	wideStringSplit(String A, char DelimChar)
	{
		return wideStringSplit(A, DelimChar, false);
	}

	public static final String[]
	wideStringSplit(String A, char DelimChar, boolean SkipEmptyItems)
	{
		String[] Result = {};
		int End = 0;
		int Start = 0;
		int ii = 0;
		int I = 0;
		int l = 0;

		l = (A == null) ? 0 : A.length();
		if (l != 0)
		{
			End = (l + 1);
			/* Get the number of items */
			Start = 1;
			I = 0;
			for (ii = 1; ii <= End; ii++)
			{
				if ((l < ii) || A.charAt(ii - 1) == DelimChar)
				{
					if (!SkipEmptyItems || Start < ii)
						I = I + 1;
					Start = ii + 1;
				}
			}

			Result = new String[I];

			/* Get array items */
			Start = 1;
			I = 0;
			for (ii = 1; ii <= End; ii++)
			{
				if ((l < ii) || A.charAt(ii - 1) == DelimChar)
				{
					if (!SkipEmptyItems || Start < ii)
					{
						if (Start != ii)
							Result[I] = stringSubstring(A, Start, ii - Start);
						else
							Result[I] = "";
						I = I + 1;
					}
					Start = ii + 1;
				}
			}
		}
		else
			/* a single empty item for an empty string, unless empty items are skipped */
			if (!SkipEmptyItems)
				Result = new String[] {""};
			else
				Result = new String[0];
		return Result;
	}

	public static final String[]
	stringSplit(String A, char DelimChar)
	{
		return stringSplit(A, DelimChar, false);
	}

	public static final String[]
	stringSplit(String A, char DelimChar, boolean SkipEmptyItems)
	{
		String[] Result = {};
		int End = 0;
		int Start = 0;
		int ii = 0;
		int I = 0;
		int l = 0;

		l = (A == null) ? 0 : A.length();
		if (l != 0)
		{
			End = (l + 1);
			/* Get the number of items */
			Start = 1;
			I = 0;
			for (ii = 1; ii <= End; ii++)
			{
				if ((l < ii) || A.charAt(ii - 1) == DelimChar)
				{
					if (!SkipEmptyItems || Start < ii)
						I = I + 1;
					Start = ii + 1;
				}
			}

			Result = new String[I];

			/* Get array items */
			Start = 1;
			I = 0;
			for (ii = 1; ii <= End; ii++)
			{
				if ((l < ii) || A.charAt(ii - 1) == DelimChar)
				{
					if (!SkipEmptyItems || Start < ii)
					{
						if (Start != ii)
							Result[I] = stringSubstring(A, Start, ii - Start);
						else
							Result[I] = EmptyString;
						I = I + 1;
					}
					Start = ii + 1;
				}
			}
		}
		else
			if (!SkipEmptyItems)
				Result = new String[] {EmptyString};
			else
				Result = new String[0];
		return Result;
	}

	public static final int
	sbDecStr2ToInt(String Str, int AIndex, boolean UnsafeMode)
	{
		int Result = 0;
		if (!(AIndex >= 1))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(UnsafeMode) && !(AIndex + 1 < 1 + (Str == null ? 0 : Str.length())))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex - 1) >= '0' && Str.charAt(AIndex - 1) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		if (!(Str.charAt(AIndex) >= '0' && Str.charAt(AIndex) <= '9'))
			throw new EObnoRixError("Corresponding parameter is not Integer");
		Result = (Str.charAt(AIndex) - '0') + 10 * (Str.charAt(AIndex - 1) - '0');
		return Result;
	}

	/* Returns true if the string contains no characters above 0x7F */

	public static final boolean
	stringIsASCII(String Str)
	{
		boolean Result = false;
		int len = 0;

		Result = false;
		len = (Str == null ? 0 : Str.length());
		if(len >= 1)
			for(int I = 0; I < len; I++)
			{
				if(Str.charAt(I) > 127)
				{
					Result = false;
					return Result;
				}
			}

		Result = true;
		return Result;
	}

	public static final int
	sbRightPos(String SubStr, String Str)
	{
		int Result = 0;
		if (((SubStr == null) ? 0 : SubStr.length()) == 0)
			return Result;
		if ((Str == null ? 0 : Str.length()) == 0)
			return Result;
		Result = Str.lastIndexOf(SubStr) + 1;
		return Result;
	}

	public static final int
	memPos(byte[] SubStr, int SubOffset, int SubLen, byte[] Data, int DataOffset, int DataLen)
	{
		int Last = DataLen - SubLen;
		for (int I = 0; I <= Last; I++)
		{
			int Pos = I + DataOffset;
			if (SBBufferUtils.compareMem(SubStr, SubOffset, Data, Pos, SubLen))
				return Pos;
		}
		return -1;
	}

	public static final int
	lastMemPos(byte[] SubStr, int SubOffset, int SubLen, byte[] Data, int DataOffset, int DataLen)
	{
		for (int I = DataLen - SubLen; I >= 0; I--)
		{
			int Pos = I + DataOffset;
			if (SBBufferUtils.compareMem(SubStr, SubOffset, Data, Pos, SubLen))
				return Pos;
		}
		return -1;
	}

	public static final int
	memPos(byte[] SubStr, int SubLen, byte[] Data, int DataLen)
	{
		return memPos(SubStr, 0, SubLen, Data, 0, DataLen);
	}

	public static final int
	lastMemPos(byte[] SubStr, int SubLen, byte[] Data, int DataLen)
	{
		return lastMemPos(SubStr, 0, SubLen, Data, 0, DataLen);
	}

	public static final String
	oidToStr(byte[] OID)
	{
		int Len = (OID != null) ? OID.length : 0;
		if (Len == 0)
			return "";
		/* the first subidentifier encodes the first two arcs */
		int I = 0;
		while (Len > I && (OID[I] & 0x80) == 0x80)
			I++;
		if (Len <= I)
			I = Len - 1;
		int Value = 0;
		for (int K = 0; K <= I; K++)
			Value |= ((OID[I - K] & 0xFF) & 0x7F) << (K * 7);
		long UValue = Value & 0xFFFFFFFFL;
		int First;
		if (UValue >= 40)
		{
			if (UValue >= 80)
				First = 2;
			else
				First = 1;
		}
		else
			First = 0;
		int Second = Value - First * 40;
		StringBuilder Buf = new StringBuilder();
		Buf.append(intToStr(First & 0xFFFFFFFFL));
		Buf.append('.');
		Buf.append(intToStr(Second & 0xFFFFFFFFL));
		int Pos = I + 1;
		if (Len >= Pos)
		{
			int Start = Pos;
			for (; Len > Pos; Pos++)
			{
				if ((OID[Pos] & 0x80) != 0x80 || Len - 1 == Pos)
				{
					int Arc = 0;
					for (int K = 0; K <= Pos - Start; K++)
						Arc |= ((OID[Pos - K] & 0xFF) & 0x7F) << (K * 7);
					Buf.append('.');
					Buf.append(intToStr(Arc & 0xFFFFFFFFL));
					Start = Pos + 1;
				}
			}
		}
		else
			Buf.append(".0");
		return Buf.toString();
	}

	/* Returns the text up to the next dot and removes it (with the dot) from Rest */
	public static final String
	readNextArc(StrToOIDVars var, String[] Rest)
	{
		String Result;
		int DotPos = stringIndexOf(Rest[0], '.');
		if (DotPos < 1)
		{
			Result = Rest[0];
			Rest[0] = "";
		}
		else
		{
			Result = stringSubstring(Rest[0], 1, DotPos - 1);
			Rest[0] = stringSubstring(Rest[0], DotPos + 1);
		}
		return Result;
	}

	public static final byte[]
	strToOID(String Str)
	{
		StrToOIDVars Vars = new StrToOIDVars();
		byte[] Arc = new byte[0];
		String[] Rest = {Str};
		String FirstStr = readNextArc(Vars, Rest);
		String SecondStr = readNextArc(Vars, Rest);
		String Tail = Rest[0];
		int FirstArc;
		int SecondArc;
		try
		{
			FirstArc = strToInt(FirstStr);
			SecondArc = strToInt(SecondStr);
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, ""))
				throw new EElOIDError("Invalid object identifier");
			throw e;
		}
		if (FirstArc < 0 || FirstArc > 2 || SecondArc < 0 || SecondArc > 39)
			throw new EElOIDError("Invalid object identifier");
		byte[] Result = SBUtils.bytesOfString(system.fpc_char_to_ansistr((byte)(SecondArc + FirstArc * 40 & 0xFF), (short)0));
		while (((Tail == null) ? 0 : Tail.length()) > 0)
		{
			String[] TailRef = {Tail};
			String ArcStr = readNextArc(Vars, TailRef);
			Tail = TailRef[0];
			int Value;
			try
			{
				Value = strToInt(ArcStr);
			}
			catch (Exception e)
			{
				if (!SBBaseClasses.defaultExceptionHandler(e, ""))
					throw new EElOIDError("Invalid object identifier");
				throw e;
			}
			if (Value != 0)
			{
				/* base-128 encoding, all bytes but the last one have the high bit set */
				boolean LastByte = true;
				for (; Value != 0; Value >>>= 7)
				{
					int Bits = Value & 0x7F;
					if (!LastByte)
					{
						byte[] Prefix = SBBufferUtils.getByteArrayFromByte((byte)((Bits | 0x80) & 0xFF));
						byte[] Extended = SBBufferUtils.sbConcatArrays(Prefix, Arc);
						SBUtils.releaseArray(new byte[][] {Prefix});
						SBUtils.releaseArray(new byte[][] {Arc});
						Arc = Extended;
					}
					else
					{
						Arc = SBBufferUtils.getByteArrayFromByte((byte)Bits);
						LastByte = false;
					}
				}
			}
			else
				Arc = SBBufferUtils.getByteArrayFromByte((byte)0);
			byte[] Joined = SBBufferUtils.sbConcatArrays(Result, Arc);
			SBUtils.releaseArray(new byte[][] {Result});
			SBUtils.releaseArray(new byte[][] {Arc});
			Result = Joined;
		}
		return Result;
	}

	public static final int
	sbPos(byte[] SubStr, String Str) throws UnsupportedEncodingException
	{
		return sbPos(SubStr, SBUtils.getBytesASCIIStr(Str), 0);
	}

	/* 0-based position of SubStr in Str, or -1 */
	public static final int
	sbPos(AnsistringClass SubStr, byte[] Str)
	{
		int sl = (SubStr == null) ? 0 : SubStr.length();
		int al = (Str != null) ? Str.length : 0;
		if (al != 0 && sl != 0)
		{
			int First = SubStr.charAt(0) & 0xFF;
			for (int J = 0; J <= al - sl; J++)
			{
				if ((Str[J] & 0xFF) == First)
				{
					if (sl == 1)
						return J;
					for (int I = 1; I <= sl - 1; I++)
					{
						if ((SubStr.charAt(I) & 0xFF) != (Str[J + I] & 0xFF))
							break;
						if (sl == I + 1)
							return J;
					}
				}
			}
		}
		return -1;
	}

	/* 1-based position of SubStr in Str, or 0 */
	public static final int
	sbPos(AnsistringClass SubStr, AnsistringClass Str)
	{
		int sl = (SubStr == null) ? 0 : SubStr.length();
		int al = (Str == null) ? 0 : Str.length();
		if (al != 0 && sl != 0)
		{
			int First = SubStr.charAt(0) & 0xFF;
			for (int J = 1; J <= al - sl + 1; J++)
			{
				if ((Str.charAt(J - 1) & 0xFF) == First)
				{
					if (sl == 1)
						return J;
					for (int I = 1; I <= sl - 1; I++)
					{
						if ((SubStr.charAt(I) & 0xFF) != (Str.charAt(J + I - 1) & 0xFF))
							break;
						if (sl == I + 1)
							return J;
					}
				}
			}
		}
		return 0;
	}

	public static final byte[]
	copy(byte[] Str)
	{
		return copy(Str, 0, (Str != null) ? Str.length : 0);
	}

	public static final byte[]
	copy(byte[] Str, int Start, int Count)
	{
		return sbCopy(Str, Start, Count);
	}

	public static final char[]
	copy(char[] Str, int Start, int Count)
	{
		char[] Result = new char[0];
		if (Start >= 0 && Count > 0)
		{
			if (((Str != null) ? Str.length : 0) < Start + Count)
			{
				Count = ((Str != null) ? Str.length : 0) - Start;
				if (Count <= 0)
					return Result;
			}
			Result = (char[])system.fpc_setlength_dynarr_generic(Result, new char[Count], false, true);
			for (int I = 0; I < Count; I++)
				Result[I] = Str[I + Start];
		}
		return Result;
	}

	public static final AnsistringClass
	sbCopy(AnsistringClass AData, int Start, int Count)
	{
		AnsistringClass Result = null;
		Result = null;

		if ((Start < 1) || (Count <= 0))
			return Result;

		if (((Start + Count) > ((AData == null) ? 0 : AData.length())))
		{
			Count = ((AData == null) ? 0 : AData.length()) - Start + 1;
			if (Count <= 0)
				return Result;
		}

		{
			AnsistringClass[] l_tmp2_3 = new AnsistringClass[1];
			l_tmp2_3[0] = Result = null;
			system.fpc_ansistr_setlength(l_tmp2_3, Count, (short)0);
			Result = l_tmp2_3[0];
		}

		AnsistringClass[] __l_p1_1 = new AnsistringClass[1];
		__l_p1_1[0] = Result;
		SBBufferUtils.sbMove(AData, Start, __l_p1_1, 1, Count);
		Result = __l_p1_1[0];
		return Result;
	}

	public static final byte[]
	sbCopy(byte[] Str, int Start, int Count)
	{
		byte[] Result = {};
		Result = new byte[0];
		if ((Start < 0) || (Count <= 0))
		{
			Result = SBUtils.emptyArray();
			return Result;
		}

		if ((Start + Count) > (Str != null ? Str.length : 0))
		{
			Count = (Str != null ? Str.length : 0) - Start;
			if (Count <= 0)
			{
				Result = SBUtils.emptyArray();
				return Result;
			}
		}

		{
			Result = SBBufferUtils.newByteArray(Count);
		}
		SBBufferUtils.sbMove(Str, Start, Result, 0, Count);
		return Result;
	}

	public static final byte[]
	sbCopy(byte[] Str)
	{
		return sbCopy(Str, 0, (Str != null ? Str.length : 0));
	}

	public static final String
	copy(String Str)
	{
		String Result = "";
		Result = stringSubstring(Str, 1, (Str == null) ? 0 : Str.length());
		return Result;
	}

	public static final String
	stringSubstring(String str, final int index)
	{
		int index1 = index < 1 ? 1 : index;
		String result = (str == null) ? EmptyString :
			((str.length() <= (index1 - 1)) ? EmptyString :
					str.substring(index1 - 1));
		return result;
	}

	public static final String
	stringSubstring(String str, final int index, final int count)
	{
		int index1 = index < 1 ? 1 : index;
		String result = (str == null) ? EmptyString :
			(str.length() <= index1 - 1) ? EmptyString :
				(count == Integer.MAX_VALUE) ? str.substring(index1 - 1) :
					((str.length() - 1) < (count + index1 - 1)) ? str.substring(index1 - 1) :
						str.substring(index1 - 1, count + index1 - 1);
		return result;
	}

	/* 0-based position of SubStr in Str, searching from Offset, or -1 */
	public static final int
	sbPos(byte[] SubStr, byte[] Str, int Offset)
	{
		int l = (SubStr != null ? SubStr.length : 0);
		int j = (Str != null ? Str.length : 0);
		if (j == 0 || l == 0 || Offset < 0 || l > j)
			return -1;
		for (int i = Offset; i <= j - l; i++)
		{
			boolean Found = true;
			for (int k = 0; k < l; k++)
			{
				if ((SubStr[k] & 0xFF) != (Str[i + k] & 0xFF))
				{
					Found = false;
					break;
				}
			}
			if (Found)
				return i;
		}
		return -1;
	}

	/* 0-based position of the characters of SubStr in Str, searching from Offset, or -1 */
	public static final int
	sbPos(String SubStr, byte[] Str, int Offset)
	{
		int l = (SubStr == null) ? 0 : SubStr.length();
		int j = (Str != null) ? Str.length : 0;
		if (j == 0 || l == 0 || Offset < 0 || j - l < Offset)
			return -1;
		for (int i = Offset; i <= j - l; i++)
		{
			boolean Found = true;
			for (int k = 0; k < l; k++)
			{
				if ((Str[i + k] & 0xFF) != SubStr.charAt(k))
				{
					Found = false;
					break;
				}
			}
			if (Found)
				return i;
		}
		return -1;
	}

	public static final int
	sbPos(byte B, byte[] Str)
	{
		int Value = B & 0xFF;
		int Len = (Str != null) ? Str.length : 0;
		for (int i = 0; i < Len; i++)
		{
			if ((Str[i] & 0xFF) == Value)
				return i;
		}
		return -1;
	}

	public static final String
	stringReplace(String S, String OldValue, String NewValue)
	{
		return (S != null) ? S.replace(OldValue, NewValue) : S;
	}

	public static final String
	trimLeft(String S)
	{
		int Len = (S == null) ? 0 : S.length();
		if (Len > 0)
		{
			int I = 1;
			while (I <= Len && S.charAt(I - 1) == ' ')
				I++;
			if (Len < I)
				return "";
			return stringSubstring(S, I);
		}
		return "";
	}

	public static final String
	trimRight(String S)
	{
		if (((S == null) ? 0 : S.length()) > 0)
		{
			int I = S.length();
			while (I >= 1 && S.charAt(I - 1) == ' ')
				I--;
			return stringSubstring(S, 1, I);
		}
		return "";
	}

	public static final void
	stringClear(StringBuilder sb)
	{
		sb.setLength(0);
	}

	public static final char
	getPathSeparator()
	{
		return File.separatorChar;
	}

	public static final byte[]
	sbUppercase(byte[] A)
	{
		try
		{
			return SBUtils.getBytesUTF8Str((new String(A, "utf-8")).toUpperCase());
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public static final byte[]
	sbTrim(byte[] A)
	{
		byte[] Result = {};
		int l = 0; int i = 0;
		i = 0;
		l = ((A != null) ? A.length : 0) - 1;
		while (l >= i)
			if (((A[i] & 0xFF) == (short)0x20) || ((A[i] & 0xFF) == (short)0x09) || ((A[i] & 0xFF) == (short)0x0D) || ((A[i] & 0xFF) == (short)0x0A))
				i++;
			else
				break;
		while (i <= l)
			if (((A[l] & 0xFF) == (short)0x20) || ((A[l] & 0xFF) == (short)0x09) || ((A[l] & 0xFF) == (short)0x0D) || ((A[l] & 0xFF) == (short)0x0A))
				l--;
			else
				break;
		Result = sbCopy(A, i, l-i+1);
		return Result;
	}

	/* Throws a checked exception without declaring it */
	private static <T extends Throwable> RuntimeException
	rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

}
