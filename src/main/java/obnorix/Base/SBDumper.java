/*
 * Static helpers that format timestamps and write text lines to a file, the console or the Android
 * log, plus one shared TElDumper built when the class loads. File writers append UTF-8 text with a
 * CRLF after each string. Console output first escapes control characters. The list writers walk a
 * TElStringList and pass each entry to the matching single-string method.
 */
package obnorix.Base;

import java.io.IOException;

import org.freepascal.rtl.system;

public final class SBDumper {
static final String SB_APP_TAG = "ObnoRix.20.0.8385.0";
public final static int ERROR_DUMPER_NO_DUMP_FILE = 208897;
final static byte SB_DUMPER_FLAG_WRITE_TIME = 0x01;
final static byte SB_DUMPER_FLAG_WRITE_LEVEL = 0x02;
final static byte SB_DUMPER_FLAG_WRITE_PACKAGE = 0x04;
final static byte SB_DUMPER_FLAG_WRITE_MODULE = 0x08;
final static byte SB_DUMPER_FLAG_WRITE_CLASS = 0x10;
final static byte SB_DUMPER_FLAG_WRITE_METHOD = 0x20;
final static byte SB_DUMPER_FLAG_WRITE_THREADID = 0x40;
/**
 * 0x80 is above byte's maximum of 127, so the cast stores -128 while keeping the same bit pattern.
 */
final static byte SB_DUMPER_FLAG_WRITE_CONTENTTYPE = (byte)0x80;
/**
 * These two bits do not fit in a byte, so they are shorts.
 */
final static short SB_DUMPER_FLAG_WRITE_CONTENT = 0x100;
final static short SB_DUMPER_FLAG_WRITE_OBJECTID = 0x200;

/**
 * Produces "YYYY-MM-DD HH:MM:SS.m" with the middle fields zero-padded to two digits. Year and
 * milliseconds are not padded, so 5 ms prints as ".5", not ".005".
 */
static final String dumperDateTimeToStr(java.util.Date dt)
	{
	short[] year = new short[1];
	short[] month = new short[1];
	short[] day = new short[1];
	short[] hour = new short[1];
	short[] minute = new short[1];
	short[] second = new short[1];
	short[] msec = new short[1];
	SBDateUtils.decodeDateTime(dt, year, month, day, hour, minute, second, msec);
	// The mask reads each decoded short as unsigned before it is converted to text.
	int yearI = 0xFFFF & year[0];
	int monthI = 0xFFFF & month[0];
	int dayI = 0xFFFF & day[0];
	int hourI = 0xFFFF & hour[0];
	int minuteI = 0xFFFF & minute[0];
	int secondI = 0xFFFF & second[0];
	int msecI = 0xFFFF & msec[0];
	String[] newVar1 = new String[1]; system.fpc_initialize_array_unicodestring(newVar1,0);
	newVar1[0] = "";
	String[] newVar2 = new String[13]; system.fpc_initialize_array_unicodestring(newVar2,0);
	newVar2[0] = SBStrUtils.intToStr(yearI);
	newVar2[1] = "-";
	newVar2[2] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(monthI), '0', 2);
	newVar2[3] = "-";
	newVar2[4] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(dayI), '0', 2);
	newVar2[5] = " ";
	newVar2[6] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(hourI), '0', 2);
	newVar2[7] = ":";
	newVar2[8] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(minuteI), '0', 2);
	newVar2[9] = ":";
	newVar2[10] = SBStrUtils.stringPadLeft(SBStrUtils.intToStr(secondI), '0', 2);
	newVar2[11] = ".";
	newVar2[12] = SBStrUtils.intToStr(msecI);
	system.fpc_unicodestr_concat_multi(newVar1, newVar2);
	return newVar1[0];
	}

public static final void writeStringToFile(String st, String dumpFilePath)
	throws IOException
	{
	java.io.RandomAccessFile s = null;
	// Both branches open in "rw" mode, which creates a missing file. An existing file is then
	// positioned at its end, so writes append rather than overwrite.
	if (!SBUtils.fileExists(dumpFilePath))
		s = new java.io.RandomAccessFile(dumpFilePath,"rw");
	else
		{
		s = new java.io.RandomAccessFile(dumpFilePath,"rw");
		s.seek(s.length())		;
		}
	try
	{
	byte[] utfStr = SBStrUtils.strToUTF8(st);
	// A null UTF-8 result writes zero bytes, but the CRLF below is still added.
	s.write(SBUtils.byteArrayToJByteArray(utfStr),0,(utfStr == null)?(0):(utfStr.length))		;
	s.write(SBUtils.byteArrayToJByteArray(TByteArrayConst.assign(SBConstants.CRLFByteArray)),0,2)		;
	}
	finally
	{
	s.close()		;
	}
	}

/**
 * Appends each string as its own CRLF-terminated UTF-8 line. It opens the file once for the whole
 * list instead of once per string as writeStringToFile does.
 */
