/*
 * Provides pieces for reading and writing JSON text: message templates for errors, number and
 * string conversion, quoting a string with JSON escapes, and scanning a quoted string or
 * whitespace in source text. The scanners share a 1-based cursor passed as start[0], which they
 * advance and leave for the caller, bounded by an inclusive last position. Errors are raised as
 * EElJsonError.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBJSON
{
	public static String CJsonMimeType = "application/json";
	static final String CRLF = "\r\n";
	static final String SEmptyValueName = "Empty value name not allowed";
	static final String SInvalidLiteralName = "String \"%s\" is not a valid literal name at position %d";
	static final String SInvalidNumberValue = "\"%s\" is not a valid number at position %d";
	static final String SInvalidBooleanValue = "Invalid boolean value [%s]";
	static final String SInvalidCharacter = "Invalid character \"%s\" at position %d";
	/**
	 * Filled with the expected character, the character found and the 1-based position, as
	 * extractQuotedString does.
	 */
	static final String SUnexpectedChar = "\"%s\" expected but \"%s\" found at position %d";
	static final String SUnexpectedEndOfString = "Unexpected end of quoted string at position %d";
	static final String SUnknownEscapeSequence = "Unknown escape sequence at position %d";
	static final String SNilValue = "Nil values not allowed";
	static final String SInvalidJsonTextFormat = "Invalid JSON text format";
	static final String SInvalidJsonObjectFormat = "Invalid JSON object format at position %d";
	static final String SInvalidValueFormat = "Invalid JSON value format at position %d";
	static final String SJsonObjectExpected = "Not expected type of the value";
	static final String SNameNotFound = "Name \"%s\" was not found";
	static final String SInvalidObjectIndex = "Value index out of bounds: %d";
	static final String SInvalidArrayIndex = "Array index out of bounds: %d";
	static final String SInvalidValueType = "Not expected type of the value";
	static final String SInvalidRoot = "Invalid class of JSON root element (%s)";
	static final String SUnknownEncoding = "Unknown encoding detected";
	static final String SUnsupportedEncoding = "Unsupported encoding detected %s";
	static final String ValueNull = "null";
	static final String ValueTrue = "true";
	static final String ValueFalse = "false";

	static final String numberToStr(double l)
{
	String result;

	// Whole values are printed without a fraction; 3.0 gives "3". They are narrowed to long, so
	// values beyond long range do not print correctly.
	if (system.fpc_round_real(l) != l) {
		result = Double.toString(l);
	} else {
		result = Long.toString(system.fpc_round_real(l));
	}

	return result;
}

static final double strToNumber(String v)
{
	double result;
	// Throws NumberFormatException on malformed text rather than returning a default.
	result = Double.parseDouble(v);
	return result;
}

static final boolean tryStrToNumber(String v, double[] l)
{
	boolean result;
	result = false;

	// Cleared first so a failed parse leaves 0.0. The exception goes to
	// SBBaseClasses.defaultExceptionHandler and is rethrown only if that returns true; otherwise
	// false is returned.
	l[0] = 0.0;

	try {
		l[0] = Double.parseDouble(v);
		result = true;
	} catch (final Exception e) {
		if (SBBaseClasses.defaultExceptionHandler(e, "")) {
			throw e;
		}
	}

	return result;
}

static final boolean tryStrToChar(String v, char[] ch)
{
	boolean result;
	int i;
	ch[0] = ch[0] = 0;

	String[] hexStr = new String[1];
	system.fpc_initialize_array_unicodestring(hexStr, 0);
	hexStr[0] = "";
	// The text is parsed as "$" + v through SBStrUtils.tryStrToInt. ch[0] is set only on success,
	// keeping the low 16 bits, and stays 0 otherwise.
	system.fpc_unicodestr_concat(hexStr, "$", v);
	String s = hexStr[0];
	int[] parsed = new int[1];
	result = SBStrUtils.tryStrToInt(s, parsed);
	i = parsed[0];

	if (result) {
		ch[0] = (char)i;
	}

	return result;
}

static final String quoteString(String v)
{
	String result;
	StringBuilder st;
	int i, l;
	st = new StringBuilder("\"");
	l = v == null ? 0 : v.length();
	if (l >= 1) {
		i = 0;

		do {
			if (!allowedChar(v.charAt(i))) {
				switch (v.charAt(i)) {
					case 0x08 :
						st.append("\\b");
						break;
					case 0x09 :
						st.append("\\t");
						break;
					case 0x0A :
						st.append("\\n");
						break;
					case 0x0C :
						st.append("\\f");
						break;
					case 0x0D :
						st.append("\\r");
						break;
					case 0x22 :
						st.append("\\\"");
						break;
					case 0x2F :
						st.append("\\/");
						break;
					case 0x5C :
						st.append("\\\\");
						break;
					default :
						st.append("\\u");
						st.append(SBUtils.intToHex(v.charAt(i), 4));
						break;
				}
			} else {
				st.append(v.charAt(i));
			}

			i++;
		} while (l > i);
	}

	st.append((char)34);
	result = st.toString();
	return result;
}

