/*
 * Supplies HTTP constants: numeric request-method codes, method and version name tables, weekday
 * and month name tables, and byte-array forms of the two version strings. The static block first
 * allocates each table with its fixed length and fills it, then creates the two byte-array
 * holders, and only then calls internalInitialize to copy the version bytes into those holders.
 * internalFinalize later overwrites both holders with a null-based constant.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

final public class SBHTTPSConstants
{
	/**
	 * CUSTOM is 0, which lies outside the FIRST..LAST range that the standard methods occupy.
	 */
	public final static byte SB_HTTP_REQUEST_CUSTOM = (byte)0;
	/**
	 * FIRST and LAST bound codes 1 to 8, so GET shares the value 1 with FIRST and CONNECT shares
	 * the value 8 with LAST.
	 */
	public final static byte SB_HTTP_REQUEST_FIRST = (byte)1;
	/**
	 * Codes 1 to 8 follow the same order as HTTPCommandStrings entries 0 to 7; for example POST is
	 * 2, and "POST" sits at index 1.
	 */
	public final static byte SB_HTTP_REQUEST_GET = (byte)1;
	public final static byte SB_HTTP_REQUEST_POST = (byte)2;
	public final static byte SB_HTTP_REQUEST_HEAD = (byte)3;
	public final static byte SB_HTTP_REQUEST_OPTIONS = (byte)4;
	public final static byte SB_HTTP_REQUEST_DELETE = (byte)5;
	public final static byte SB_HTTP_REQUEST_TRACE = (byte)6;
	public final static byte SB_HTTP_REQUEST_PUT = (byte)7;
	public final static byte SB_HTTP_REQUEST_CONNECT = (byte)8;
	public final static byte SB_HTTP_REQUEST_LAST = (byte)8;
	public static String[] HTTPVersionStrings;
	/**
	 * The %d placeholder takes the index that was out of range.
	 */
	public final static String sfIndexOutOfBounds = "Index out of bounds (%d).";
	public static String[] HTTPCommandStrings;
	/**
	 * Both weekday tables start with Monday at index 0, and Months starts with January at index 0.
	 */
	public static String[] WkDays;
	public static String[] WeekDays;
	public static String[] Months;
	public static TByteArrayConst HTTP10ByteArray;
	public static TByteArrayConst HTTP11ByteArray;
	public final static String SInvalidDateTime = "Invalid date/time parameter";

	/**
	 * fpcDeepCopy writes into the existing holders, so they must be created before this call, as
	 * the static block does.
	 */
	final static void internalInitialize ()
	{
		TByteArrayConst.assign (SBUtils.bytesOfString ("HTTP/1.0")).fpcDeepCopy (HTTP10ByteArray);
		TByteArrayConst.assign (SBUtils.bytesOfString ("HTTP/1.1")).fpcDeepCopy (HTTP11ByteArray);
	}

	final static void internalFinalize ()
	{
		TByteArrayConst.assign ((byte[]) null).fpcDeepCopy (HTTP10ByteArray);
		TByteArrayConst.assign ((byte[]) null).fpcDeepCopy (HTTP11ByteArray);
	}

	private static final void finalizeImplicit ()
	{
	}

	static {
		// Each table is sized to hold exactly the entries assigned below: 2 versions, 8 commands,
		// 7 days in each day table, and 12 months.
		system.fpc_initialize_array_unicodestring (HTTPVersionStrings = new String [2], 0);
		system.fpc_initialize_array_unicodestring (HTTPCommandStrings = new String [8], 0);
		system.fpc_initialize_array_unicodestring (WkDays = new String [7], 0);
		system.fpc_initialize_array_unicodestring (WeekDays = new String [7], 0);
		system.fpc_initialize_array_unicodestring (Months = new String [12], 0);
		HTTP10ByteArray = new TByteArrayConst ();
		HTTP11ByteArray = new TByteArrayConst ();
		HTTPVersionStrings[0] = "HTTP/1.0";
		HTTPVersionStrings[1] = "HTTP/1.1";
		HTTPCommandStrings[0] = "GET";
		HTTPCommandStrings[1] = "POST";
		HTTPCommandStrings[2] = "HEAD";
		HTTPCommandStrings[3] = "OPTIONS";
		HTTPCommandStrings[4] = "DELETE";
		HTTPCommandStrings[5] = "TRACE";
		HTTPCommandStrings[6] = "PUT";
		HTTPCommandStrings[7] = "CONNECT";
		WkDays[0] = "Mon";
		WkDays[1] = "Tue";
		WkDays[2] = "Wed";
		WkDays[3] = "Thu";
		WkDays[4] = "Fri";
		WkDays[5] = "Sat";
		WkDays[6] = "Sun";
		WeekDays[0] = "Monday";
		WeekDays[1] = "Tuesday";
		WeekDays[2] = "Wednesday";
		WeekDays[3] = "Thursday";
		WeekDays[4] = "Friday";
		WeekDays[5] = "Saturday";
		WeekDays[6] = "Sunday";
		Months[0] = "Jan";
		Months[1] = "Feb";
		Months[2] = "Mar";
		Months[3] = "Apr";
		Months[4] = "May";
		Months[5] = "Jun";
		Months[6] = "Jul";
		Months[7] = "Aug";
		Months[8] = "Sep";
		Months[9] = "Oct";
		Months[10] = "Nov";
		Months[11] = "Dec";
		internalInitialize ();
	}

}
