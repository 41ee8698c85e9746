/*
 * Static helpers for a signing library. They open and delete files, raise XmlSecurityException
 * with fixed or formatted messages, and convert between strings, numbers, hex, Base64 and dates.
 * They also split and join strings and pack values into one-element arrays that serve as
 * by-reference parameters. Error helpers build the exception and pass it through sneakyThrow, so
 * callers need no throws clause; the unpack, parse and split methods report bad input through
 * them. Index arithmetic goes through baseIndex and unitOffset, which return 0 and 1, so positions
 * are ordinary Java indexes. Dates count from a local-time epoch built by epochDate1899, and the
 * two standard formatters are created once and kept in static fields shared by every caller.
 */
package app.signing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CoreUtils {

  /**
   * Both formatters stay null until getDateTimeMillisFormat or getDateTimeFormat first runs; after
   * that the same instance serves every call.
   */
  protected static SimpleDateFormat dateTimeMillisFormat;
  protected static SimpleDateFormat dateTimeFormat;

  public static InputStream openInput(String path) {
    try
    {
      // The stream belongs to the caller, who must close it, for example through free; a missing
      // file's FileNotFoundException leaves unchecked through sneakyThrow.
      return new FileInputStream(path);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static OutputStream openOutput(String path) {
    try
    {
      // Creates or truncates the file; a failure such as a missing parent directory is rethrown
      // unchanged but unchecked.
      return new FileOutputStream(path);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwNotImplemented() {
    try
    {
      // The try/catch only routes the new exception through sneakyThrow so the method needs no
      // throws clause; callers receive the XmlSecurityException itself, and the same pattern
      // recurs in the throw helpers below.
      throw new XmlSecurityException("The method is not yet implemented");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwNotSupported() throws Throwable {
    // Unlike its neighbours it declares throws Throwable, so every caller must handle or declare
    // it.
    throw new XmlSecurityException("The method is not supported on current platform");
  }

  public static void throwError(String message) {
    try
    {
      throw new XmlSecurityException(message);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwFormatted(String message, Object... args) {
    try
    {
      // String.format runs inside the try, so a format that does not match its arguments throws
      // IllegalFormatException, and that exception is the one passed on instead of an
      // XmlSecurityException.
      throw new XmlSecurityException(String.format(message,args));
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwMissingProperty() {
    try
    {
      throw new XmlSecurityException("Property missing on current platform");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwInvalidObjectType() {
    try
    {
      throw new XmlSecurityException("Invalid object type");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwContainerExpected() {
    try
    {
      throw new XmlSecurityException("Container object expected");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwAbstract() {
    try
    {
      throw new XmlSecurityException("Abstract error");
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwFormattedIntError(int code, String message, Object... args) {
    try
    {
      message = String.format(message,args);
      String f = " (";
      if (message != null) f = message + " (";
      f += intToString(code);
      f += "/0x";
      // formatHex pads to eight upper-case digits, and a negative code shows its 32-bit two's
      // complement, so -1 gives FFFFFFFF.
      f += formatHex(code, 8);
      f += ")";
      throw new XmlSecurityException(code, f);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwIntError(int code, String message) {
    try
    {
      // Same layout as throwFormattedIntError without the formatting step, e.g. code 5 and "Bad"
      // give "Bad (5/0x00000005)", while a null message leaves just " (5/0x00000005)".
      String f = " (";
      if (message != null) f = message + " (";
      f += intToString(code);
      f += "/0x";
      f += formatHex(code, 8);
      f += ")";
      throw new XmlSecurityException(code, f);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static void throwIndexError(int index, String message) {
    try
    {
      // Example: index 3 and message "items" give "Index out of bounds(3) (items)"; a null or
      // empty message drops the bracketed part.
      String f = "Index out of bounds(";
      f += intToString(index);
      f += ")";
      if (!isNullOrEmpty(message))
      {
        f += " (";
        if (message != null) f += message;
        f += ")";
      }
      throw new XmlSecurityException(f);
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static Date unpackDate (Date[] value) {
    // throwError never returns, so value[0] is read only when the array holds exactly one element;
    // every unpack method below keeps the same rule.
    if (value == null || value.length != 1)
    {
    throwError("Cannot unpack by-reference date-time variable");
    }
    return value[0];
  }

  public static long unpackLong (long[] value) {
    try
    {
      if (value == null || value.length != 1)
      {
      // Thrown inside the try instead of through throwError; the caller sees the same kind of
      // exception either way.
      throw new XmlSecurityException("Cannot unpack by-reference 64-bit integer variable");
      }
      return value[0];
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }

  public static int unpackInt (int[] value) {
    if (value == null || value.length != 1)
    {
    throwError("Cannot unpack by-reference integer variable");
    }
    return value[0];
  }

  public static short unpackShort(short[] value) {
    if (value == null || value.length != 1)
    {
    throwError("Cannot unpack by-reference integer variable");
    }
    return value[0];
  }

  public static boolean unpackBoolean(boolean[] value) {
    if (value == null || value.length != 1)
    {
    throwError("Cannot unpack by-reference boolean variable");
    }
    return value[0];
  }

  public static String unpackString(String[] value) {
    if (value == null || value.length != 1)
    {
    throwError("Cannot unpack by-reference string variable");
    }
    return value[0];
  }

  public static void ignore(Object value) {
  }

  public static boolean isRegularFile(String path) {
    File f = new File(path);
    // False both for a missing path and for a directory.
    if (!f.exists()) return false;
    return f.isFile();
  }

  public static boolean deleteFile(String path) {
    File f = new File(path);
    // Reports failure by returning false rather than throwing, e.g. when the file is absent; a
    // directory is removed only when empty.
    return f.delete();
  }

  public static String emptyString() {
    return "";
  }

  public static boolean isNullOrEmpty(String value) {
    if (value == null) return true;
    return value.isEmpty();
  }

  public static String toLowerCaseSafe(String value) {
    if (value == null) return emptyString();
    // Uses the case rules of the default locale.
    return value.toLowerCase();
  }

  public static String longToString(long value) {
    return Long.toString(value);
  }

  public static String intToString(int value) {
    return Integer.toString(value);
  }

  public static String doubleToString(double value) {
    return Double.toString(value);
  }

  public static String formatString(String format, Object... args) {
    return String.format(format,args);
  }

  public static String formatHex(int value, int len) {
    // Builds a pattern such as "%08X" for len 8: zero padded to at least len upper-case digits,
    // with longer values left whole.
    String fmt = "%0" + Integer.toString(len);
    fmt += "X";
    return String.format(fmt,value);
  }

  public static double parseDouble(String str) {
    return Double.parseDouble(str);
  }

  // A leading '$' marks a hexadecimal value
  public static long parseLong(String str) {
    long val = 0;
    // Null or empty text is an error here, whereas parseLongOrDefault returns its default instead.
    if (isNullOrEmpty(str)) throwError(concat("Invalid integer value: ", str));
    // Example: "$1F" is read in base 16 as 31 and "42" in base 10 as 42; text that is not a number
    // throws NumberFormatException from Long.parseLong.
    if (str.charAt(baseIndex()) == '$') val = Long.parseLong(str.substring(1), 16);
    else val = Long.parseLong(str);
    return val;
  }

  public static long parseLongOrDefault(String str, long defaultValue) {
    long val = defaultValue;
    try {
      // The empty catch swallows any parse failure, so bad text yields defaultValue, e.g. ("x", 7)
      // gives 7.
      if ((str != null ? str.length() : 0) > 0)
      {
        if (str.charAt(baseIndex()) == '$') val = Long.parseLong(str.substring(1), 16);
        else val = Long.parseLong(str);
      }
    } catch  (Throwable exn) { }
    return val;
  }

  public static int baseIndex() {
    // Index base used by the string and array helpers; because it is 0, expressions like i -
    // baseIndex() are plain Java indexes.
    return 0;
  }

  public static int unitOffset() {
    // Step between consecutive indexes, also used as the distance of the last character from the
    // length.
    return 1;
  }

  public static int parseInt(String str) {
    long val = parseLong(str);
    // The cast keeps only the low 32 bits, so "$100000000" gives 0 rather than an error.
    return (int) val;
  }

  public static byte[] hexToBytes(String str) {
    // Odd lengths are rejected, and null counts as length 0, which yields an empty array.
    if (((str != null ? str.length() : 0) & 1) == 1) throwError("String is of uneven length");
    int len = (str != null ? str.length() : 0) >> 1;
    byte[] arr = resizeBytes(null, len);
    for (int i = baseIndex(), end = baseIndex() + len, step = unitOffset(); i != end; i += step) {
      int idx = (i - baseIndex()) << 1;
      String c1 = Character.toString(str.charAt(idx));
      String c2 = Character.toString(str.charAt(idx + 1));
      c1 += c2;
      // Example: "0AFF" gives {10, -1}, since 0xFF cast to byte is -1; a pair with a non-hex
      // character throws NumberFormatException.
      int x = Integer.parseInt(c1, 16);
      arr[(i - baseIndex())] = (byte) x;
    }
    return arr;
  }

  public static String[] resizeStrings(String[] arr, int len) {
    // In each resize method a null array counts as empty, so the result is a fresh array of len;
    // otherwise elements are kept up to len and added slots hold null, zero or false.
    if (arr == null) return new String[len];
    return Arrays.copyOf(arr, len);
  }

  public static byte[] resizeBytes(byte[] arr, int len) {
    if (arr == null) return new byte[len];
    return Arrays.copyOf(arr, len);
  }

  public static int[] resizeInts(int[] arr, int len) {
    if (arr == null) return new int[len];
    return Arrays.copyOf(arr, len);
  }

  public static byte[][] resizeByteArrays(byte[][] arr, int len) {
    if (arr == null) return new byte[len][];
    return Arrays.copyOf(arr, len);
  }

  public static void copyBytes(byte[] sourceBytes, int sourceOffset, byte[] destBytes, int destOffset, int count) {
    System.arraycopy(sourceBytes,sourceOffset,destBytes,destOffset,count);
  }

  public static String bytesToHex(byte[] arr, int startIdx, int count) {
    // count is clipped to the bytes available after startIdx, e.g. 3 bytes, startIdx 1 and count 5
    // give count 2.
    if (startIdx + count > (arr != null ? arr.length : 0)) count = (arr != null ? arr.length : 0) - startIdx;
    char hexChars [] = new char[(count << 1)];
    for (int i = baseIndex(), end = baseIndex() + count, step = unitOffset(); i != end; i += step) {
      // Each byte yields two characters, the high nibble of its unsigned value and then the low
      // nibble, so 0xAB becomes "AB".
      hexChars[(i - baseIndex()) << 1] = "0123456789ABCDEF".charAt(((((arr[(i - baseIndex() + startIdx)] & 0xff))) >> 4) + baseIndex());
      hexChars[((i - baseIndex()) << 1) + 1] = "0123456789ABCDEF".charAt((((arr[(i - baseIndex() + startIdx)] & 0xf))) + baseIndex());
    }
    return new String(hexChars);
  }

  public static String substring(String value, int startIdx, int len) {
    // A negative start is clamped to zero. A len of Integer.MAX_VALUE, or one running past the
    // end, returns the rest, so ("abc", 1, 5) gives "bc"; a start beyond the length or a null
    // value gives "".
    if (startIdx < baseIndex()) startIdx = baseIndex();
    if (value != null)
    {
      if (((startIdx - baseIndex())) <= (value.length() - baseIndex()))
      {
        if (len == Integer.MAX_VALUE || (((startIdx - baseIndex())) + len) > (value.length() - baseIndex())) return value.substring(startIdx - baseIndex()); else return value.substring(startIdx - baseIndex(), ((startIdx - baseIndex())) + len);
      }
    }
    return emptyString();
  }

  public static String substringFrom(String value, int startIdx) {
    if (startIdx < baseIndex()) startIdx = baseIndex();
    // Returns "" for null or for a start at or past the length instead of throwing.
    if (value == null || ((startIdx - baseIndex())) >= (value.length())) return emptyString();
    return value.substring(startIdx - baseIndex());
  }

  public static String trimString(String value) {
    if (value == null) return emptyString();
    return value.trim();
  }

  public static boolean equalsIgnoreCaseNullable(String firstValue, String secondValue) {
    // Two nulls compare equal; a null and a non-null never do.
    if (firstValue == null) return secondValue == null;
    if (secondValue == null) return false;
    return firstValue.equalsIgnoreCase(secondValue);
  }

  public static int indexOf(String container, String str) {
    // -1 means not found, and a null container also gives -1.
    if (container == null) return baseIndex() - 1;
    return container.indexOf(str) + baseIndex();
  }

  public static int indexOfFrom(String container, String str, int startPos) {
    if (container == null) return baseIndex() - 1;
    return container.indexOf(str, ((startPos - baseIndex()))) + baseIndex();
  }

  // Returns the trimmed text between '[' and a trailing ']', optionally without surrounding quotes
  public static String extractBrackets(String value, boolean unquote) {
    // Four characters is the shortest accepted input, e.g. "a[1]"; shorter text, a missing
    // trailing ']' or a missing '[' give "".
    if (value == null || value.length() < 4) return "";
    if (value.charAt(value.length() - unitOffset()) != ']') return "";
    // The first '[' is used, so "a[b][c]" yields the content "b][c".
    int bracketPos = indexOf(value, "[");
    if (bracketPos < baseIndex()) return "";
    // The length excludes both brackets. For "x[ 5 ]", bracketPos is 1 and the length is 6 - 1 - 2 = 3,
    // which trims to "5".
    String result = trimString(substring(value, bracketPos + 1, (((value.length() - 1) - bracketPos) - 1)));
    if (unquote && result != null && result.length() > 1)
    {
      char c = result.charAt(baseIndex());
      if (c == '\'' || c == '\"')
      {
        if (result.charAt(result.length() - unitOffset()) == c)
        {
          // Drops the matching quote pair, e.g. 'x' in single quotes gives x; a pair that does not
          // match is left in place.
          result = trimString(substring(result, baseIndex() + 1, result.length() - 2));
        }
      }
    }
    return result;
  }

  public static boolean hasBrackets(String value) {
    // Applies the same tests as the guards of extractBrackets, so true means extractBrackets will
    // find a bracketed part.
    return value != null && value.length() >= 4 && value.charAt(value.length() - unitOffset()) == ']' && indexOf(value, "[") >= baseIndex();
  }

  public static String stripBrackets(String value) {
    if (value == null || value.length() < 4) return value;
    if (value.charAt(value.length() - unitOffset()) != ']') return value;
    int bracketPos = indexOf(value, "[");
    if (bracketPos < baseIndex()) return value;
    // Keeps only the trimmed text before the first '[', e.g. "Items [3]" gives "Items"; input
    // failing the guards, null included, comes back unchanged.
    value = trimString(CoreUtils.substring(value, baseIndex(), bracketPos - baseIndex()));
    return value;
  }

  public static int parseIntText(String value) {
    // Example: "Items[$10]" gives 16; without brackets the text is "" and parseLong throws.
    return parseInt(extractBrackets(value, false));
  }

  public static String joinWithChar(String[] values, char ch) {
    String result = emptyString();
    for (int i = 0, end = (values != null ? values.length : 0), step = unitOffset(); i != end; i += step) {
      // The separator is added only once the result is non-empty, so leading empty or null values
      // add nothing: {"", "a", "b"} with ',' gives "a,b", while {"a", "", "b"} gives "a,,b".
      if (!isNullOrEmpty(result))
      {
        String cstr = Character.toString(ch);
        result = CoreUtils.concat(result, cstr);
      }
      result = CoreUtils.concat(result, values[(i - baseIndex())]);
    }
    return result;
  }

  public static String joinWithCharCount(String[] values, char ch, int count) {
    String result = emptyString();
    if (count == 0 || (values != null ? values.length : 0) == 0) return result;
    // count is capped at the array length; zero, a negative count or an empty array give "".
    if (count > (values != null ? values.length : 0)) count = (values != null ? values.length : 0);
    for (int i = baseIndex(), end = baseIndex() + count, step = unitOffset(); i < end; i += step) {
      if (!isNullOrEmpty(result))
      {
        String cstr = Character.toString(ch);
        result = CoreUtils.concat(result, cstr);
      }
      result = CoreUtils.concat(result, values[(i - baseIndex())]);
    }
    return result;
  }

  // Parses a comma separated list of integers and "start-end" ranges
  public static int[] parseIntRanges(String str) {
    int[] result = null;
    try
    {
      // Empty parts are dropped, so a null or empty str ends with an empty result array.
      String[] parts = splitChar(str, ',', true);
      // One slot per part to begin with; each range widens the array by the extra values it adds.
      result = resizeInts(null, (parts != null ? parts.length : 0));

      int si = 0;
      for (int i = 0, end = (parts != null ? parts.length : 0), step = unitOffset(); i != end; i += step) {
        String p = trimString(parts[i]);
        String pstart = null;
        String pend = null;
        boolean range = false;
        int dashPos = indexOf(p, "-");
        // A dash forms a range only with text on both sides, so "-5" leaves range false and is
        // parsed whole as -5.
        if (dashPos >= baseIndex())
        {
          pstart = trimString(CoreUtils.substring(p, baseIndex(), dashPos - baseIndex()));
          pend = trimString(CoreUtils.substring(p, dashPos + 1, (p.length() - dashPos) - unitOffset()));
          range = !pstart.equals("") && !pend.equals("");
        }
        if (range)
        {
          int startpos = parseInt(pstart);
          int endpos = parseInt(pend);
          // This error and any parse failure land in the catch at the end, which rethrows with the
          // same message naming the whole input.
          if (endpos < startpos) throwError(concat("Invalid integer range: ", str));
          // Example: "1,3-5" starts with 2 slots; the range adds 5 - 3 = 2 more, giving {1, 3, 4,
          // 5}.
          result = resizeInts(result, result.length + (endpos - startpos));
          for (int n = startpos; n <= endpos; n += 1) {
            result[si] = n;
            si = si + 1;
          }
        }
        else
        {
          result[si] = parseInt(p);
          si += 1;
        }
      }
    }
    catch  (Throwable exn) { throwError(concat("Invalid integer range: ", str)); }
    return result;
  }

  // Null-tolerant concatenation: a null part is skipped
  private static String concat(String first, String second) {
    // Unlike stringConcatNullable, two nulls give null here.
    if (first == null) return second;
    if (second != null) return (first + second);
    return first;
  }

  public static String dateToString(Date t) {
    // Any date on the epoch day comes back as "", see isNullOrZero.
    if (t == null || isNullOrZero(t)) return emptyString();
    // Whole seconds pick the pattern without milliseconds; any non-zero remainder, negative ones
    // before 1970 included, picks the pattern with them.
    long millis = t.getTime() % 1000;
    SimpleDateFormat fmt = (millis == 0 ? getDateTimeFormat() : getDateTimeMillisFormat());
    return fmt.format(t);
  }

  public static String booleanToString(boolean value) {
    if (value) return "true";
    else return "false";
  }

  public static boolean isNullOrZero(Date t) {
    if (t == null) return true;
    // Integer division by the milliseconds of a day truncates toward zero, so any instant less
    // than a day after or before the epoch counts as zero, not only the epoch itself.
    long d = (t.getTime() - epochDate1899().getTime()) / 86400000;
    return d == 0;
  }

  public static Date parseDate(String s) {
    // Null or empty text gives the default date without an error.
    if (isNullOrEmpty(s)) return defaultDate();
    Date result = defaultDate();
    try
    { SimpleDateFormat fmt = (s.contains(".") ? getDateTimeMillisFormat() : getDateTimeFormat());
    // A '.' anywhere picks the millisecond pattern; SimpleDateFormat accepts a matching prefix and
    // ignores what follows, and only a ParseException moves on to the fallbacks.
    result = fmt.parse(s); }
    catch  (ParseException exn) { result = parseDateTime(s);
    // Each later step runs only while the result still falls on the epoch day: compact date-time
    // first, then the fixed pattern list, then a numeric day count.
    if (isNullOrZero(result)) result = parseDateWithFallbacks(s);
    if (isNullOrZero(result)) try
    { double timestamp = parseDouble(s);
    // A number is read as a day count through doubleToDate; text that is not a number ends in the
    // "Cannot convert" error.
    result = doubleToDate(timestamp); }
    catch  (Throwable exn_0) { throwFormatted("Cannot convert \"%s\" to date/time", s); } }
    return result;
  }

  public static Date defaultDate() {
    // Day zero, the epoch itself, which isNullOrZero treats as empty.
    return doubleToDate(0);
  }

  // Whole part counts days since the 1899-12-30 epoch, fraction is the time of day
  protected static Date doubleToDate(double t) {
    long whole = ((Double)t).longValue();
    // Example: 1.25 gives 1 whole day plus 0.25 * 86400000 = 21600000 ms. The fraction is taken as
    // absolute, so -1.25 adds 21600000 to -86400000 and lands 18 hours before the epoch.
    long frac = ((Double)(Math.abs(t - whole) * 86400000)).longValue();
    return new Date(epochDate1899().getTime() + (whole * 86400000 + frac));
  }

  public static String fileName(String path) {
    File f = new File(path);
    // Last path segment only; the path need not exist.
    return f.getName();
  }

  public static byte[] emptyBytes() {
    return resizeBytes(null, 0);
  }

  public static byte[] cloneBytes(byte[] bytes) {
    return sliceBytes(bytes, 0, (bytes != null ? bytes.length : 0));
  }

  public static byte[] sliceBytes(byte[] bytes, int offset, int len) {
    // A zero length gives a new empty array even for null input. Otherwise Arrays.copyOfRange
    // needs a non-null array and an offset within it, and it pads with zeros when offset + len
    // runs past the end.
    if (len == 0) return emptyBytes();
    return Arrays.copyOfRange(bytes,offset,offset + len);
  }

  public static String[] splitChar(String value, char ch, boolean removeEmpty) {
    String[] result = null;
    int count = 0;
    int partStart = baseIndex();
    int pos = 0;
    int end = baseIndex() + (value != null ? value.length() : 0);
    // Empty or null input gives no parts when removeEmpty is set, otherwise one empty part.
    if ((value != null ? value.length() : 0) == 0)
    {
      if (removeEmpty)
      {
        result = resizeStrings(null, 0);
      }
      else
      {
        result = resizeStrings(null, 1);
        result[0] = emptyString();
      }
      return result;
    }
    // Counting pass: the loop runs one past the last index, where found is forced true so the
    // final part is closed like any other. Example: "a,,b" counts 2 parts with removeEmpty,
    // otherwise 3.
    for (int i = baseIndex(), step = unitOffset(); i <= end; i += step) {
      pos = i;
      boolean found = (pos > (value.length() - unitOffset()));
      if (!found) found = value.charAt(pos) == ch;
      if (found)
      {
        if (!removeEmpty || (pos) > (partStart)) count += 1;
        partStart = pos + 1;
      }
    }
    result = resizeStrings(null, count);
    int resultIndex = 0;
    partStart = baseIndex();
    end = baseIndex() + (value != null ? value.length() : 0);
    // The filling pass repeats the same walk and conditions, so it stores exactly count entries;
    // "a," without removeEmpty gives {"a", ""}.
    for (int i = baseIndex(), step = unitOffset(); i <= end; i += step) {
      pos = i;
      boolean found = (pos > (value.length() - unitOffset()));
      if (!found) found = value.charAt(pos) == ch;
      if (found)
      {
        if (!removeEmpty || (pos) > (partStart))
        {
          if (pos == partStart) result[resultIndex] = emptyString();
          else result[resultIndex] = substring(value, partStart, pos - partStart);
          resultIndex += 1;
        }
        partStart = pos + 1;
      }
    }
    return result;
  }

  public static String[] splitString(String value, String delim, boolean removeEmpty) {
    String[] result = null;
    // An empty delimiter would match at position 0 forever and never shrink the remainder, so it
    // is rejected before the loop.
    if ((delim != null ? delim.length() : 0) == 0) throwError("Separator cannot be empty");
    String remainder = value;
    boolean done = false;
    while (!done) {
      int pos = indexOf(remainder, delim);
      String part = "";
      if (pos < baseIndex())
      {
        part = remainder;
        remainder = "";
        done = true;
      }
      else
      {
        part = substring(remainder, baseIndex(), pos - baseIndex());
        // Example: "a::b" with "::" gives the parts "a" and "b"; the last part is whatever remains
        // once no delimiter is found.
        remainder = substringFrom(remainder,pos + (delim != null ? delim.length() : 0));
      }
      if ((part != null ? part.length() : 0) > 0 || !removeEmpty)
      {
        int rlen = (result != null ? result.length : 0);
        // The array grows by one per kept part, so when every part is dropped, e.g. "" with
        // removeEmpty, the method returns null rather than an empty array.
        result = resizeStrings(result, rlen + 1);
        result[rlen] = part;
      }
    }
    return result;
  }

  public static String[] splitBracketPair(String value) {
    // Example: "Items[3]" gives {"Items", "3"}; text failing the bracket guards gives {value, ""}.
    String[] result = resizeStrings(null, 2);
    result[0] = value;
    result[1] = "";
    if (value == null || value.length() < 4) return result;
    if (value.charAt(value.length() - unitOffset()) != ']') return result;
    int bracketPos = indexOf(value, "[");
    if (bracketPos >= baseIndex())
    {
      result[0] = trimString(substring(value, baseIndex(), bracketPos - baseIndex()));
      result[1] = trimString(substring(value, bracketPos + 1, (((value.length() - 1) - bracketPos) - 1)));
    }
    return result;
  }

  public static String[] singletonStringArray(String one) {
    String[] result = new String[1];
    result[0] = one;
    return result;
  }

  public static short[] singletonShortArray(int one) {
    short[] result = new short[1];
    // The cast keeps the low 16 bits of the int.
    result[0] = (short) one;
    return result;
  }

  public static int[] singletonIntArray(int one) {
    int[] result = new int[1];
    result[0] = one;
    return result;
  }

  public static Date[] singletonDateArray(Date one) {
    Date[] result = new Date[1];
    result[0] = one;
    return result;
  }

  public static long[] singletonLongArray(long one) {
    long[] result = new long[1];
    result[0] = one;
    return result;
  }

  public static boolean[] singletonBooleanArray(boolean one) {
    boolean[] result = new boolean[1];
    result[0] = one;
    return result;
  }

  protected static Date epochDate1899() {
    // Built in the default time zone, so the epoch is local midnight; Calendar months start at 0,
    // so 11 is the twelfth month, and clear zeroes the milliseconds.
    Calendar cal = Calendar.getInstance();
    cal.clear();
    cal.set(1899, 11, 30, 0, 0, 0);
    return cal.getTime();
  }

  protected static SimpleDateFormat getDateTimeMillisFormat() {
    // Created on first use and kept in the static field, so every later call gets the same
    // instance.
    if (dateTimeMillisFormat == null) dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    return dateTimeMillisFormat;
  }

  protected static SimpleDateFormat getDateTimeFormat() {
    if (dateTimeFormat == null) dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return dateTimeFormat;
  }

  protected static int parseTwoDigits(String str, int i, boolean nullIfInvalid) {
    int val = 0;
    // Throws unless two digits sit at i. With nullIfInvalid true the length test is skipped, so
    // the caller must ensure i + 1 lies inside the string. Example: ("x12", 1, false) gives 12.
    if (i < baseIndex() || (!nullIfInvalid && (i + 1) >= ((str != null ? str.length() : 0) + baseIndex())) || str.charAt(i) < '0' || str.charAt(i) > '9' || str.charAt(i + 1) < '0' || str.charAt(i + 1) > '9') throwError("Invalid integer value: " + substring(str, i, 2));
    else val = (str.charAt(i) - '0') * 10 + (str.charAt(i + 1) - '0');
    return val;
  }

  protected static int parseThreeDigits(String str, int i, boolean nullIfInvalid) {
    int val = 0;
    if (i < baseIndex() || (!nullIfInvalid && (i + 2) >= ((str != null ? str.length() : 0) + baseIndex())) || str.charAt(i) < '0' || str.charAt(i) > '9' || str.charAt(i + 1) < '0' || str.charAt(i + 1) > '9' || str.charAt(i + 2) < '0' || str.charAt(i + 2) > '9') throwError("Invalid integer value: " + substring(str, i, 3));
    else val = ((str.charAt(i) - '0') * 100) + ((str.charAt(i + 1) - '0') * 10) + (str.charAt(i + 2) - '0');
    return val;
  }

  protected static int parseFourDigitsOr(String str, int i, int defaultValue, boolean nullIfInvalid) {
    int val = defaultValue;
    // Returns defaultValue instead of throwing when the four characters are not all digits;
    // nullIfInvalid true again skips the length test.
    if (i >= baseIndex() && (nullIfInvalid || (i + 3) < ((str != null ? str.length() : 0) + baseIndex())) && str.charAt(i) >= '0' && str.charAt(i) <= '9' && str.charAt(i + 1) >= '0' && str.charAt(i + 1) <= '9' && str.charAt(i + 2) >= '0' && str.charAt(i + 2) <= '9' && str.charAt(i + 3) >= '0' && str.charAt(i + 3) <= '9') val = ((str.charAt(i) - '0') * 1000) + ((str.charAt(i + 1) - '0') * 100) + ((str.charAt(i + 2) - '0') * 10) + (str.charAt(i + 3) - '0');
    return val;
  }

  protected static Date parseDateWithFallbacks(String s) {
    Date t;
    t = defaultDate();
    // Patterns are tried in order and the first that parses wins. "HH" is the 0 to 23 hour field
    // and "hh" the 1 to 12 one, and text that is left after a match is ignored. If none match, the
    // default date comes back.
    try { t = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(s); }
    catch  (Throwable exn) { try { t = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(s); }
    catch  (Throwable exn_0) { try { t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s); }
    catch  (Throwable exn_1) { try { t = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(s); }
    catch  (Throwable exn_2) { try { t = new SimpleDateFormat("dd-MM-yyyy").parse(s); }
    catch  (Throwable exn_3) { try { t = new SimpleDateFormat("dd.MM.yyyy").parse(s); }
    catch  (Throwable exn_4) { try { t = new SimpleDateFormat("yyyy-MM-dd").parse(s); }
    catch  (Throwable exn_5) { try { t = new SimpleDateFormat("MM/dd/yyyy").parse(s); }
    catch  (Throwable exn_6) { try { t = new SimpleDateFormat("HH:mm:ss").parse(s); }
    catch  (Throwable exn_7) { try { t = new SimpleDateFormat("HH:mm").parse(s); }
    catch  (Throwable ex) {  } } } } } } } } } }
    return t;
  }

  protected static Date parseDateTime(String s) {
    Date result;
    Date datepart = parseDatePart(s);
    Date timepart = parseTimePart(s);
    // Year, month and day come from the date part, and hours, minutes and seconds from the time
    // part, through the local-time Date getters; a part that failed contributes the epoch's
    // fields, whose time is midnight.
    result = new Date(datepart.getYear(), datepart.getMonth(), datepart.getDate(), timepart.getHours(), timepart.getMinutes(), timepart.getSeconds());
    return result;
  }

  // Reads a compact "yyyyMMdd" prefix, or an ISO "yyyy-MM-dd" one
  protected static Date parseDatePart(String s) {
    Date result = defaultDate();
    if ((s != null ? s.length() : 0) == 0) return result;
    int y = 0;
    if (s != null && s.length() >= 4)
      y = parseFourDigitsOr(s, baseIndex(), 0, true);
    // The dashed layout is chosen only with at least 10 characters and a '-' at index 4; the month
    // then shifts one place and the day two.
    int dash = (s != null && s.length() >= 10 && s.charAt(baseIndex() + 4) == '-') ? 1 : 0;
    int m = 1;
    if (s != null && s.length() >= 6)
      m = parseTwoDigitsOr(s, baseIndex() + 4 + dash, 0, true);
    int d = 1;
    if (s != null && s.length() >= 8)
      d = parseTwoDigitsOr(s, baseIndex() + 6 + 2 * dash, 0, true);
    // A year not read as four digits, a month outside 1 to 12 or a day outside 1 to 31 leaves the
    // default date.
    if (y > 0 && m > 0 && m < 13 && d > 0 && d < 32) result = new Date(y - 1900, m - 1, d);
    return result;
  }

  // Reads "HHmmss" following the compact date, with optional milliseconds
  protected static Date parseTimePart(String s) {
    Date result = defaultDate();
    if ((s != null ? s.length() : 0) == 0) return result;
    try {
      // Hour, minute and second sit at 8, 10 and 12, right after a compact yyyyMMdd date; a string
      // too short throws, and the catch keeps the default.
      int hour = parseTwoDigits(s, baseIndex() + 8, false);
      int minute = parseTwoDigits(s, baseIndex() + 10, false);
      int second = parseTwoDigits(s, baseIndex() + 12, false);
      // Milliseconds are only checked: with at least 18 characters and a '.' at index 14, three
      // digits from 15 must be valid, and their value is not kept.
      if (s != null && s.length() >= 18 && s.charAt(15 - unitOffset()) == '.')
        parseThreeDigits(s, baseIndex() + 15, true);
      // Only the hour, minute and second of this Date are read later, by parseDateTime.
      result = new Date(1, 1, 1, hour, minute, second);
     } catch (Throwable ex) { }
    return result;
  }

  protected static int parseTwoDigitsOr(String str, int i, int defaultValue, boolean nullIfInvalid) {
    int val = defaultValue;
    // Same checks as parseTwoDigits, but bad digits yield defaultValue instead of an error.
    if (i < baseIndex() || (!nullIfInvalid && (i + 1) >= ((str != null ? str.length() : 0) + baseIndex())) || str.charAt(i) < '0' || str.charAt(i) > '9' || str.charAt(i + 1) < '0' || str.charAt(i + 1) > '9') ;
    else val = (str.charAt(i) - '0') * 10 + (str.charAt(i + 1) - '0');
    return val;
  }

// Rethrows any throwable without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
{
  // The cast to T is unchecked and erased, so no cast happens at runtime; each call site infers T
  // as RuntimeException, which lets checked exceptions pass undeclared, and the return type lets
  // callers write throw sneakyThrow(e).
  throw (T) throwable;
}


  // ---- The same helpers under the further names the engines call them by ----

  public static void throwError(int code, String message) {
    throwIntError(code, message);
  }

  public static void raise(int code, String message) {
    throwIntError(code, message);
  }

  public static void raiseError(int code, String message) {
    throwIntError(code, message);
  }

  public static void raiseError(String message) {
    throwError(message);
  }

  public static void fail(String message) {
    throwError(message);
  }

  public static void throwFormattedError(int code, String message, Object... args) {
    throwFormattedIntError(code, message, args);
  }

  /**
   * Case-insensitive comparison; two nulls are equal.
   */
  public static boolean sameText(String first, String second) {
    return equalsIgnoreCaseNullable(first, second);
  }

  public static boolean isEmpty(String value) {
    return isNullOrEmpty(value);
  }

  /**
   * Concatenation that reads a null operand as the empty string.
   */
  public static String stringConcatNullable(String first, String second) {
    // Two nulls give "", unlike the private concat, which returns null.
    return (first != null ? first : "") + (second != null ? second : "");
  }

  public static String toStringNullable(int value) {
    return intToString(value);
  }

  public static String toStringNullable(long value) {
    return longToString(value);
  }

  public static String formatBoolean(boolean value) {
    return booleanToString(value);
  }

  public static byte[] copyOfBytes(byte[] bytes) {
    return cloneBytes(bytes);
  }

  public static byte[] parseBytes(String value) {
    return hexToBytes(value);
  }

  public static void moveBytes(byte[] sourceBytes, int sourceOffset, byte[] destBytes, int destOffset, int count) {
    System.arraycopy(sourceBytes, sourceOffset, destBytes, destOffset, count);
  }

  /**
   * Base64 of count bytes of data from offset; decodeBytes reverses it.
   */
  public static String encodeBytes(byte[] data, int offset, int count) {
    if (data == null || count <= 0) return emptyString();
    // A count of zero or less gives "" without touching data; an offset + count past the end is
    // padded with zero bytes by copyOfRange.
    return java.util.Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, offset, offset + count));
  }

  public static byte[] decodeBytes(String value) {
    if (isNullOrEmpty(value)) return emptyBytes();
    // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet, so
    // wrapped text decodes.
    return java.util.Base64.getMimeDecoder().decode(value);
  }

  public static Date getDefaultDate() {
    return defaultDate();
  }

  public static Date now() {
    return new Date();
  }

  /**
   * Offsets for the index arithmetic of the callers: the first index of a string, the length
   * correction for a span ending before idx, one before the first index, and the distance of the
   * last character from the length.
   */
  public static int indexStart() {
    return baseIndex();
  }

  public static int indexLengthDelta() {
    // With base 0 this is 1.
    return 1 - baseIndex();
  }

  public static int indexOfBase() {
    return baseIndex() - 1;
  }

  public static int lastCharOffset() {
    return unitOffset();
  }

  public static boolean isBracketIndex(String value) {
    return hasBrackets(value);
  }

  public static boolean hasBracketIndex(String value) {
    return hasBrackets(value);
  }

  public static int parseBracketIndex(String value) {
    return parseIntText(value);
  }

  // One-element arrays that stand for var parameters, and their values.

  public static int[] toIntRef(int value) {
    // Each ref helper below wraps a value in a fresh one-element array, or reads it back through
    // the matching unpack method, which rejects a null or wrongly sized array.
    return singletonIntArray(value);
  }

  public static int[] packInt(int value) {
    return singletonIntArray(value);
  }

  public static int[] intRef(int value) {
    return singletonIntArray(value);
  }

  public static int fromIntRef(int[] ref) {
    return unpackInt(ref);
  }

  public static int intValue(int[] ref) {
    return unpackInt(ref);
  }

  public static boolean[] toBoolRef(boolean value) {
    return singletonBooleanArray(value);
  }

  public static boolean[] packBoolean(boolean value) {
    return singletonBooleanArray(value);
  }

  public static boolean[] boolRef(boolean value) {
    return singletonBooleanArray(value);
  }

  public static boolean[] newBooleanRef(boolean value) {
    return singletonBooleanArray(value);
  }

  public static boolean fromBoolRef(boolean[] ref) {
    return unpackBoolean(ref);
  }

  public static boolean boolValue(boolean[] ref) {
    return unpackBoolean(ref);
  }

  public static boolean getBooleanRef(boolean[] ref) {
    return unpackBoolean(ref);
  }

  public static boolean toBoolean(boolean[] ref) {
    return unpackBoolean(ref);
  }

  public static String[] toStringRef(String value) {
    return singletonStringArray(value);
  }

  public static String[] packString(String value) {
    return singletonStringArray(value);
  }

  public static String[] stringRef(String value) {
    return singletonStringArray(value);
  }

  public static String[] newStringRef(String value) {
    return singletonStringArray(value);
  }

  public static String fromStringRef(String[] ref) {
    return unpackString(ref);
  }

  public static String stringValue(String[] ref) {
    return unpackString(ref);
  }

  public static String refValue(String[] ref) {
    return unpackString(ref);
  }

  /**
   * Disposes of an object the caller is done with: runtime objects are freed, engine objects
   * released and Java streams closed; null and anything else are left alone.
   */
  public static void free(Object value) {
    // The checks run in order, so an object matching several types gets only the first treatment.
    if (value instanceof org.freepascal.rtl.TObject) {
      ((org.freepascal.rtl.TObject) value).Free();
    } else if (value instanceof ManagedBase) {
      ((ManagedBase) value).release();
    } else if (value instanceof java.io.Closeable) {
      try {
        ((java.io.Closeable) value).close();
      } catch (java.io.IOException e) {
        // An IOException from close leaves unchecked through sneakyThrow.
        throw sneakyThrow(e);
      }
    }
  }

  public static void freeObject(Object value) {
    free(value);
  }

}
