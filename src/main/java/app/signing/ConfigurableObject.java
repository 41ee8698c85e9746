/*
 * Base for configurable components. It keeps an owner and a target, a code page, a tag, a FIPS
 * flag and the first error reported. parseLine takes text such as "Tag=abc" and passes it to
 * applySetting, or to readSetting when there is no '='; both match CodePage and Tag
 * case-insensitively and send any other name to CoreUtils.throwError. The shared
 * ValueConverter.instance converts setting text, each of its methods delegating to a static helper
 * with itself as the converter. The two-argument parse helpers swallow failures and return the
 * default, while the validate helpers report bad input through CoreUtils.throwFormatted. When the
 * owner implements InterceptEvents, it becomes the sink for fireIntercept.
 */
package app.signing;

public class ConfigurableObject extends ManagedBase
{
	protected Object owner;
	protected Object target;
	protected Object pending;
	protected int flags;
	protected boolean active;
	protected int codePage;
	protected boolean fipsMode;
	protected boolean closed;
	protected boolean verified;
	protected String tag;
	/**
	 * Holds the error kept by setException.
	 */
	protected Exception error;
	/**
	 * Set in the constructor only when the owner implements InterceptEvents; otherwise
	 * fireIntercept does nothing.
	 */
	protected InterceptEvents eventSink;
	// Raised by the components while they apply their defaults in their constructors.
	public boolean initializing;
	public boolean constructing;