/*
 * Reads a quoted string beginning at the 1-based position start[0] and resolves its escape sequences.
 */

static final String extractQuotedString(String src, int[] start, int last)
{
	String result;
	StringBuilder res;
	res = new StringBuilder();

	// start[0] must point at the opening quote. On success it is left one past the closing quote,
	// so src "ab"x read from 1 returns ab with start[0] = 5.
	if (src.charAt(start[0] - 1) != '\"') {
		throw new EElJsonError(SBStrUtils.format(SUnexpectedChar, new Object[]{new Character((char)34), new Character(src.charAt(start[0] - 1)), start[0]}));
	}

	start[0]++;
	while (start[0] <= last) {
		switch (src.charAt(start[0] - 1)) {
			case 0x22 :
				start[0]++;
				result = res.toString();
				return result;

			case 0x5C :
				/* quote next char */
				start[0]++;

				// A backslash at position last leaves nothing to escape and is reported as an
				// unexpected end.
				if (start[0] > last) {
					throw new EElJsonError(SBStrUtils.format(SUnexpectedEndOfString, new Object[]{start[0]}));
				}

				switch (src.charAt(start[0] - 1)) {
					case 0x22 :
						res.append((char)34);
						break;
					case 0x2F :
						res.append((char)47);
						break;
					case 0x5C :
						res.append((char)92);
						break;
					case 0x62 :
						res.append((char)8);
						break;
					case 0x66 :
						res.append((char)0x0C);
						break;
					case 0x6E :
						res.append((char)0x0A);
						break;
					case 0x72 :
						res.append((char)0x0D);
						break;
					case 0x74 :
						res.append((char)0x09);
						break;
					case 0x75 :
						/* Extract the next four characters, ensuring there are enough characters left */

						if ((last - start[0]) < 4) {
							//Raise an exception that an invalid escape sequence was found
							throw new EElJsonError(SBStrUtils.format(SUnknownEscapeSequence, new Object[]{(start[0] - 1)}));
						}

						char[] cc = new char[1];
						String s = SBStrUtils.stringSubstring(src, (start[0] + 1), 4);
						if (tryStrToChar(s, cc) == false) {
							//Raise an exception that an invalid escape sequence was found
							throw new EElJsonError(SBStrUtils.format(SUnknownEscapeSequence, new Object[]{(start[0] - 1)}));
						} else {
							res.append(cc[0]);
							//Skip the four characters of the value read
							start[0] = start[0] + 4;
						}
						break;

					default :
						//Raise an exception that an invalid escape sequence was found
						throw new EElJsonError(SBStrUtils.format(SUnknownEscapeSequence, new Object[]{(start[0] - 1)}));
				}
				break;

			default :
				res.append(src.charAt(start[0] - 1));
				break;
		}

		start[0]++;
	}

	// Reached when last is passed without a closing quote.
	throw new EElJsonError(SBStrUtils.format(SUnexpectedEndOfString, new Object[]{start[0]}));
}

static final boolean skipWhitespaces(String src, int[] start, int last)
{
	boolean result;
	result = false;

	// Stops at the first non-whitespace character or just past last. The result tells whether such
	// a character remains, so an all-whitespace or empty range returns false.
	while ((start[0] <= last) && isWhitespace(src.charAt(start[0] - 1))) {
		start[0]++;
	}

	if (start[0] <= last) {
		result = true;
	}

	return result;
}

/*
 * Check if character ch is an ending character of a value.
 */

static final boolean isEndChar(char ch)
{
	boolean result;
	result = (ch == ',') || (ch == ']') || (ch == '}') || isWhitespace(ch);
	return result;
}

private static final void finalizeImplicit()
{
}

static final boolean allowedChar(char ch)
{
	boolean result;
	// Excludes characters below space, the double quote and the backslash. Everything else,
	// including DEL and all non-ASCII characters, is accepted and copied by quoteString unescaped.
	result = (ch == 32) || (ch == '!') || ((ch >= '#') && (ch <= '[')) || (ch >= ']');
	return result;
}

/*
 * Character belongs to whitespace or not.
 */

static final boolean isWhitespace(char ch)
{
	boolean result;
	// Only tab, line feed, carriage return and space count, the four whitespace characters JSON
	// permits.
	result = (ch == '\t') || (ch == '\n') || (ch == '\r') || (ch == ' ');
	return result;
}
}