public static final void writeStringsToFile(TElStringList strings, String dumpFilePath)
	{
	try
	{
	java.io.RandomAccessFile s = null;
	if (!SBUtils.fileExists(dumpFilePath))
		s = new java.io.RandomAccessFile(dumpFilePath,"rw");
	else
		{
		s = new java.io.RandomAccessFile(dumpFilePath,"rw");
		s.seek(s.length())		;
		}
	try
	{
	int i = 0;
	int stop2 = strings.getCount() - 1;
	// The loop counter is 1-based and reads index i-1; an empty list skips the loop.
	if (stop2 >= 0)
		do {
			i++;
			byte[] utfStr = SBStrUtils.strToUTF8(strings.getString(i - 1));
			s.write(SBUtils.byteArrayToJByteArray(utfStr),0,(utfStr == null)?(0):(utfStr.length))		;
			s.write(SBUtils.byteArrayToJByteArray(TByteArrayConst.assign(SBConstants.CRLFByteArray)),0,2)		;
		}
		while (!(stop2 < i));
	}
	finally
	{
	s.close()		;
	}
	}
	catch (Throwable e__1)
	{
	// Rethrows the caught exception unchanged, including a checked IOException, even though this
	// method declares no throws clause.
	throw rethrow(e__1);
	}
	}

// Rewrites the string only if it holds control characters other than CR and LF
static final String escapeConsoleString(String st)
	{
	String result;
	int l = (st == null)?(0):(st.length());
	char c;
	boolean flag = false;
	if (l >= 1)
		{
		int i_ = 0;
		do {
			i_ = i_ + 1;
			c = st.charAt(i_ - 1);
			// The first pass only looks for a control character, so a string without one is
			// returned as is, with its backslashes left undoubled.
			if (c < 32 && c != 13 && c != 10)
				{
				flag = true;
				break;
				}
		}
		while (!(l <= i_));
		}
	if (flag)
		{
		StringBuilder sb = new StringBuilder((st == null) ? (0) : (st.length()));
		int i = 0;
		l = (st == null)?(0):(st.length());
		if (l >= 1)
			do {
				i = i + 1;
				c = st.charAt(i - 1);
				// For example, a tab (9) becomes "\x09". Backslashes are doubled so an escape
				// sequence and a literal backslash can be told apart.
				if (c < 32 && c != 13 && c != 10)
					{
					sb.append("\\x");
					sb.append(SBStrUtils.stringToUpperInvariant(SBUtils.intToHex((int)c, 2)));
					}
				else if (c == 92)
					sb.append("\\\\");
				else
					sb.append(c);
			}
			while (!(l <= i));
		result = sb.toString();
		}
	else
		result = st;
	return result;
	}

public static final void writeStringToConsole(String st)
	{
	System.out.println(escapeConsoleString(st));
	}

public static final void writeStringsToConsole(TElStringList strings)
	{
	int i = 0;
	int stop2 = strings.getCount() - 1;
	if (stop2 >= 0)
		do {
			i++;
			writeStringToConsole(strings.getString(i - 1));
		}
		while (!(stop2 < i));
	}

public static final void writeStringToDebugger(String st)
	{
	}

public static final void writeStringToSystemLog(String st)
	{
	// Sends the line at debug level under the SB_APP_TAG tag.
	android.util.Log.d(SB_APP_TAG, st);
	}

public static final void writeStringsToSystemLog(TElStringList strings)
	{
	int i = 0;
	int stop2 = strings.getCount() - 1;
	if (stop2 >= 0)
		do {
			i++;
			writeStringToSystemLog(strings.getString(i - 1));
		}
		while (!(stop2 < i));
	}

public static final void writeStringsToDebugger(TElStringList strings)
	{
	int i = 0;
	int stop2 = strings.getCount() - 1;
	if (stop2 >= 0)
		do {
			i++;
			writeStringToDebugger(strings.getString(i - 1));
		}
		while (!(stop2 < i));
	}
public static TElDumper Dumper;

static final void internalInitialize()
	{
	String dumpFileName = SBUtils.getDumperFilename();
	// A null or empty file name creates a dumper with no output file; otherwise it writes to that
	// file.
	if (((dumpFileName == null)?(0):(dumpFileName.length())) == 0)
		Dumper = new TElDumper();
	else
		Dumper = new TElDumper(SBUtils.getDumperFilename(), false);
	Dumper.setLevel(TSBDumperDetailLevel.ddlNone);
	Dumper.setFlushMode(TSBDumperFlushMode.dfmUponReachingMaxCount);
	// Together with the flush mode, buffered events are flushed once 100 have been gathered.
	Dumper.setMaxEventCount(100);
	}

static final void internalFinalize()
	{
	// freeAndNil clears the reference through a one-element array, and the result is copied back
	// so Dumper ends up null.
	Object[] objRef = {Dumper};
	SBUtils.freeAndNil(objRef);
	Dumper = (TElDumper)objRef[0];
	}

static {
	internalInitialize();
}

private static final void sbdumperFinalize()
	{
	internalFinalize();
	}
	/**
	 * Because of erasure the cast to E is unchecked, so any Throwable is thrown as is. The
	 * RuntimeException return type lets callers write "throw rethrow(e)".
	 */
	private static<E extends Throwable> RuntimeException rethrow(Throwable e) throws E
		{
		throw (E)e;
		}
}
