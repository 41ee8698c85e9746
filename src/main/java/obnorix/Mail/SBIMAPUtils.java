/*
 * Quotes and unquotes IMAP strings and reads literal length tokens. quoteStringIfNeed checks the
 * text against quoteSpecials and calls quoteString only when a special character is present.
 * unQuoteString removes the quote characters and backslash escapes that quoteString adds.
 */
package obnorix.Mail;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * Description: Utility routines for SBIMAP.
 */
public final class SBIMAPUtils
{
	static String quoteSpecials = "(){%*\"\\] ";

	/**
	 * Puts a backslash before each backslash or quoteChar, stepping past both, then wraps the
	 * result in quoteChar: a"b with '"' becomes "a\"b".
	 */
	public static final String quoteString (String s, char quoteChar)
	{
		String result = null;
		int curIndex = 0;
		result = s;
		curIndex = 1;
		while (((result == null) ? 0 : result.length ()) >= curIndex)
		{
			if (result.charAt (curIndex - 1) == '\\' || result.charAt (curIndex - 1) == quoteChar)
			{
				result = SBStrUtils.stringInsert (result, curIndex, '\\');
				curIndex  = curIndex + 1;
			}
			curIndex  = curIndex + 1;
		}
		result = SBStrUtils.stringInsert (result, 1, quoteChar);
		result = SBStrUtils.stringInsert (result, ((result == null) ? 0 : result.length ()) + 1, quoteChar);
		return result;
	}

	/**
	 * Empty input becomes two double quotes, input holding any quoteSpecials character is quoted
	 * with '"', and anything else is returned unchanged.
	 */
	public static final String quoteStringIfNeed (String s)
	{
		String result = null;
		int curIndex = 0;
		result = s;
		if (SBStrUtils.stringIsEmpty (s))
		{
			result = "\"\"";
			return result;
		}
		curIndex = 1;
		while (((s == null) ? 0 : s.length ()) + 1 > curIndex)
		{
			if (SBStrUtils.stringIndexOf (SBIMAPUtils.quoteSpecials, s.charAt (curIndex - 1)) >= 1)
			{
				String[] resultRef = new String[]
				{ result};
				SBUtils.releaseString (resultRef);
				result = resultRef[0];
				result = quoteString (s, '"');
				return result;
			}
			curIndex  = curIndex + 1;
		}
		return result;
	}

	/**
	 * Unless skipQuotChars is true, drops the first and last chars. It then deletes each backslash
	 * and steps past the char after it, so a doubled backslash leaves one.
	 */
	public static final String unQuoteString (String quotedString, boolean skipQuotChars)
	{
		String result = null;
		int curIndex = 0;
		result = quotedString;
		if (!(skipQuotChars))
		{
			result = SBStrUtils.stringSubstring (result, 2, ((result == null) ? 0 : result.length ()) - 2);
		}
		curIndex = 1;
		while (((result == null) ? 0 : result.length ()) > curIndex)
		{
			if ((result.charAt (curIndex - 1)) == '\\')
			{
				result = SBStrUtils.stringRemove (result, curIndex, 1);
			}
			curIndex  = curIndex + 1;
		}
		return result;
	}

	/**
	 * Returns n for a token {n} or {n} followed by CR LF, else -1. For {12} the brace sits at
	 * position 4, equal to the length, so chars 2 to 3 parse to 12; {} gives -1 from strToIntDef.
	 */
	public static final int isLiteralToken (String aToken)
	{
		int result = 0;
		int len = 0;
		char curChar = 0;
		int countFrom = 0;
		boolean isValid = false;
		result = -1;
		len = ((aToken == null) ? 0 : aToken.length ());
		isValid = len + 1 > 2;
		if (isValid)
		{
			isValid = (aToken.charAt (0)) == '{';
		}
		countFrom = 2;
		while (isValid && (len + 1 > countFrom))
		{
			curChar = aToken.charAt (countFrom - 1);
			if (curChar >= '0' && curChar <= '9')
			{
				;
			}
			else if (curChar == '}')
			{
				isValid = false;
				if (len == countFrom)
				{
					isValid = true;
				}
				else if (len - 2 == countFrom)
				{
					isValid = (aToken.charAt (countFrom)) == '\r' && (aToken.charAt (countFrom + 1)) == '\n';
				}
				break;
			}
			else
			{
				isValid = false;
			}
			countFrom  = countFrom + 1;
		}
		if (isValid)
		{
			result = SBStrUtils.strToIntDef (SBStrUtils.stringSubstring (aToken, 2, countFrom - 2), -1);
		}
		else
		{
			result = -1;
		}
		return result;
	}
}