	protected void applySetting(String key, String value)
	{
		if (CoreUtils.equalsIgnoreCaseNullable(key, "CodePage"))
		{
			// Code page text that does not parse falls back to 0 rather than raising an error.
			this.codePage = ValueConverter.instance.parseInt(value, 0);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "Tag"))
		{
			this.setTag(ValueConverter.instance.asText(value));
		}
		else
		{
			// Names other than CodePage and Tag, including a null key, go to throwError with the
			// name appended.
			CoreUtils.throwError(key != null ? ("Unknown config property name: " + key) : "Unknown config property name: ");
		}
	}

	public String lookup(String key, String scope)
	{
		return null;
	}

	/**
	 * Returns the current value of a setting as text, using the same names as applySetting. An
	 * unknown name goes to throwError, and if that call returns, the result is null.
	 */
	protected String readSetting(String key)
	{
		String result = "";
		if (CoreUtils.equalsIgnoreCaseNullable(key, "CodePage"))
		{
			result = ValueConverter.instance.formatLong(this.codePage);
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(key, "Tag"))
		{
			result = ValueConverter.instance.asIs(this.getTag());
		}
		else
		{
			CoreUtils.throwError(key != null ? ("Unknown config property name: " + key) : "Unknown config property name: ");
			result = null;
		}
		return result;
	}

	/**
	 * Conversions between setting text and values. Each method forwards to the ConfigurableObject
	 * static helper of the same name and passes this converter, so a helper such as parseIntArray
	 * can call back into it.
	 */
	public static class ValueConverter
	{
		protected ValueConverter()
		{
			super();
		}

		public static final ValueConverter instance = new ValueConverter();

		public double parseDouble(String value, double defaultVal)
		{
			return ConfigurableObject.parseDouble(this, value, defaultVal);
		}

		public int parseInt(String value, int defaultVal)
		{
			return ConfigurableObject.parseInt(this, value, defaultVal);
		}

		public boolean parseBoolean(String value, boolean defaultVal)
		{
			return ConfigurableObject.parseBoolean(this, value, defaultVal);
		}

		public byte[] parseBytes(String value, byte[] defaultVal)
		{
			return ConfigurableObject.parseBytes(this, value, defaultVal);
		}

		public int[] parseIntArray(String value, int[] defaultVal)
		{
			return ConfigurableObject.parseIntArray(this, value, defaultVal);
		}

		public String formatDouble(double value)
		{
			return ConfigurableObject.formatDouble(this, value);
		}

		public String formatLong(long value)
		{
			return ConfigurableObject.formatLong(this, value);
		}

		public String formatBytes(byte[] data)
		{
			return ConfigurableObject.formatBytes(this, data);
		}

		public String formatIntArray(int[] data)
		{
			return ConfigurableObject.formatIntArray(this, data);
		}

		public String formatBoolean(boolean data)
		{
			return ConfigurableObject.formatBoolean(this, data);
		}

		public boolean validateBoolean(String value)
		{
			return ConfigurableObject.validateBoolean(this, value);
		}

		public String asIs(String value)
		{
			return ConfigurableObject.asIs(this, value);
		}

		public String asText(String value)
		{
			return ConfigurableObject.asText(this, value);
		}

		public byte[] validateBytes(String value)
		{
			return ConfigurableObject.validateBytes(this, value);
		}

		public int[] validateIntArray(String value)
		{
			return ConfigurableObject.validateIntArray(this, value);
		}

		public int validateInt(String value)
		{
			return ConfigurableObject.validateInt(this, value);
		}

		// The engines call the same conversions under further names: the one-argument parse and
		// to/decode forms validate (and raise on bad input) like the validate helpers, the
		// two-argument forms fall back to the default, and the format/write/encode forms print.

		public int parseInt(String value)
		{
			return validateInt(value);
		}

		public boolean parseBoolean(String value)
		{
			return validateBoolean(value);
		}

		public byte[] parseBytes(String value)
		{
			return validateBytes(value);
		}

		public int toInt(String value)
		{
			return validateInt(value);
		}

		public int decodeInt(String value)
		{
			return validateInt(value);
		}

		public boolean toBoolean(String value)
		{
			return validateBoolean(value);
		}

		public boolean parseBool(String value)
		{
			return validateBoolean(value);
		}

		public int parseIntOrDefault(String value, int defaultVal)
		{
			return parseInt(value, defaultVal);
		}

		public boolean parseBooleanOrDefault(String value, boolean defaultVal)
		{
			return parseBoolean(value, defaultVal);
		}

		public String toText(String value)
		{
			return asText(value);
		}

		public String parseString(String value)
		{
			return asText(value);
		}

		public String decodeString(String value)
		{
			return asText(value);
		}

		public String parse(String value)
		{
			return asText(value);
		}

		public String parseValue(String value)
		{
			return asText(value);
		}

		/**
		 * Unlike the other string aliases, this one changes the text, trimming it through
		 * CoreUtils.trimString.
		 */
		public String trimWhitespace(String value)
		{
			return CoreUtils.trimString(value);
		}

		public String formatString(String value)
		{
			return asIs(value);
		}

		public String formatText(String value)
		{
			return asIs(value);
		}

		public String formatValue(String value)
		{
			return asIs(value);
		}

		public String encodeString(String value)
		{
			return asIs(value);
		}

		public String write(String value)
		{
			return asIs(value);
		}

		public String format(String value)
		{
			return asIs(value);
		}

		public String formatInt(int value)
		{
			return formatLong(value);
		}

		public String encodeInt(int value)
		{
			return formatLong(value);
		}

		public String write(int value)
		{
			return formatLong(value);
		}

		public String format(int value)
		{
			return formatLong(value);
		}

		public String format(long value)
		{
			return formatLong(value);
		}

		public String formatBool(boolean value)
		{
			return formatBoolean(value);
		}

		public String asBoolean(boolean value)
		{
			return formatBoolean(value);
		}

		public String write(boolean value)
		{
			return formatBoolean(value);
		}

		public String format(boolean value)
		{
			return formatBoolean(value);
		}

		public String format(byte[] value)
		{
			return formatBytes(value);
		}
	}

	/**
	 * Lenient: any Throwable from CoreUtils.parseDouble is swallowed and defaultVal is returned.
	 */
	public static double parseDouble(ValueConverter converter, String value, double defaultVal)
	{
		double result = defaultVal;
		try
		{
			result = CoreUtils.parseDouble(value);
		}
		catch (Throwable ignored)
		{
		}
		return result;
	}

	public static int parseInt(ValueConverter converter, String value, int defaultVal)
	{
		int result = defaultVal;
		try
		{
			result = CoreUtils.parseInt(value);
		}
		catch (Throwable ignored)
		{
		}
		return result;
	}

	/**
	 * Matches the lowercased text against true, 1 and yes, and against false, 0 and no, so "YES"
	 * gives true. Anything else, or a null after lowering, keeps defaultVal.
	 */
	public static boolean parseBoolean(ValueConverter converter, String value, boolean defaultVal)
	{
		boolean result = defaultVal;
		value = CoreUtils.toLowerCaseSafe(value);
		if (value != null && value.equals("true") || value != null && value.equals(Character.toString('1'))
				|| value != null && value.equals("yes"))
		{
			result = true;
		}
		else if (value != null && value.equals("false") || value != null && value.equals(Character.toString('0'))
				|| value != null && value.equals("no"))
		{
			result = false;
		}
		return result;
	}

	public static byte[] parseBytes(ValueConverter converter, String value, byte[] defaultVal)
	{
		byte[] result = defaultVal;
		try
		{
			result = CoreUtils.hexToBytes(value);
		}
		catch (Throwable ignored)
		{
		}
		return result;
	}

	/**
	 * validateIntArray raises through throwFormatted on bad input. Catching that here turns it
	 * into defaultVal, so an array with one part that does not parse gives the default rather than
	 * a partial array.
	 */
	public static int[] parseIntArray(ValueConverter converter, String value, int[] defaultVal)
	{
		int[] result = defaultVal;
		try
		{
			result = converter.validateIntArray(value);
		}
		catch (Throwable ignored)
		{
		}
		return result;
	}

	public static String formatLong(ValueConverter converter, long value)
	{
		return CoreUtils.longToString(value);
	}

	public static String formatDouble(ValueConverter converter, double value)
	{
		return CoreUtils.doubleToString(value);
	}

	public static String asText(ValueConverter converter, String value)
	{
		return value;
	}

	public static String asIs(ValueConverter converter, String value)
	{
		return value;
	}

	public static String formatBoolean(ValueConverter converter, boolean value)
	{
		// The capitalised output still parses back, because the boolean parsers lowercase the text
		// before comparing.
		return value ? "True" : "False";
	}

	/**
	 * Strict counterpart of parseBytes: hex text that CoreUtils.hexToBytes rejects is reported,
	 * with the value in the message.
	 */
	public static byte[] validateBytes(ValueConverter converter, String value)
	{
		byte[] result = null;
		try
		{
			result = CoreUtils.hexToBytes(value);
		}
		catch (Throwable e)
		{
			CoreUtils.throwFormatted("Invalid Byte Array value [%s]", new Object[]{value});
		}
		return result;
	}

	/**
	 * Splits on commas, parses each piece with CoreUtils.parseLong and grows the array by one per
	 * number. Tracing "5,6": the first pass takes "5" and leaves "6"; the second finds no comma,
	 * takes "6" and leaves an empty string, which ends the loop with two elements. Null or empty
	 * input gives an empty array, and a trailing comma adds nothing, so "5," gives one element.
	 */
	public static int[] validateIntArray(ValueConverter converter, String value)
	{
		int[] result = CoreUtils.resizeInts((int[]) null, 0);
		String s = value;
		String cli = null;
		try
		{
			// consume one comma-separated number per pass
			while ((s != null ? s.length() : 0) > 0)
			{
				int commaPos = CoreUtils.indexOf(s, ",");
				if (commaPos >= (CoreUtils.baseIndex()))
				{
					cli = CoreUtils.substring(s, CoreUtils.baseIndex(),
							(commaPos - (CoreUtils.baseIndex())));
					s = CoreUtils.substringFrom(s, (commaPos + 1));
				}
				else
				{
					cli = s;
					s = "";
				}
				int newIndex = (result != null ? result.length : 0);
				result = CoreUtils.resizeInts(result, (newIndex + 1));
				// The long is narrowed to int, keeping its low 32 bits, so a number beyond the int
				// range wraps instead of raising an error.
				result[newIndex] = (int) CoreUtils.parseLong(cli);
			}
		}
		catch (Throwable e)
		{
			// Any failure, including one from a single piece, reports the whole original input
			// rather than the piece.
			CoreUtils.throwFormatted("Invalid Integer Array value [%s]", new Object[]{value});
		}
		return result;
	}

	/**
	 * Accepts the same words as parseBoolean, but text outside them is reported through
	 * throwFormatted instead of falling back to a default.
	 */
	public static boolean validateBoolean(ValueConverter converter, String value)
	{
		boolean result = false;
		String lowered = CoreUtils.toLowerCaseSafe(value);
		if (lowered != null && lowered.equals("true") || lowered != null && lowered.equals(Character.toString('1'))
				|| lowered != null && lowered.equals("yes"))
		{
			result = true;
		}
		else if (lowered != null && lowered.equals("false") || lowered != null && lowered.equals(Character.toString('0'))
				|| lowered != null && lowered.equals("no"))
		{
			result = false;
		}
		else
		{
			CoreUtils.throwFormatted("Invalid Boolean value (%s)", new Object[]{value});
		}
		return result;
	}

	public static int validateInt(ValueConverter converter, String value)
	{
		int result = 0;
		try
		{
			result = CoreUtils.parseInt(value);
		}
		catch (Throwable e)
		{
			CoreUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
		}
		return result;
	}

	public static String formatBytes(ValueConverter converter, byte[] data)
	{
		return CoreUtils.bytesToHex(data, 0, (data != null ? data.length : 0));
	}

	/**
	 * Appends each number followed by a comma, then strips the final comma: for two numbers a and
	 * b the text grows to "a,b," and is cut to "a,b". An empty or null array gives the empty
	 * string.
	 */
	public static String formatIntArray(ValueConverter converter, int[] data)
	{
		String result = "";
		int count = (data != null ? data.length : 0);
		if (count - 1 >= 0)
		{
			int i = 0;
			do
			{
				String val = CoreUtils.intToString(data[i]);
				result = result == null ? val : val != null ? result.concat(val) : result;
				result = result == null ? "," : result.concat(",");
			} while (++i != count);

		}
		// drop the trailing comma
		if (((result != null ? result.length() : 0) > 0))
		{
			result = CoreUtils.substring(result, (CoreUtils.baseIndex()),
					((result != null ? result.length() : 0) - 1));
		}
		return result;
	}

	public void setFIPSMode(boolean value)
	{
		fipsMode = value;
	}

	/**
	 * Reads the sink into a local once, then forwards the id, path and value only when a sink
	 * exists.
	 */
	protected void fireIntercept(int id, String path, Object value)
	{
		InterceptEvents sink = eventSink;
		if (sink != null)
			sink.fireSupercoreIntercept(id, path, value);
	}

	public String getMessageCharset()
	{
		return "";
	}

	public boolean isFIPSMode()
	{
		return fipsMode;
	}

	public void setTag(String value)
	{
		tag = value;
	}

	public String getTag()
	{
		return tag;
	}

	/** Applies a "name=value" line, or returns the value of the named property when there is no '='. */
	public String parseLine(String value)
	{
		String result = "";
		String key = null;
		// Only the first '=' splits the line, so "Tag=a=b" applies key Tag with value "a=b". The
		// key is trimmed, but the value is passed as written, spaces included.
		int separatorPos = CoreUtils.indexOf(value, "=");
		if (separatorPos >= (CoreUtils.baseIndex()))
		{
			key = CoreUtils.trimString(CoreUtils.substring(value, CoreUtils.baseIndex(),
					(separatorPos - (CoreUtils.baseIndex()))));
			// After a setting is applied, the method returns the empty string.
			applySetting(key, CoreUtils.substringFrom(value, (separatorPos + 1)));
		}
		else
		{
			result = readSetting(CoreUtils.trimString(value));
		}
		return result;
	}

	/**
	 * Null clears the stored error. Otherwise only the first exception is kept until it is
	 * cleared: it is stored as is when it is already an XmlSecurityException, and wrapped in one
	 * otherwise.
	 */
	public void setException(Exception value)
	{
		if (value == null)
		{
			error = null;
		}
		else if (error == null)
		{
			if (value instanceof XmlSecurityException)
			{
				error = value instanceof XmlSecurityException ? (XmlSecurityException) (value) : null;
			}
			else
			{
				error = new XmlSecurityException(value);
			}
		}
	}

	/**
	 * Names under which the components' event catch blocks hand back the exception of a failed
	 * handler; each keeps it as setException does.
	 */
	public void reportError(Exception value)
	{
		setException(value);
	}

	public void reportEventError(Exception value)
	{
		setException(value);
	}

	public void reportException(Exception value)
	{
		setException(value);
	}

	public void handleError(Exception value)
	{
		setException(value);
	}

	/**
	 * Instances start active and verified, with code page 0, an empty tag and FIPS mode off.
	 */
	public ConfigurableObject(final Object owner, final Object target)
	{
		super();
		this.eventSink = null;
		this.owner = owner;
		this.target = target;
		this.pending = null;
		this.flags = 0;
		this.active = true;
		this.codePage = 0;
		this.fipsMode = false;
		this.closed = false;
		this.verified = true;
		this.tag = CoreUtils.emptyString();
		if (this.owner instanceof InterceptEvents)
			this.eventSink = owner instanceof InterceptEvents ? (InterceptEvents) (owner) : null;
	}
}
