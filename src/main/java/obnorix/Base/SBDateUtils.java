/*
 * Converts between java.util.Date and several date forms: OLE day counts, RFC 822 mail text,
 * UTCTime and GeneralizedTime digit strings, ISO 8601 and RFC 3339 text, FILETIME counts and Unix
 * milliseconds, plus small Calendar-based arithmetic helpers. Most conversions read and build
 * dates through Date's deprecated field getters and constructors, so fields are those of the JVM
 * default time zone, and UTC values travel as Dates whose local fields show UTC wall-clock time,
 * which dateTimeUtcNow produces by shifting the instant. The "empty" date is the OLE base instant,
 * local midnight of 1899-12-30. Parsers return it on failure and isEmptyDateTime tests for it,
 * which is how dateStrToDate chains its attempts. Name tables filled once in the static block feed
 * month parsing and RFC 822 output.
 */
package obnorix.Base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.freepascal.rtl.system;

/* Utility Date and Time routines */
public final class SBDateUtils
{
	/**
	 * Upper-case month abbreviations in calendar order; convertWideStringMonthToInt matches
	 * upper-cased input against them, so index i means month i + 1.
	 */
	static String[] MonthStrUpper = new String[12];
	static String[] DayOfWeekStrUpper = new String[7];
	/**
	 * Mixed-case names used when writing RFC 822 strings: MonthStr is indexed by month minus one,
	 * and DayOfWeekStr by Date.getDay(), where 0 is Sunday, matching the order filled in below.
	 */
	static String[] MonthStr = new String[12];
	static String[] DayOfWeekStr = new String[7];
	
	/* Constants */
	static final long ONE_DAY = 86400000;
	static int DateDelta = 693594;
	static long FTOffset = 9435312000000L;
	/**
	 * Millisecond shift subtracted in fileTimeToDateTime after scaling a FILETIME to milliseconds,
	 * and added back in dateTimeToFileTime, so both directions share one epoch shift.
	 */
	static long FTUOffset = 11644473600000L;
	
	/* static constructor */
	static
	{
		// Entries are filled by index once when the class loads; every lookup below relies on
		// index 0 being January and Sunday.
		MonthStrUpper[0] = "JAN"; 
		MonthStrUpper[1] = "FEB"; 
		MonthStrUpper[2] = "MAR"; 
		MonthStrUpper[3] = "APR"; 
		MonthStrUpper[4] = "MAY"; 
		MonthStrUpper[5] = "JUN"; 
		MonthStrUpper[6] = "JUL"; 
		MonthStrUpper[7] = "AUG"; 
		MonthStrUpper[8] = "SEP"; 
		MonthStrUpper[9] = "OCT"; 
		MonthStrUpper[10] = "NOV"; 
		MonthStrUpper[11] = "DEC"; 
		
		DayOfWeekStrUpper[0] = "SUN"; 
		DayOfWeekStrUpper[1] = "MON"; 
		DayOfWeekStrUpper[2] = "TUE"; 
		DayOfWeekStrUpper[3] = "WED"; 
		DayOfWeekStrUpper[4] = "THU"; 
		DayOfWeekStrUpper[5] = "FRI"; 
		DayOfWeekStrUpper[6] = "SAT"; 
		
		MonthStr[0] = "Jan"; 
		MonthStr[1] = "Feb"; 
		MonthStr[2] = "Mar"; 
		MonthStr[3] = "Apr"; 
		MonthStr[4] = "May"; 
		MonthStr[5] = "Jun"; 
		MonthStr[6] = "Jul"; 
		MonthStr[7] = "Aug"; 
		MonthStr[8] = "Sep"; 
		MonthStr[9] = "Oct"; 
		MonthStr[10] = "Nov"; 
		MonthStr[11] = "Dec"; 
		
		DayOfWeekStr[0] = "Sun"; 
		DayOfWeekStr[1] = "Mon"; 
		DayOfWeekStr[2] = "Tue"; 
		DayOfWeekStr[3] = "Wed"; 
		DayOfWeekStr[4] = "Thu"; 
		DayOfWeekStr[5] = "Fri"; 
		DayOfWeekStr[6] = "Sat";
	}

	public static final long getTickCount()
	{
		long fResult;
		
		// nanoTime has an arbitrary origin, so this value means something only as a difference
		// between two calls; dividing by 1,000,000 turns nanoseconds into whole milliseconds.
		fResult = System.nanoTime() / 1000000L;
		
		return fResult;
	}
	
	public static final boolean isEmptyDateTime(Date ADate)
	{
		boolean fResult;
		
		// A date counts as empty when it is null or exactly the OLE base instant (day count 0); a
		// date even one millisecond off is not empty.
		fResult = ADate == null || dateTimeToOADate(ADate) == 0;
		
		return fResult;
	}

	public static final Date emptyDateTime()
	{
		Date fResult;
		
		// Day count 0 maps to getBase(), the local-midnight instant that every parser below
		// returns on failure.
		fResult = dateTimeFromOADate(0);
		
		return fResult;
	}

	/* Returns the base date (1899-12-30) that OLE automation dates count from. */
	static final Date getBase()
	{
		Date fResult;
		
		Calendar cal = Calendar.getInstance();
		
		// clear() drops the current time's fields, milliseconds included, so the result is exactly
		// local midnight; otherwise the base would carry the current milliseconds and nothing
		// would compare equal to it.
		cal.clear();
		// Month 11 is December because Calendar months start at 0.
		cal.set(1899, 11, 30, 0, 0, 0);
	 
		fResult = cal.getTime();
		
		return fResult;
	}
	
	/* Convert the number of days since Base Date to Date. */
	public static final Date dateTimeFromOADate(double ADate)
	{
		Date fResult;
		
		// The whole part truncates toward zero and the fraction is taken as an absolute value, so
		// the time of day is always counted forward: 1.5 gives 86,400,000 + 43,200,000 ms after
		// the base (noon the next day), while -1.5 gives -86,400,000 + 43,200,000 ms, noon of the
		// day before the base.
		long whole = Double.valueOf(ADate).longValue();
		double fract = Math.abs(ADate - whole);
		
		// now convert the fractional part
		long ttt = Double.valueOf(ONE_DAY * fract).longValue();
		
		ttt += whole * ONE_DAY;
		Date aBase = getBase();
		
		fResult = new Date(ttt + aBase.getTime());
		
		return fResult;
	}

	/* Convert a Date to the nr of days since Base Date. */
	public static final double dateTimeToOADate(Date ADate)
	{
		double fResult;
		
		Date aBase = getBase();
		// Plain millisecond difference divided by a fixed 24-hour day, so noon on the day after
		// the base gives 1.5.
		fResult = (ADate.getTime() - aBase.getTime()) / (double)ONE_DAY;
		
		return fResult;
	}

	public static final void dateTimeToString(String[] s, String DateFormat, Date ADate)
	{
		// The text is returned in s[0]; clearing it first means a failing format leaves null there
		// rather than an older value.
		s[0] = null;
		// The pattern uses SimpleDateFormat syntax and formats in the default time zone and
		// locale; an invalid pattern throws IllegalArgumentException.
		SimpleDateFormat dtf = new SimpleDateFormat(DateFormat);
		String formatDateTime = dtf.format(ADate);
		s[0] = formatDateTime.toString();
	}
   
	public static final String formatDateTime(String DateFormat, Date ADate)
	{
		String fResult;
		
		// Same formatting as the String[] overload, but the text is returned directly.
		SimpleDateFormat dtf = new SimpleDateFormat(DateFormat);
		String formatDateTime = dtf.format(ADate);
		fResult = formatDateTime.toString();
		
		return fResult;
	}

	/* Converts an English month abbreviation (such as JAN, FEB, ...)
	   to the corresponding month number, or 0 if it is not recognized. */
	static final int convertWideStringMonthToInt(String sn)
	{
		int fResult;
   
		fResult = 0;

		// Upper-casing makes the match case-insensitive: "nov" becomes "NOV", found at index 10,
		// so 11 is returned; anything not in the table yields 0.
		sn = SBStrUtils.stringToUpperInvariant(sn);

		int i = 0;
		while (true)
		{
			if (system.fpc_unicodestr_compare_equal(sn, MonthStrUpper[i]) == 0)
			{ 
				fResult = i + 1; 
				return fResult; 
			}
			i++;
         
			if (i >= 12)
				break;
		}

		return fResult;
	}

	static final boolean parseTimeZone(String tz, TimeSpan[] Result)
	{
		boolean fResult;

		fResult = false;
		TimeSpan ts = TimeSpan.zero(TimeSpan.class);
		// Result[0] starts as a zero span so every early false return leaves zero there.
		Result[0] = ts;

		// Null or empty text gives false with a zero span.
		if ((tz == null ? 0 : tz.length()) == 0)
			return fResult;

		// Numeric form: a '+' or '-' (character codes 43 and 45) followed by four digits HHMM,
		// five characters in all.
		if ((tz.charAt(0) == (char)43) || (tz.charAt(0) == (char)45))
		{
			if ((tz == null ? 0 : tz.length()) != 5)
				return fResult;

			// Positions 1 to 3 hold the sign and hours, so "+0530" gives 5 and "-0800" gives -8;
			// non-numeric text gives -100, which the range check rejects.
			int tmpInt = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tz, 1, 3), -100);
			if ((tmpInt < -12) || (tmpInt > 14))
				return fResult;

