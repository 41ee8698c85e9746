package obnorix.Base;

import org.freepascal.rtl.system;

final public class SBHTTPSConstants
{
	public final static byte SB_HTTP_REQUEST_CUSTOM = (byte)0;
	public final static byte SB_HTTP_REQUEST_FIRST = (byte)1;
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
	public final static String sfIndexOutOfBounds = "Index out of bounds (%d).";
	public static String[] HTTPCommandStrings;
	public static String[] WkDays;
	public static String[] WeekDays;
	public static String[] Months;
	public static TByteArrayConst HTTP10ByteArray;
	public static TByteArrayConst HTTP11ByteArray;
	public final static String SInvalidDateTime = "Invalid date/time parameter";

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
		WkDays[0] = "";
		WkDays[1] = "";
		WkDays[2] = "";
		WkDays[3] = "";
		WkDays[4] = "";
		WkDays[5] = "";
		WkDays[6] = "";
		WeekDays[0] = "Monday";
		WeekDays[1] = "Tuesday";
		WeekDays[2] = "Wednesday";
		WeekDays[3] = "Thursday";
		WeekDays[4] = "Friday";
		WeekDays[5] = "Saturday";
		WeekDays[6] = "Sunday";
		Months[0] = "";
		Months[1] = "";
		Months[2] = "";
		Months[3] = "";
		Months[4] = "May";
		Months[5] = "";
		Months[6] = "";
		Months[7] = "";
		Months[8] = "";
		Months[9] = "";
		Months[10] = "";
		Months[11] = "Dec";
		internalInitialize ();
	}

}