			int atzh;
			if (tmpInt >= 0)
				atzh = tmpInt & 0xffff;
			else 
				atzh = -tmpInt & 0xffff;

			// Minutes are the text from position 4 on, "30" for "+0530"; values outside 0..59
			// fail.
			int atzm = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tz, 4), -100);
			if ((atzm < 0) || (atzm > 59))
				return fResult;

			ts = new TimeSpan(atzh, atzm, 0);

			// Positive offsets are negated, so Result holds the amount to add to the local time to
			// reach UTC: "+0530" yields minus 5 h 30 min, and "-0800" yields plus 8 h.
			if (tmpInt > 0)
				Result[0] = ts.negate();
			else 
				Result[0] = ts;

			fResult = true;
		}
		else 
		{
			// Named zones are matched after upper-casing; UT and GMT give 0, and the other names
			// give the fixed hour values listed.
			String uz = SBStrUtils.upperCase(tz);
			int atzh; // actual hours component

			if ((system.fpc_unicodestr_compare_equal(uz, "UT") == 0) ||
				(system.fpc_unicodestr_compare_equal(uz, "GMT") == 0))
				atzh = 0;
			else if (system.fpc_unicodestr_compare_equal(uz, "EST") == 0)
				atzh = -5;
			else if (system.fpc_unicodestr_compare_equal(uz, "EDT") == 0)
				atzh = -4;
			else if (system.fpc_unicodestr_compare_equal(uz, "CST") == 0)
				atzh = -6;
			else if (system.fpc_unicodestr_compare_equal(uz, "CDT") == 0)
				atzh = -5;
			else if (system.fpc_unicodestr_compare_equal(uz, "MST") == 0)
				atzh = -7;
			else if (system.fpc_unicodestr_compare_equal(uz, "MDT") == 0)
				atzh = -6;
			else if (system.fpc_unicodestr_compare_equal(uz, "PST") == 0)
				atzh = -8;
			else if (system.fpc_unicodestr_compare_equal(uz, "PDT") == 0)
				atzh = -7;
			else if ((uz != null) && (uz.length() == 1) && ((uz.charAt(0) >= (char)65)))
			{
				// single-letter military zone
				char tmpChar = uz.charAt(0);
				// The subtractions walk the letter's distance from 'A' through the ranges A-I, J,
				// K-M and N-Y: 'A' to 'I' give atzh -1 to -9, 'J' is rejected, 'K' to 'M' give -10
				// to -12, 'N' to 'Y' give -1 to -12, 'Z' gives 0, and characters past 'Z' are
				// rejected.
				tmpChar = (char)(tmpChar - (char)65); // offset from 'A'
				if (tmpChar > (char)8)
				{
					tmpChar = (char)(tmpChar - (char)8);

					if (tmpChar < (char)2) // 'J' is not a zone
						return fResult;

					tmpChar = (char)(tmpChar - (char)2); 
					if (tmpChar > (char)2)
					{
						tmpChar = (char)(tmpChar - (char)2);

						if (tmpChar < (char)1)
							return fResult;

						tmpChar = (char)(tmpChar - (char)1);
						if (tmpChar > (char)11)
						{
							if ((char)(tmpChar - (char)11) == (char)1) // 'Z'
								atzh = 0;
							else
								return fResult;
						}
						else 
							atzh = -(uz.charAt(0) - 77);
					}
					else 
						atzh = -(uz.charAt(0) - 65);
				}
				else 
					atzh = -(uz.charAt(0) - 64);
			}
			else 
				return fResult;

			// Hour values outside -12..13 are rejected, with Result reset to zero.
			if ((atzh < -12) || (atzh > 13))
			{
				Result[0] = TimeSpan.zero(TimeSpan.class);
				return fResult;
			}

			// The magnitude of atzh becomes the span's hours; EST gives atzh -5 and a span of plus
			// 5 hours, the amount added to local time to reach UTC.
			int atzm = 0xffff & ((atzh >= 0) ? (atzh & 0xffff) : -atzh);
			ts = new TimeSpan(atzm, 0, 0);

			if (atzh > 0)
				Result[0] = ts.negate();
			else 
				Result[0] = ts;

			fResult = true;
		}

		return fResult;
	}

	public static final Date rfc822TimeToDateTime(String dt)
	{
		Date fResult;
		
		// parser states
		final int psDayOfWeek = 0;
		final int psDay = 1;
		final int psMonth = 2;
		final int psYear = 3;
		final int psHour = 4;
		final int psMinute = 5;
		final int psSecond = 6;
		final int psZone = 7;

		// The empty date is the failure value; blank or null input returns it at once.
		fResult = emptyDateTime();
		dt = SBStrUtils.stringTrim(dt);
		if ((dt == null ? 0 : dt.length()) == 0)
			return fResult;

		try
		{
			int syear = 0, smonth = 0, sday = 0;
			int shour = 0, sminute = 0, ssecond = 0;
			boolean hadErrors = false;

			// Single-pass state machine: ps moves from weekday through day, month, year, hour,
			// minute and second to zone, and a state that finishes a field steps idx back so the
			// next state sees the same character. For "Wed, 9 Mar 2033 10:20:30 +0100" the weekday
			// is skipped, then 9, Mar, 2033, 10, 20, 30 and the zone "+0100" are collected.
			int ps = psDayOfWeek;
			// pc records a separator (space, tab or colon) seen after a token; a token ends only
			// when a non-separator arrives while pc is set, so runs of blanks are absorbed.
			char pc = (char)0; // pending separator
			String tmpStr = "";
			
			parseLoop:
			for (int idx = 1; idx <= (dt == null ? 0 : dt.length()); idx++)
			{
				char c = dt.charAt(idx - 1);
				switch (ps)
				{
					case psDayOfWeek: 
						// Unsigned test: (c - '0') read as unsigned is 10 or more for any
						// non-digit, so the weekday name and comma are skipped until the first
						// digit starts the day.
						if ((((system.fpc_uchar_to_char(c) & 0xff) - 48 ^ 0x80000000) >= -2147483638))
							break; // not a digit
						ps = psDay;
						idx--; // process this character again
						break;
					
					case psDay:
					case psYear:
						// Day and year tokens end at a space or tab; the first character after the
						// blanks closes the token and is then re-read as the start of the next
						// field.
						if ((c != (char)32) && (c != (char)9))
						{
							if (pc == (char)0)
							{
								String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = tmpStr;
								system.fpc_unicodestr_concat(tmp_tmpStr, tmpStr, system.fpc_uchar_to_unicodestr(c));
								tmpStr = tmp_tmpStr[0];
								break;
							}

							if (ps == psDay)
							{
								ps = psMonth;
								// Masking with 0xffff turns a negative number into a large one, so
								// "-5" becomes 65531 and fails the 1..31 check; an invalid day is
								// replaced by 1 and the error flag is set.
								sday = SBStrUtils.strToIntDef(tmpStr, 0) & 0xffff;
								if ((sday < 1) || (sday > 31))
								{
									hadErrors = true;
									sday = 1;
								}
							}
							else 
							{
								ps = psHour;
								syear = SBStrUtils.strToIntDef(tmpStr, 0) & 0xffff;
								// Years outside 1901..10000 become 0 and are flagged, which also
								// rules out the year-only acceptance at the end.
								if ((syear < 1901) || (syear > 10000))
								{
									syear = 0;
									hadErrors = true;
								}
							}
							pc = (char)0;
							idx--;
							tmpStr = "";
						}
						else 
							pc = c;
						break;
						
					case psMonth:
						// The month gathers every non-digit, blanks included, until the first year
						// digit; trimming then leaves the bare name, and an unknown name becomes
						// January with the error flag set.
						if ((((system.fpc_uchar_to_char(c) & 0xff) - 48 ^ 0x80000000) >= -2147483638))
						{
							String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = tmpStr;
							system.fpc_unicodestr_concat(tmp_tmpStr, tmpStr, system.fpc_uchar_to_unicodestr(c));
							tmpStr = tmp_tmpStr[0];
							break;
						}

						ps = psYear;
						String monthStr = SBStrUtils.stringTrim(tmpStr);
						smonth = convertWideStringMonthToInt(monthStr) & 0xffff;
						String[] tmp_monthStr = new String[1];tmp_monthStr[0] = monthStr;
						SBUtils.releaseString(tmp_monthStr);
						tmpStr = tmp_monthStr[0];
						if (smonth == 0)
						{
							smonth = 1;
							hadErrors = true;
						}
						idx--;
						break;

					case psHour:
					case psMinute:
					case psSecond:
						// Hour, minute and second tokens also end at a colon, which is remembered
						// in pc.
						if ((c != (char)32) && (c != (char)9) && (c != (char)58))
						{
							if (pc == (char)0)
							{
								String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = tmpStr;
								system.fpc_unicodestr_concat(tmp_tmpStr, tmpStr, system.fpc_uchar_to_unicodestr(c));
								tmpStr = tmp_tmpStr[0];
								break;
							}

							if (ps == psHour)
							{
								ps = psMinute;
								shour = SBStrUtils.strToIntDef(tmpStr, 24) & 0xffff;
								if (shour > 23)
								{
									hadErrors = true;
									shour = 0;
								}
							}
							else if (ps == psMinute)
							{
								// The separator after the minutes decides whether seconds follow:
								// a colon leads to the second state, and a blank goes straight to
								// the zone, so "10:20 GMT" keeps seconds at 0.
								ps = (pc != (char)58) ? psZone : psSecond;
								sminute = SBStrUtils.strToIntDef(tmpStr, 60) & 0xffff;
								if (sminute > 59)
								{
									hadErrors = true;
									sminute = 0;
								}
							}
							else 
							{
								ps = psZone;
								// Seconds above 59 set the error flag.
								ssecond = SBStrUtils.strToIntDef(tmpStr, 0) & 0xffff;
								if (ssecond > 59)
								{
									ssecond = 2000;
									hadErrors = true;
								}
							}
							pc = (char)0;
							idx--;
							tmpStr = "";
						}
						else 
							pc = c;
						break;

					case psZone:
						// The zone token gathers non-blank characters; blanks before it are passed
						// over, and the first blank after a non-empty token ends the whole parse,
						// so later text is ignored.
						if ((c != (char)32) && (c != (char)9))
						{
							String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = tmpStr;
							system.fpc_unicodestr_concat(tmp_tmpStr, tmpStr, system.fpc_uchar_to_unicodestr(c));
							tmpStr = tmp_tmpStr[0];
							break;
						}
						if (!SBStrUtils.stringIsEmpty(tmpStr))
							break parseLoop;
						break;
				} 
			}

			// An unrecognised or failed zone leaves a zero span, so no shift is applied.
			TimeSpan[] ts = new TimeSpan[] {TimeSpan.zero(TimeSpan.class)};
			parseTimeZone(tmpStr, ts);
			TimeSpan aResult = ts[0];

			// A date is built when the zone state was reached without errors, or else whenever a
			// valid year was read; otherwise the empty date is returned. The Date constructor
			// reads the fields in the default time zone, and adding the zone span makes those
			// fields show UTC wall-clock time.
			if (((ps == psZone) && !hadErrors) || (syear != 0))
				fResult = aResult.addTo(new Date(syear - 1900, smonth - 1, sday, shour, sminute, ssecond));
		}
		finally
		{
			String[] tmp_dt = new String[1];tmp_dt[0] = dt;
			SBUtils.releaseString(tmp_dt);
		}

		return fResult;
	}

	public static final String universalDateTimeToRFC822DateTimeString(Date dt)
	{
		String fResult;
		
		// Empty or null input falls back to utcNow(), whose local fields already show UTC.
		if (!isEmptyDateTime(dt))
		{
		}
		else 
			dt = utcNow();

		short[] ydt_tmpInt = new short[1]; int ydt = ydt_tmpInt[0];
		short[] mnt_tmpInt = new short[1]; int mnt = mnt_tmpInt[0];
		short[] dyt_tmpInt = new short[1]; int dyt = dyt_tmpInt[0];
		short[] htt_tmpInt = new short[1]; int htt = htt_tmpInt[0];
		short[] mit_tmpInt = new short[1]; int mit = mit_tmpInt[0];
		short[] snt_tmpInt = new short[1]; int snt = snt_tmpInt[0];
		short[] msc_tmpInt = new short[1]; int msc = msc_tmpInt[0];
		// Fields come from the deprecated getters, that is from dt's default-zone fields, while
		// the suffix is always written as +0000, so callers pass a Date whose local fields show
		// UTC, as dateTimeUtcNow produces.
		decodeDateTime(dt, ydt_tmpInt, mnt_tmpInt, dyt_tmpInt, htt_tmpInt, mit_tmpInt, snt_tmpInt, msc_tmpInt);
		ydt = ydt_tmpInt[0] & 0xffff;
		mnt = mnt_tmpInt[0] & 0xffff;
		dyt = dyt_tmpInt[0] & 0xffff;
		htt = htt_tmpInt[0] & 0xffff;
		mit = mit_tmpInt[0] & 0xffff;
		snt = snt_tmpInt[0] & 0xffff;
		msc = msc_tmpInt[0];

		// getDay() returns 0 for Sunday up to 6, matching DayOfWeekStr.
		int dnt = 0xffffffff & dt.getDay();

		String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = "";
		// The day of month is not padded, while the year, hour, minute and second are zero-padded,
		// giving for example "Wed, 9 Mar 2033 10:20:30 +0000".
		system.fpc_unicodestr_concat_multi(tmp_tmpStr, new String[] {DayOfWeekStr[dnt], ", ", SBStrUtils.intToStr(dyt), " ", 
			MonthStr[mnt - 1], " ", SBStrUtils.intToStrPadLeft(ydt, 4, (char)48), " ", SBStrUtils.intToStrPadLeft(htt, 2, (char)48), ":",  
			SBStrUtils.intToStrPadLeft(mit, 2, (char)48), ":",  SBStrUtils.intToStrPadLeft(snt, 2, (char)48), " +0000"});
		fResult = tmp_tmpStr[0];
		
		return fResult;
	}

	static final String getTimeZoneSuffix(Date dt)
	{
		String fResult;
   
		// The offset includes any daylight saving in force at dt's instant.
		TimeSpan zl = getUTCOffsetDateTime(dt);

		String dst1;
		// The sign comes from the whole span and the hour and minute magnitudes are padded
		// separately, so minus 3 h 30 min becomes "-0330", plus 5 h 45 min becomes "+0545", and a
		// zero offset gives "+0000".
		if (zl.getTicks() >= 0)
			dst1 = "+";
		else 
			dst1 = "-";

		int zlh = 0xffff & (zl.getHours() >= 0 ? zl.getHours() : -zl.getHours());
		int zlm = 0xffff & (zl.getMinutes() >= 0 ? zl.getMinutes() : -zl.getMinutes());
		
		String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = "";
		system.fpc_unicodestr_concat_multi(tmp_tmpStr, new String[] {dst1, SBStrUtils.intToStrPadLeft(zlh, 2, 
			(char)48), SBStrUtils.intToStrPadLeft(zlm, 2, (char)48)});
		fResult = tmp_tmpStr[0];
		
		return fResult;
	}

	/* Tries the UTCTime (four- and two-digit year), GeneralizedTime and
	   RFC 822 formats in turn. */
	public static final boolean dateStrToDate(String strTime, Date[] Result)
	{
		boolean fResult;
		
		// Success is judged only by the result differing from the empty date, so each parser tried
		// here must return exactly emptyDateTime() on failure; the first success ends the chain
		// and stays in Result[0].
		fResult = !isEmptyDateTime(Result[0] = utcTimeToDateTime(strTime, true));
		if (fResult)
			return fResult;

		fResult = !isEmptyDateTime(Result[0] = utcTimeToDateTime(strTime, false));
		if (fResult)
			return fResult;

		fResult = !isEmptyDateTime(Result[0] = generalizedTimeToDateTime(strTime));
		if (fResult)
			return fResult;

		Date[] tmp_Date1 = new Date[] {Result[0]};
		// When every attempt fails, Result[0] ends as the RFC 822 parser's empty date and false is
		// returned.
		fResult = parseRFC822TimeString(strTime, tmp_Date1);
		Result[0] = tmp_Date1[0];
		return fResult;
	}

	public static final boolean parseRFC822TimeString(String strTime, Date[] Result)
	{
		boolean fResult;

		// True when rfc822TimeToDateTime produced anything other than the empty date; Result[0]
		// receives the value either way.
		fResult = !isEmptyDateTime(Result[0] = rfc822TimeToDateTime(strTime));

		return fResult;
	}

	public static final boolean rfc822TimeStringToUniversalTime(String strTime, Date[] Result)
	{
		boolean fResult;
		
		// Delegates unchanged to parseRFC822TimeString, so the only zone handling is the shift the
		// RFC 822 parser already applies.
		Date[] tmp_Date1 = new Date[] {Result[0]};
		fResult = parseRFC822TimeString(strTime, tmp_Date1);
		Result[0] = tmp_Date1[0];
		
		return fResult;
	}

	public static final String localDateTimeToRFC822DateTimeString(Date dt)
	{
		String fResult;
		
		Date newValue;

		// Empty or null input is replaced by the current local time.
		if (!isEmptyDateTime(dt))
		{
			newValue = dt;
			dt = newValue;
		}
		else 
			dt = dateTimeNow();

		short[] ydt_tmpInt = new short[1]; int ydt = ydt_tmpInt[0];
		short[] mnt_tmpInt = new short[1]; int mnt = mnt_tmpInt[0];
		short[] dyt_tmpInt = new short[1]; int dyt = dyt_tmpInt[0];
		short[] htt_tmpInt = new short[1]; int htt = htt_tmpInt[0];
		short[] mit_tmpInt = new short[1]; int mit = mit_tmpInt[0];
		short[] snt_tmpInt = new short[1]; int snt = snt_tmpInt[0];
		short[] msc_tmpInt = new short[1]; int msc = msc_tmpInt[0];
		decodeDateTime(dt, ydt_tmpInt, mnt_tmpInt, dyt_tmpInt, htt_tmpInt, mit_tmpInt, snt_tmpInt, msc_tmpInt);
		ydt = ydt_tmpInt[0] & 0xffff;
		mnt = mnt_tmpInt[0] & 0xffff;
		dyt = dyt_tmpInt[0] & 0xffff;
		htt = htt_tmpInt[0] & 0xffff;
		mit = mit_tmpInt[0] & 0xffff;
		snt = snt_tmpInt[0] & 0xffff;
		msc = msc_tmpInt[0];

		// getDay() returns 0 for Sunday, indexing DayOfWeekStr.
		int dnt = 0xffff & dt.getDay();

		String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = "";
		// Same layout as the universal form, but the suffix is the default zone's offset at dt
		// including daylight saving, for example "Wed, 9 Mar 2033 10:20:30 +0100".
		system.fpc_unicodestr_concat_multi(tmp_tmpStr, new String[] {DayOfWeekStr[dnt], ",", " ", SBStrUtils.intToStr(dyt), 
			" ", MonthStr[mnt - 1], " ", SBStrUtils.intToStrPadLeft(ydt, 4, (char)48), " ", SBStrUtils.intToStrPadLeft(htt, 2, (char)48), ":",  
			SBStrUtils.intToStrPadLeft(mit, 2, (char)48), ":",  SBStrUtils.intToStrPadLeft(snt, 2, (char)48), " ",  getTimeZoneSuffix(dt)});
		fResult = tmp_tmpStr[0];
		
		return fResult;
	}

	public static final String systemDateTimeToRFC822DateTimeString(Date dt)
	{
		String fResult;

		// A non-empty input is shifted forward by the zone offset at that instant before
		// formatting; an empty one uses the current local time without a shift.
		Date tmp = !isEmptyDateTime(dt) ? systemDateTimeToLocalDateTime(dt) : dateTimeNow();
		  
		fResult = localDateTimeToRFC822DateTimeString(tmp);
		return fResult;
	}

	static final boolean strHasOnlyDigitsAndZ(String s)
	{
		boolean fResult;
		
		fResult = false;
		// Null or empty text is rejected before the loop, so the loop always sees at least one
		// character.
		if (SBStrUtils.stringIsEmpty(s))
			return fResult;

		int tempIntVar;
		if (s == null)
			tempIntVar = 0;
		else 
			tempIntVar = s.length();
		
		if (tempIntVar >= 1)
		{
			int i = 0;
			while (true)
			{
				// A character fails when it is neither a digit (the unsigned test against 10) nor
				// 'Z' (code 90); a string of digits with a Z passes, while one containing '-' or
				// '.' fails.
				if ((((system.fpc_uchar_to_char(s.charAt(i)) & 0xff) - 48 ^ 0x80000000) >= -2147483638)
					&& (s.charAt(i) != (char)90))
					return fResult;
                  
				i++;
				if (tempIntVar <= i)
					break;
			}
		}
		fResult = true;
		
		return fResult;
	}

	public static final Date utcTimeToDate(String utctime, boolean longYear)
	{
		Date fResult;
		
		int y, m, d;
		int k; // extra offset for a four-digit year

		fResult = emptyDateTime();

		// input must only contain digits and Z
		k = 0;
		// Any character other than a digit or 'Z' gives the empty date.
		if (!(strHasOnlyDigitsAndZ(utctime)))
			return fResult;

		// k moves every later field two places right for a four-digit year: the month is read at
		// position 3 + k and the day at 5 + k, counting from 1.
		if (longYear)
			k = 2;

		// Fewer than 6 + k characters leave the empty date.
		if ((k + 6) <= (utctime == null ? 0 : utctime.length()))
		{
			if (!longYear)
			{
				int tmpInt_1 = SBStrUtils.sbDecStr2ToIntDef(utctime, 1, 0, true) & 0xffff;
				// Two-digit years pivot at 50: 00 to 49 become 2000 to 2049, and 50 to 99 become
				// 1950 to 1999.
				if (tmpInt_1 < 50)
					y = tmpInt_1 + 2000;
				else 
					y = tmpInt_1 + 1900;
			}
			else 
				y = SBStrUtils.sbDecStr4ToIntDef(utctime, 1, 0, true) & 0xffff;

			m = SBStrUtils.sbDecStr2ToIntDef(utctime, k + 3, 1, true) & 0xffff;
			d = SBStrUtils.sbDecStr2ToIntDef(utctime, k + 5, 1, true) & 0xffff;

			// The result is local midnight of that day; the time fields come from utcTimeToTime.
			fResult = new Date(y - 1900, m - 1, d);
		}

		return fResult;
	}

	public static final Date utcTimeToTime(String utctime, boolean longYear)
	{
		Date fResult;

		int h, n, s;
		int k; // extra offset for a four-digit year

		fResult = emptyDateTime();

		// input must only contain digits and Z
		k = 0;
		if (!(strHasOnlyDigitsAndZ(utctime)))
			return fResult;

		if (longYear)
			k = 2;

		// Each time field is read only when the string is long enough, and a missing one is 0.
		// With a two-digit year, an 11-character "YYMMDDhhmmZ" has hours read at 7 and minutes at
		// 9, but 12 > 11, so seconds stay 0.
		if ((k + 8) <= (utctime == null ? 0 : utctime.length()))
			h = SBStrUtils.sbDecStr2ToIntDef(utctime, k + 7, 0, true) & 0xffff;
		else 
			h = 0;

		if ((k + 10) <= (utctime == null ? 0 : utctime.length()))
			n = SBStrUtils.sbDecStr2ToIntDef(utctime, k + 9, 0, true) & 0xffff;
		else 
			n = 0;

		if ((k + 12) <= (utctime == null ? 0 : utctime.length()))
			s = SBStrUtils.sbDecStr2ToIntDef(utctime, k + 11, 0, true) & 0xffff;
		else 
			s = 0;

		// Only the hour, minute and second of this value are read by utcTimeToDateTime.
		fResult = new Date(1, 1, 1, h, n, s);

		return fResult;
	}

 
	// Combines the date and time parts of a UTCTime string.
	public static final Date utcTimeToDateTime(String utctime, boolean longYear)
	{
		Date fResult;
		
		Date d = utcTimeToDate(utctime, longYear);
		Date t = utcTimeToTime(utctime, longYear);

		// Whenever the date part fails, the string is also too short for any time field or failed
		// the same digit check, so t has zero time and the rebuilt value is the base instant
		// again, i.e. empty, which keeps dateStrToDate's test working.
		fResult = new Date(d.getYear(), d.getMonth(), d.getDate(), t.getHours(), t.getMinutes(), t.getSeconds());
		return fResult;
	}

	public static final Date generalizedTimeToDate(String utctime)
	{
		Date fResult;
		
		int y, m, d;

		fResult = emptyDateTime();
		if ((utctime == null ? 0 : utctime.length()) == 0)
			return fResult;

		int tempIntVar;  
		// Layout YYYYMMDD from position 1; missing year text gives 0, and missing month or day
		// text gives 1.
		if (utctime == null || utctime.length() < 4)
			tempIntVar = 0;
		else 
			tempIntVar = SBStrUtils.sbDecStr4ToIntDef(utctime, 1, 0, true) & 0xffff;
		
		y = tempIntVar;

		int tempIntVar_1;
		if (utctime == null || utctime.length() < 6)
			tempIntVar_1 = 1;
		else  
			tempIntVar_1 = SBStrUtils.sbDecStr2ToIntDef(utctime, 5, 1, true) & 0xffff;
		
		m = tempIntVar_1;

		int tempIntVar_2;
		if (utctime == null || utctime.length() < 8)
			tempIntVar_2 = 1;
		else 
			tempIntVar_2 = SBStrUtils.sbDecStr2ToIntDef(utctime, 7, 1, true) & 0xffff;
		
		d = tempIntVar_2;

		// Year 0 or an out-of-range month or day leaves the empty date; days up to 31 pass for any
		// month, and the Date constructor rolls them over, so day 31 of a 30-day month becomes the
		// 1st of the next.
		if ((y > 0) && (m > 0) && (m < 13) && (d > 0) && (d < 32))
			fResult = new Date(y - 1900, m - 1, d);

		return fResult;
	}

	public static final Date generalizedTimeToTime(String utctime)
	{
		Date fResult;

		int h, n, s;

		fResult = emptyDateTime();
		if ((utctime == null ? 0 : utctime.length()) == 0)
			return fResult;

		try 
		{
			// Hours, minutes and seconds sit at positions 9, 11 and 13, after YYYYMMDD; these
			// reads have no default, and any exception they throw is caught below, leaving the
			// empty date.
			h = SBStrUtils.sbDecStr2ToInt(utctime, 9, false) & 0xffff;
			n = SBStrUtils.sbDecStr2ToInt(utctime, 11, false) & 0xffff;
			s = SBStrUtils.sbDecStr2ToInt(utctime, 13, false) & 0xffff;
			if (utctime != null && utctime.length() >= 18)
			{
				// A '.' (code 46) at position 15 with at least 18 characters marks a three-digit
				// fraction at 16; a failure reading it is caught on its own and does not change
				// the result.
				if (utctime.charAt(15 - 1) == (char)46)
				{
					try 
					{
						SBStrUtils.sbDecStr3ToInt(utctime, 16, true);
					}
					catch (Throwable E)
					{

					}
				}
			}
			// As in utcTimeToTime, only the time fields of this value are used.
			fResult = new Date(1, 1, 1, h, n, s);
		}
		catch (Throwable E)
		{

		}

		return fResult;
	}

	public static final Date generalizedTimeToDateTime(String utctime)
	{
		Date fResult;
		
		Date d = generalizedTimeToDate(utctime);
		Date t = generalizedTimeToTime(utctime);

		// A failed time part contributes midnight, so a valid date-only string still yields that
		// day at 00:00:00; a failed date part contributes the base day, so the result is empty
		// only when the time part is midnight too.
		fResult = new Date(d.getYear(), d.getMonth(), d.getDate(), t.getHours(), t.getMinutes(), t.getSeconds());
		return fResult;
	}

	/* Converts a DateTime value to utcTime string. If useLongYear is set,
	   returns a value such as YYYYMMDD..., otherwise YYMMDD... */
	public static final String dateTimeToUTCTime(Date dt, boolean useLongYear)
	{
		String fResult;

		// Fields come from the deprecated getters in the default time zone, and 'Z' is appended
		// without conversion, so the text is dt's default-zone wall-clock time.
		int ydt = 0xffff & (dt.getYear() + 1900);
		int mnt = 0xffff & (dt.getMonth() + 1);
		int dyt = 0xffff & dt.getDate();

		// Without the long year only the last two digits are kept, so 2005 gives 5 and later "05";
		// the long year is not padded, so years below 1000 give fewer than four digits.
		if (!useLongYear)
			ydt = 0xffff & (ydt % 100);
		mnt = 0xffff & (mnt % 100);
		dyt = 0xffff & (dyt % 100);

		String ystr = SBStrUtils.intToStr(ydt);
		String mstr = SBStrUtils.intToStr(mnt);
		String dstr = SBStrUtils.intToStr(dyt);

		if ((ystr != null) && (ystr.length() == 1) && !useLongYear)
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = ystr;
			system.fpc_unicodestr_concat(tmp_tmpStr, "0", ystr);
			ystr = tmp_tmpStr[0];
		}
		if ((mstr != null) && (mstr.length() == 1))
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = mstr;
			system.fpc_unicodestr_concat(tmp_tmpStr, "0", mstr);
			mstr = tmp_tmpStr[0];
		}
		if ((dstr != null) && (dstr.length() == 1))
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = dstr;
			system.fpc_unicodestr_concat(tmp_tmpStr, "0", dstr);
			dstr = tmp_tmpStr[0];
		}

		String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = "";
		system.fpc_unicodestr_concat_multi(tmp_tmpStr, new String[] {ystr, mstr, dstr});
		String sdt = tmp_tmpStr[0];

		// The three string variables are reused here: mstr now holds hours, dstr minutes and ystr
		// seconds, each padded to two digits below.
		mnt = dt.getHours();
		mstr = SBStrUtils.intToStr(mnt);
		mnt = dt.getMinutes();
		dstr = SBStrUtils.intToStr(mnt);
		mnt = dt.getSeconds();
		ystr = SBStrUtils.intToStr(mnt);

		if ((mstr != null) && (mstr.length() == 1))
		{
			String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = mstr;
			system.fpc_unicodestr_concat(tmp_tmpStr_1, "0", mstr);
			mstr = tmp_tmpStr_1[0];
		}
		if ((dstr != null) && (dstr.length() == 1))
		{
			String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = dstr;
			system.fpc_unicodestr_concat(tmp_tmpStr_1, "0", dstr);
			dstr = tmp_tmpStr_1[0];
		}
		if ((ystr != null) && (ystr.length() == 1))
		{
			String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = ystr;
			system.fpc_unicodestr_concat(tmp_tmpStr_1, "0", ystr);
			ystr = tmp_tmpStr_1[0];
		}

		String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = sdt;
		// Result layout is YYMMDDhhmmssZ, or YYYYMMDDhhmmssZ with the long year; a value of 5
		// seconds, for instance, is written "05".
		system.fpc_unicodestr_concat_multi(tmp_tmpStr_1, new String[] {sdt, mstr, dstr, ystr, "Z"});
		fResult = tmp_tmpStr_1[0]; // Z added
		
		return fResult;
	}

	/* Converts a DateTime value to generalizedTime string*/
	public static final String dateTimeToGeneralizedTime(Date dt)
	{
		// An empty suffix gives the plain YYYYMMDDhhmmssZ layout.
		return dateTimeToGeneralizedTime(dt, "");
	}

	/* Converts a DateTime value to generalizedTime string*/
	public static final String dateTimeToGeneralizedTime(Date dt, String timezoneSuffix)
	{
		String fResult;
	  
		int ydt = 0xffff & (dt.getYear() + 1900);
		int mnt = 0xffff & (dt.getMonth() + 1);
		int dyt = 0xffff & dt.getDate();

		mnt = 0xffff & (mnt % 100);
		dyt = 0xffff & (dyt % 100);

		String ystr = SBStrUtils.intToStr(ydt);
		String mstr = SBStrUtils.intToStr(mnt);
		String dstr = SBStrUtils.intToStr(dyt);

		// The year is left-padded with zeros to at least four digits, so year 987 becomes "0987".
		while ((ystr == null) || (ystr.length() < 4))
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = ystr;
			system.fpc_unicodestr_concat(tmp_tmpStr, "0", ystr);
			ystr = tmp_tmpStr[0];
		}
		if ((mstr != null) && (mstr.length() == 1))
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = mstr;
			system.fpc_unicodestr_concat(tmp_tmpStr, "0", mstr);
			mstr = tmp_tmpStr[0];
		}
		if ((dstr != null) && (dstr.length() == 1))
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = dstr;
			system.fpc_unicodestr_concat(tmp_tmpStr, "0", dstr);
			dstr = tmp_tmpStr[0];
		}

		String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = "";
		system.fpc_unicodestr_concat_multi(tmp_tmpStr, new String[] {ystr, mstr, dstr});
		String sdt = tmp_tmpStr[0];

		mnt = dt.getHours();
		mstr = SBStrUtils.intToStr(mnt);
		mnt = dt.getMinutes();
		dstr = SBStrUtils.intToStr(mnt);
		// A seconds value above 59 is written as 59.
		mnt = 0xffff & (dt.getSeconds());
		if (mnt > 59)
			mnt = 59;
		ystr = SBStrUtils.intToStr(mnt);

		if ((mstr != null) && (mstr.length() == 1))
		{
			String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = mstr;
			system.fpc_unicodestr_concat(tmp_tmpStr_1, "0", mstr);
			mstr = tmp_tmpStr_1[0];
		}
		if ((dstr != null) && (dstr.length() == 1))
		{
			String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = dstr;
			system.fpc_unicodestr_concat(tmp_tmpStr_1, "0", dstr);
			dstr = tmp_tmpStr_1[0];
		}
		if ((ystr != null) && (ystr.length() == 1))
		{
			String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = ystr;
			system.fpc_unicodestr_concat(tmp_tmpStr_1, "0", ystr);
			ystr = tmp_tmpStr_1[0];
		}
		
		String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = sdt;
		// The suffix is placed between the date and the time, giving YYYYMMDD, then the suffix,
		// then hhmmss and "Z".
		system.fpc_unicodestr_concat_multi(tmp_tmpStr_1, new String[] {sdt, timezoneSuffix, mstr, dstr, ystr, "Z"});
		fResult = tmp_tmpStr_1[0]; //Z added 

		return fResult;
	}

	/* Converts a UTC date/time to local time, using the offset
	   (zone and daylight saving) of the default time zone at that moment. */
	public static final Date utcTimeToLocalTime(Date utc)
	{
		Date fResult;
		
		long time = utc.getTime();
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(time);

		// ZONE_OFFSET plus DST_OFFSET is the default zone's total offset at this instant, for
		// example 3,600,000 + 3,600,000 ms for a zone at plus one hour during summer time.
		int offset = now.get(Calendar.DST_OFFSET);
		int zoneoffset = now.get(Calendar.ZONE_OFFSET);
		offset += zoneoffset;

		time += offset;
		fResult = new Date(time);

		return fResult;
	}

	/* Converts a local date/time to UTC, using the offset
	   (zone and daylight saving) of the default time zone at that moment. */
	public static final Date localTimeToUTCTime(Date local)
	{
		Date fResult;

		long time = local.getTime();
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(time);

		// The offset is looked up at the given instant rather than at the result, so near a
		// daylight-saving change the two can differ by the daylight-saving amount.
		int offset = now.get(Calendar.DST_OFFSET);
		int zoneoffset = now.get(Calendar.ZONE_OFFSET);
		offset += zoneoffset;

		time -= offset;
		fResult = new Date(time);

		return fResult;
	}

	public static final TimeSpan getUTCOffsetDateTime()
	{
		TimeSpan fResult;
		
		TimeZone curtz = TimeZone.getDefault();
		// The raw offset excludes daylight saving, so it does not change with the season.
		int curms = curtz.getRawOffset(); // offset in milliseconds
		// Java division and % keep the sign, so -12,600,000 ms (minus 3 h 30 min) splits into -3
		// hours, -30 minutes and 0 seconds.
		int curh = (int)(curms / (long)3600000); // hours
		curms %= 3600000;
		int curm = (int)(curms / (long)60000); // minutes
		curms %= 60000;
		int curs = (int)(curms / (long)1000); // seconds
		fResult = new TimeSpan(curh, curm, curs);
		
		return fResult;
	}

	public static final TimeSpan getUTCOffsetDateTime(Date dt)
	{
		TimeSpan fResult;
		
		long time = dt.getTime();
		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(time);

		// Unlike the no-argument form, this includes the daylight saving in force at dt.
		int offset = now.get(Calendar.DST_OFFSET);
		int zoneoffset = now.get(Calendar.ZONE_OFFSET);
		offset += zoneoffset;

		int curh = (int)(offset / (long)3600000); // hours
		offset %= 3600000;
		int curm = (int)(offset / (long)60000); // minutes
		offset %= 60000;
		int curs = (int)(offset / (long)1000); // seconds
		fResult = new TimeSpan(curh, curm, curs);
		
		return fResult;
	}

	/* Converts a local date/time reference into a system date/time reference.
	   The input should be based on local timezone; the output will be based on
	   the underlying system timezone. */
	public static final Date localDateTimeToSystemDateTime(Date local)
	{
		Date fResult;
		
		Date tmp;
		// The base instant (day count 0) is taken to mean the current time; a null input throws
		// inside dateTimeToOADate.
		if (dateTimeToOADate(local) == 0)
			tmp = new Date();
		else 
			tmp = local;

		TimeSpan zoneoffset = getUTCOffsetDateTime(tmp);
		// Subtracting the offset at that instant undoes systemDateTimeToLocalDateTime; in a zone
		// at plus one hour the instant moves back 3,600,000 ms.
		fResult = zoneoffset.substractFrom(tmp);
		
		return fResult;
	}

	/* Converts a system date/time reference into a local date/time reference.
	   The input should be based on the underlying system timezone;
	   the output will be based on local timezone. */
	public static final Date systemDateTimeToLocalDateTime(Date system)
	{
		Date fResult;
		
		TimeSpan zoneoffset = getUTCOffsetDateTime(system);
		// Moves the instant forward by the default zone's offset at that instant, for example
		// 3,600,000 ms in a zone at plus one hour.
		fResult = zoneoffset.addTo(system);
		
		return fResult;
	}

	/* Returns the current UTC date/time. */
	public static final Date utcNow()
	{
		Date fResult;
		
		// The result is the shifted value from dateTimeUtcNow, not the true current instant.
		fResult = dateTimeUtcNow();
		
		return fResult;
	}

	public static final Date now()
	{
		Date fResult;
		
		// Plain current instant, with no zone shift.
		fResult = dateTimeNow();
		
		return fResult;
	}

	/* Converts a Windows FILETIME value (number of 100-nanosecond intervals
	   since January 1, 1601) to a Date, adjusted by the current local offset. */
	public static final Date fileTimeToDateTime(long filetime)
	{
		Date fResult;

		// The offset is that of the current moment, not of the file time, so a FILETIME from the
		// other side of a daylight-saving change is shifted by the present offset.
		Calendar now = Calendar.getInstance();

		long offset = now.get(Calendar.DST_OFFSET);
		int zoneoffset = now.get(Calendar.ZONE_OFFSET);
		  
		// Dividing by 10,000 turns 100-nanosecond units into milliseconds, dropping the remainder,
		// before the epoch shift and the local offset are subtracted.
		fResult = new Date(filetime / 10000 - offset - zoneoffset - FTUOffset);
		
		return fResult;
	}

	public static final long dateTimeToFileTime(Date dateTime)
	{
		long fResult;

		Calendar now = Calendar.getInstance();

		long offset = now.get(Calendar.DST_OFFSET);
		int zoneoffset = now.get(Calendar.ZONE_OFFSET);
		  
		// Reverses fileTimeToDateTime with the current offset added back; multiplying by 10,000
		// returns to 100-nanosecond units, so a round trip keeps whole milliseconds only.
		fResult = (dateTime.getTime() + offset + zoneoffset + FTUOffset) * 10000;
		
		return fResult;
	}

	/* Converts a Unix time (number of milliseconds since Jan 1, 1970) to a Date. */
	public static final Date unixTimeToDateTime(long unixTime)
	{
		Date fResult;
		
		fResult = new Date(unixTime);
		
		return fResult;
	}

	public static final long dateTimeToUnixTime(Date dateTime)
	{
		long fResult;
		
		fResult = dateTime.getTime();
		
		return fResult;
	}

	public static final Date addSeconds(Date dateTime, long seconds)
	{
		Date fResult;
		
		// The copy leaves the caller's Date unchanged; the shift is a fixed count of milliseconds,
		// with no calendar rules applied.
		fResult = new Date(dateTime.getTime());
		fResult.setTime(fResult.getTime() + seconds * 1000L);
		
		return fResult;
	}

	public static final Date addMilliseconds(Date dateTime, long milliseconds)
	{
		Date fResult;
		
		fResult = new Date(dateTime.getTime());
		fResult.setTime(fResult.getTime() + milliseconds);
		
		return fResult;  
	}

	public static final Date addDays(Date dateTime, long days)
	{
		Date fResult;

		fResult = new Date(dateTime.getTime());
		// Each day is a fixed 86,400,000 ms, so across a daylight-saving change the local time of
		// day moves by an hour, unlike dateTimeAddDays, which uses Calendar.DATE and keeps the
		// wall-clock time.
		fResult.setTime(fResult.getTime() + days * ONE_DAY);

		return fResult;
	}

	static final void raiseInvalidDateTokenError(String dt)
	{
		try 
		{
			// The exception is thrown and caught at once so sneakyThrow can rethrow it unchecked;
			// the method never returns normally.
			throw new Exception(SBStrUtils.format("Invalid date token (%s)", new Object[] { dt }));
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	static final void raiseInvalidTimeTokenError(String t)
	{
		try 
		{
			// Same pattern for time tokens; the message names the offending text.
			throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[] { t }));
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}

	/* Converts an ISO 8601-encoded date/time into a Date.
	 Supported formats are:

	 XXXX-XX-XX (a full date notation);
	 XXXX-XX-XXTXX:XX (also includes time);
	 XXXX-XX-XXTXX:XX:XX (includes seconds);
	 XXXX-XX-XXTXX:XX:XX.XXXZ and XXXX-XX-XXTXX:XX:XX.XXX+XX:XX
	 (includes fractional part of a second and possibly timezone). */
	public static final Date iso8601TimeToDateTime(String dateTime)
	{
		Date fResult;

		String timePart, timeOffset;
		int secondFractal;
		int offsetHour, offsetMin;

		timePart = dateTime;

		// Everything before 'T' is the date, and everything after it is the time with fraction and
		// zone; without a 'T' the whole text must be a date.
		int tcp = SBStrUtils.stringIndexOf(dateTime, (char)84); // Capital T, 1-based
		if (tcp >= 1)
		{
			timePart = SBStrUtils.stringSubstring(dateTime, 1, tcp - 1);
			timeOffset = SBStrUtils.stringSubstring(dateTime, tcp + 1);
		}
		else 
			timeOffset = SBStrUtils.EmptyString;

		// The date must be exactly YYYY-MM-DD, ten characters with '-' at positions 5 and 8, or an
		// exception is raised.
		if (!((timePart != null) && (timePart.length() == 10) && (timePart.charAt(5 - 1) == (char)45) && (timePart.charAt(8 - 1) == (char)45)))
			raiseInvalidDateTokenError(timePart);

		int aw, am, az;  
		aw = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(timePart, 1, 4), 0);
		am = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(timePart, 6, 2), 0);
		az = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(timePart, 9, 2), 0);

		// Year 0 (which non-numeric year text also gives) and months or days out of range raise an
		// error; days up to 31 pass for every month.
		if ((aw == 0) || (am < 1) || (am > 12) || (az < 1) || (az > 31))
			raiseInvalidDateTokenError(timePart);

		int ah, an, abc;

		int sign = 1;
		if (!SBStrUtils.stringIsEmpty(timeOffset))
		{
			// The time must start with hh:mm; hours up to 24 and minutes up to 59 are accepted.
			if (!((timeOffset != null) && (timeOffset.length() >= 5) && (timeOffset.charAt(3 - 1) == (char)58)))
				raiseInvalidTimeTokenError(timeOffset);

			ah = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(timeOffset, 1, 2), -1);
			an = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(timeOffset, 4, 2), -1);
			if ((ah < 0) || (ah > 24) || (an < 0) || (an > 59))
				raiseInvalidTimeTokenError(timeOffset);

			String tt = SBStrUtils.EmptyString;
			secondFractal = 0;
			abc = 0;
			  
			// After hh:mm, a colon at position 6 introduces seconds; any other character there
			// starts the zone, so "10:20+01:00" takes "+01:00" as the zone.
			if ((timeOffset != null) && (timeOffset.length() > 5)) 
			{
				if (timeOffset.charAt(6 - 1) == (char)58)
				{
					abc = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(timeOffset, 7, 2), -1);
					// Seconds up to 60 are accepted, which allows a leap second.
					if ((abc < 0) || (abc > 60))
						raiseInvalidTimeTokenError(timeOffset);
					if ((timeOffset != null) && (timeOffset.length() > 8))
					{
						// A '.' at position 9 starts the fraction. Its digits end at the first
						// 'Z', or else the first '+', or else the first '-', where the zone
						// begins; the first three characters after suffixString with '0' are read
						// as milliseconds.
						if (timeOffset.charAt(9 - 1) == (char)46)
						{
							String fractal;
							fractal = SBStrUtils.stringSubstring(timeOffset, 9 + 1);
							
							int p = SBStrUtils.stringIndexOf(fractal, (char)90);
							if (p < 1)
							{
								p = SBStrUtils.stringIndexOf(fractal, (char)43);
								if (p < 1)
									p = SBStrUtils.stringIndexOf(fractal, (char)45);
							}

							if (p >= 1)
							{
								secondFractal = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(SBStrUtils.suffixString(SBStrUtils.stringSubstring(fractal, 1, p - 1), 3, 
									(char)48), 1, 3), 0);
								tt = SBStrUtils.stringSubstring(fractal, p);
							}
							else 
								secondFractal = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(SBStrUtils.suffixString(fractal, 3, (char)48), 1, 3), 0);
						}
						else 
							tt = SBStrUtils.stringSubstring(timeOffset, 9);
					}
				}
				else 
					tt = SBStrUtils.stringSubstring(timeOffset, 6);
			}
			  
			// No zone text, or "Z", means no offset.
			if (SBStrUtils.stringIsEmpty(tt) || (system.fpc_unicodestr_compare_equal(tt, "Z") == 0))
			{
				offsetHour = 0;
				offsetMin = 0;
			}
			else 
			{
				// A zone needs at least a sign and two hour digits; anything else raises an error.
				if ((tt != null) && (tt.length() >= 3))
				{
					if (tt.charAt(0) == (char)43)
						sign = 1;
					else if (tt.charAt(0) == (char)45)
						sign = -1;
					else 
					{
						raiseInvalidTimeTokenError(timeOffset);
						sign = 1;
					}
				}
				else 
					raiseInvalidTimeTokenError(timeOffset);

				offsetHour = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(tt, 2, 2), 0);

				// Minutes may follow with or without a colon but must be exactly two digits, so
				// "+0530" and "+05:30" both give 30.
				if ((tt != null) && (tt.length() > 3))
				{
					String scaleStr;
					if (tt.charAt(4 - 1) == (char)58)
						scaleStr = SBStrUtils.stringSubstring(tt, 5);
					else 
						scaleStr = SBStrUtils.stringSubstring(tt, 4);

					if ((scaleStr == null ? 0 : scaleStr.length()) != 2)
						raiseInvalidTimeTokenError(timeOffset);

					offsetMin = SBStrUtils.strToIntDef(scaleStr, 0);
				}
				else 
					offsetMin = 0;
			}
		}
		else 
		{
			ah = 0;
			an = 0;
			abc = 0;
			secondFractal = 0;
			offsetHour = 0;
			offsetMin = 0;
		}

		// The fields are read in the default time zone; with "Z" no shift follows, so the result's
		// local fields show the UTC wall-clock time.
		Date tmpTime = new Date(aw - 1900, am - 1, az, ah, an, abc);

		fResult = addMilliseconds(tmpTime, secondFractal);
		if ((offsetHour != 0) || (offsetMin != 0))
		{
			int tmp;
			// The zone offset is subtracted: "+02:00" removes 7,200,000 ms and "-05:30" adds
			// 19,800,000 ms.
			tmp = sign * ((offsetHour * 3600000) + (offsetMin * 60000));
			long fl = tmp;
			fResult = new Date(fResult.getTime() - fl);
		}

		return fResult;
	}

	// Formats n as exactly precision decimal digits (the lowest ones), padded with zeros.
	static final String intToStrN(int n_tmp, int precision)
	{
		String fResult;

		int n = n_tmp;
		int i;

		fResult = "";
		// Each pass prepends the lowest decimal digit of n, read as unsigned 32-bit, and divides
		// by 10; after precision passes the higher digits are dropped, so (987, 4) gives "0987",
		// (12345, 4) gives "2345" and (7, 2) gives "07".
		for (i = precision; i >= 1; i--)
		{
			long n_Int64 = n & 0xffffffffL;
			long tmpInt64_4 = 10 & 0xffffffffL;
			long tmpInt64_1 = n_Int64 % tmpInt64_4;
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = fResult;
			system.fpc_unicodestr_concat(tmp_tmpStr, SBStrUtils.intToStr(tmpInt64_1 & 0xffffffffL), fResult);
			fResult = tmp_tmpStr[0];
			n_Int64 = n & 0xffffffffL;
			tmpInt64_4 = 10 & 0xffffffffL;
			n_Int64 = n_Int64 / tmpInt64_4;
			n = (int)(n_Int64 & 0xffffffffL);
		}

		return fResult;
	}

	public static final String dateTimeToISO8601Time(Date dt, boolean addZ)
	{
		// a leap second (60) is written as 59
		int Second = 0xffff & dt.getSeconds();
		if (Second > 59)
			Second = 59;

		String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = "";
		// Fields come from the deprecated getters in the default time zone, and intToStrN cuts or
		// pads each one to its width, giving YYYY-MM-DDThh:mm:ss.
		system.fpc_unicodestr_concat_multi(tmp_tmpStr, new String[] {intToStrN(dt.getYear() + 1900, 4), "-",  
			intToStrN(dt.getMonth() + 1, 2), "-",  intToStrN(dt.getDate(), 2), "T",  intToStrN(dt.getHours(), 2), ":",  intToStrN( 
			dt.getMinutes(), 2), ":",  intToStrN(Second, 2)});
		String r = tmp_tmpStr[0];

		String[] tmp_tmpStr_1 = new String[1];tmp_tmpStr_1[0] = r;
		system.fpc_unicodestr_concat(tmp_tmpStr_1, r, "Z");
		r = tmp_tmpStr_1[0];

		return r;
	}

	/* Convert DateTime to RFC 3339 string
	  Format is YYYY-MM-DDThh:mm:ss[.xxx]Z*/
	public static final String dateTimeToRFC3339(Date dt, boolean noSplitSeconds)
	{
		String fResult;
		
		String r;
		Calendar c;
		c = Calendar.getInstance();
		c.setTime(dt);
		// Calendar uses the default time zone, and MONTH is 0-based, hence the + 1.
		r = SBStrUtils.format("%04d-%02d-%02dT%02d:%02d:%02d", new Object[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), 
			c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) });
		
		// When noSplitSeconds is false the text ends at whole seconds with "Z"; when it is true,
		// three millisecond digits are added, as in ".045Z".
		if (!noSplitSeconds)
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = r;
			system.fpc_unicodestr_concat(tmp_tmpStr, r, "Z");
			fResult = tmp_tmpStr[0];
		}
		else 
		{
			String[] tmp_tmpStr = new String[1];tmp_tmpStr[0] = r;
			system.fpc_unicodestr_concat_multi(tmp_tmpStr, new String[] {r, ".", SBStrUtils.format("%03dZ", new Object[]  
				{ c.get(Calendar.MILLISECOND)})});
			fResult = tmp_tmpStr[0];
		}

		return fResult;
	}

	public static final Date sbEncodeDateTime(int Y, int Mo, int D, int H, int Mi, int S, int Ms)
	{
		Date fResult;
		
		// The deprecated constructor builds a local Date and rolls over out-of-range fields, so
		// month 13 becomes January of the next year.
		fResult = new Date(Y - 1900, Mo - 1, D, H, Mi, S);
		
		return fResult;
	}
  
	public static final boolean sbSameDateTime(Date X, Date Y)
	{
		boolean fResult;

		// Equal means the same millisecond; a null argument throws.
		fResult = X.compareTo(Y) == 0;
		
		return fResult;
	}

	public static final boolean sbSameDate(Date X, Date Y)
	{
		boolean fResult;
		
		// Compares whole day counts since the base midnight, so any two instants with the same day
		// number match regardless of time; days are counted in fixed 24-hour steps.
		fResult = Math.floor(dateTimeToOADate(Y)) == Math.floor(dateTimeToOADate(X));
		
		return fResult;
	}

	public static final boolean sbSameTime(Date X, Date Y)
	{
		boolean fResult;
		
		// Hours, minutes and seconds in the default zone must match; the date and the milliseconds
		// are ignored.
		fResult = Y.getHours() == X.getHours() && Y.getMinutes() == X.getMinutes() && Y.getSeconds() == 
			X.getSeconds();
		
		return fResult;
	}

	/* Date arithmetic and access helpers based on java.util.Calendar;
	  a null date gives null (or 0). */
	public static final Date dateTimeAddMillis(Date d, int amount)
	{
		Date fResult;

		if (d != null)
		{
			// Calendar.add works in the default zone; a null date gives null instead of throwing.
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			dt.add(Calendar.MILLISECOND, amount);
			fResult = dt.getTime();
		}
		else 
			fResult = null;

		return fResult;
	}
  
	public static final Date dateTimeAddDays(Date d, int amount)
	{
		Date fResult;
		
		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			// DATE keeps the local time of day across daylight-saving changes, and month ends roll
			// over, so the last day of a month plus one is the 1st of the next.
			dt.add(Calendar.DATE, amount);
			fResult = dt.getTime();
		}
		else 
			fResult = null;
		
		return fResult;
	}

	public static final Date dateTimeAddHours(Date d, int amount)
	{
		Date fResult;

		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			dt.add(Calendar.HOUR_OF_DAY, amount);
			fResult = dt.getTime();
		}
		else 
			fResult = null;

		return fResult;
	}
  
	public static final Date dateTimeAddMinutes(Date d, int amount)
	{
		Date fResult;

		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			dt.add(Calendar.MINUTE, amount);
			fResult = dt.getTime();
		}
		else 
			fResult = null;

		return fResult;
	}

	public static final Date dateTimeAddSeconds(Date d, int amount)
	{
		Date fResult;

		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			dt.add(Calendar.SECOND, amount);
			fResult = dt.getTime();
		}
		else 
			fResult = null;

		return fResult;
	}

	public static final Date dateTimeAddYears(Date d, int amount)
	{
		Date fResult;

		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			// As Calendar.add does, February 29 plus a year that lands in a non-leap year becomes
			// February 28.
			dt.add(Calendar.YEAR, amount);
			fResult = dt.getTime();
		}
		else 
			fResult = null;

		return fResult;
	}

	public static final boolean dateTimeAfter(Date d, Date when)
	{
		boolean fResult;
		
		// The same reference (both null included) gives false, and so does a null d; a null when
		// with a non-null d throws.
		fResult = (d != when) && (d != null) ? d.after(when) : false;
		
		return fResult;
	}

	public static final boolean dateTimeBefore(Date d, Date when)
	{
		boolean fResult;

		// The same reference gives false; a null d counts as before anything else, giving true.
		fResult = (when != d) ? (d != null ? d.before(when) : true) : false;

		return fResult;
	}

	public static final Date dateTimeClone(Date d)
	{
		Date fResult;

		// null stays null; otherwise a separate copy is returned.
		fResult = d != null ? (Date)(d.clone()) : null;
		
		return fResult;
	}

	public static final int dateTimeCompare(Date d, Date anotherDate)
	{
		int fResult;
		
		// Identical references give 0 and a null d sorts first with -1; otherwise compareTo
		// applies, which throws for a null anotherDate.
		fResult = (anotherDate != d) ? (d != null ? d.compareTo(anotherDate) : -1) : 0;
		
		return fResult;
	}

	public static final boolean dateTimeEquals(Date d, Date anotherDate)
	{
		boolean fResult;

		// Identical references, both null included, are equal; a null d differs from anything
		// else.
		fResult = (anotherDate != d) ? (d != null ? d.equals(anotherDate) : false) : true;

		return fResult;
	}

	public static final int dateTimeGetMonth(Date d)
	{
		int fResult;
		
		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			// MONTH is 0-based, so January gives 0, the same value returned for null.
			fResult = dt.get(Calendar.MONTH);
		}
		else 
			fResult = 0;
		        
		return fResult;
	}

	public static final int dateTimeGetYear(Date d)
	{
		int fResult;

		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			// The year is read in the default zone; null gives 0.
			fResult = dt.get(Calendar.YEAR);
		}
		else 
			fResult = 0;

		return fResult;
	}

	public static final int dateTimeGetHour(Date d)
	{
		int fResult;

		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			// HOUR_OF_DAY is the 24-hour field (0..23).
			fResult = dt.get(Calendar.HOUR_OF_DAY);
		}
		else 
			fResult = 0;

		return fResult;
	}
  
	public static final int dateTimeGetMinute(Date d)
	{
		int fResult;

		if (d != null)
		{
			Calendar dt = Calendar.getInstance();
			dt.setTime(d);
			fResult = dt.get(Calendar.MINUTE);
		}
		else 
			fResult = 0;

		return fResult;
	}

	public static final boolean dateTimeIsLeapYear(int Year)
	{
		boolean fResult;

		// Gregorian rule: divisible by 4, except centuries not divisible by 400, so 1900 is not a
		// leap year and 2000 is.
		fResult = (Year % 4 == 0) && ((Year % 100 != 0) || (Year % 400 == 0));
		
		return fResult;
	}

	public static final boolean dateTimeIsLeapYear(Date d)
	{
		boolean fResult;

		// A null date gives year 0, which this rule counts as a leap year.
		fResult = dateTimeIsLeapYear(dateTimeGetYear(d));
		
		return fResult;
	}
  
	public static final Date dateTimeNow()
	{
		Date fResult;
		
		fResult = new Date();
		
		return fResult;
	}

	public static final String dateTimeToString(Date d)
	{
		String fResult;

		// Only the date part is written, in the default locale's default style.
		fResult = DateFormat.getDateInstance().format(d);
		
		return fResult;
	}

	public static final String dateToString(Date d)
	{
		String fResult;

		// Date only, in the default locale's LONG style.
		fResult = DateFormat.getDateInstance(DateFormat.LONG).format(d);
		
		return fResult;
	}

	public static final Date dateTimeUtcNow()
	{
		Date fResult;
		
		Calendar cal = Calendar.getInstance();
	 
		fResult = cal.getTime();
	 
		long offset = cal.get(Calendar.DST_OFFSET);
		int zoneoffset = cal.get(Calendar.ZONE_OFFSET);

		// The current instant is moved back by the zone and daylight-saving offset, so the
		// local-field getters show UTC wall-clock time, and in a zone with a non-zero offset
		// getTime() no longer equals the current epoch milliseconds.
		fResult.setTime(fResult.getTime() - offset - zoneoffset);
		
		return fResult;
	}

	public static final void decodeDateTime(Date dt, short[] Y, short[] Mo, short[] D, short[] H, short[] Mi, short[] S, short[] Ms)
	{
		// The outputs are zeroed first, then filled from the deprecated getters in the default
		// time zone, with the month in 1..12.
		Y[0] = 0;
		Mo[0] = 0;
		D[0] = 0;
		H[0] = 0;
		Mi[0] = 0;
		S[0] = 0;
		Ms[0] = 0;

		Y[0] = (short)(0xffff & (dt.getYear() + 1900));
		Mo[0] = (short)(0xffff & (dt.getMonth() + 1));
		D[0] = (short)(0xffff & dt.getDate());
		H[0] = (short)(0xffff & dt.getHours());
		Mi[0] = (short)(0xffff & dt.getMinutes());
		S[0] = (short)(0xffff & dt.getSeconds());
		// The remainder is kept non-negative for instants before 1970.
		Ms[0] = (short)(0xffff & ((int)(((dt.getTime() % 1000) + 1000) % 1000)));
	}

	public static final int tickDiff(int ANow1, int ANow2)
	{
		// XOR with 0x80000000 turns signed order into unsigned order. When the first tick is
		// larger the counter has wrapped, and the sum equals ANow2 - ANow1 modulo 2^32: ANow1 =
		// 0xFFFFFFF0 and ANow2 = 16 give 16 + 15 + 1 = 32.
		int fResult;

		// unsigned comparison of the two tick values
		if ((ANow1 ^ 0x80000000) >= (ANow2 ^ 0x80000000))
			if ((ANow1 ^ 0x80000000) <= (ANow2 ^ 0x80000000))
				fResult = 0;
			else 
				fResult = ANow2 + (-1 - ANow1) + 1;
		else 
			fResult = ANow2 - ANow1;

		return fResult;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at run time, so a checked exception passes through without a
		// throws clause; the RuntimeException return type lets callers write throw sneakyThrow(e),
		// though the method never returns.
		throw (T) thrown;
	}
}
