/*
 * Converts between HTTP date strings and java.util.Date, and handles the header lists, query
 * strings and URLs that HTTP code passes around. httpTimeToDateTime looks at the first
 * space-delimited token to pick the asctime, RFC 1123 or RFC 850 layout, and readTimeZoneModifier
 * turns a numeric zone suffix into an offset. dateTimeToHTTPTime writes the RFC 1123 layout back
 * out. The header helpers treat each list entry as one "Name: value" line and match on the name
 * followed by a colon; mergeHeaders builds on setHeaderByName. The URL helpers split addresses
 * with SBStrUtils.parseURL, filling single-element arrays that act as out parameters.
 */
package obnorix.HTTPCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TimeSpan;

public class TElHTTPUtils
	extends TObject
{
	/**
	 * Minutes in one day, 24 × 60 = 1440.
	 */
	static int MinsPerDay = 1440;

	static {
		initTypedConsts();
	}

	// parses a numeric "+hhmm" / "-hhmm" time zone offset
	public static final TimeSpan readTimeZoneModifier(HttpTimeParseVars vars, String modifier)
	{
		if ((modifier != null) && (modifier.length() == 5)) {
			if ((modifier.charAt(0) == '+') || (modifier.charAt(0) == '-')) {
				try {
					boolean pos = modifier.charAt(0) == '+';
					// SBStrUtils positions are 1-based, so index 2 skips only the sign.
					int minutes = SBStrUtils.strToInt(SBStrUtils.stringSubstring(modifier, 2));
					if (pos) {
						return new TimeSpan(minutes / 100, minutes % 100, 0);
					} else {
						return new TimeSpan(minutes / 100, minutes % 100, 0).negate();
					}
				} catch (Exception e) {
					if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
						throw new EElHTTPSError(100356, "Invalid date/time parameter");
					} else {
						throw e;
					}
				}
			}
		}
		throw new EElHTTPSError(100356, "Invalid date/time parameter");
	}

	/**
	 * Every layout ends by adding the parsed time to the parsed date at midnight. A weekday, when
	 * one is given, must match the resulting date or the call fails with error 100356.
	 */
	public static java.util.Date httpTimeToDateTime(String val) {
		HttpTimeParseVars vars = new HttpTimeParseVars();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					"",
					"HTTPCommon",
					"SBHTTPSCommon",
					"TElHTTPUtils",
					"HTTPTimeToDateTime",
					"Input: " + val);
		}

		val = SBStrUtils.stringTrim(val);

		// stringIndexOf returns a 1-based position, so the token before the space is characters 1
		// to ipos - 1.
		int ipos = SBStrUtils.stringIndexOf(val, (char) 32);

		String field = SBStrUtils.stringSubstring(val, 1, ipos - 1);

		int dayOfWeek;
		int day;
		int month;
		int year;
		TimeSpan gmttime;
		// asctime format: weekday, month, day, time, year
		if ((field == null ? 0 : field.length()) == 3) {
			dayOfWeek = SBHTTPSCommon.getWkDay(field);
			// A three-letter token that is not a weekday (0) stays in val and is then read as the
			// month, so asctime input without a weekday is also accepted.
			if (dayOfWeek != 0) {
				val = SBStrUtils.stringSubstring(val, ipos + 1);
			}
			ipos = SBStrUtils.stringIndexOf(val, (char) 32);
			month = SBHTTPSCommon.getMon(SBStrUtils.stringSubstring(val, 1, ipos - 1));
			if (month == 0) {
				throw new EElHTTPSError(100356, "Invalid date/time parameter");
			}

			// The trim absorbs the second space that asctime puts before a single-digit day, as in
			// "Nov  6".
			val = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length()));
			ipos = SBStrUtils.stringIndexOf(val, (char) 32);
			day = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(val, 1, ipos - 1), -1);
			if (day == -1) {
				throw new EElHTTPSError(100356, "Invalid date/time parameter");
			}

			val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
			ipos = SBStrUtils.stringIndexOf(val, (char) 32);
			gmttime = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(val, 1, ipos - 1));

			val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
			ipos = SBStrUtils.stringIndexOf(val, (char) 32);
			// The year is the last field, so if no space follows it (ipos < 1) the whole remainder
			// is used.
			year = SBStrUtils.strToIntDef(ipos >= 1 ? SBStrUtils.stringSubstring(val, 1, ipos - 1) : val, -1);
			if (year == -1) {
				throw new EElHTTPSError(100356, "Invalid date/time parameter");
			}
		} else //RFC 1123 format: "wkd," day month year time zone
			if ((field == null ? 0 : field.length()) == 4) {
				// Character 44 is a comma; the four-character token must look like "Sun,".
				if (field.charAt(3) != (char) 44)  //comma
				{
					throw new EElHTTPSError(100356, "Invalid date/time parameter");
				}

				dayOfWeek = SBHTTPSCommon.getWkDay(SBStrUtils.stringSubstring(field, 1, 3));

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				ipos = SBStrUtils.stringIndexOf(val, (char) 32);
				day = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(val, 1, ipos - 1), -1);
				if (day == -1) {
					throw new EElHTTPSError(100356, "Invalid date/time parameter");
				}

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				ipos = SBStrUtils.stringIndexOf(val, (char) 32);
				field = SBStrUtils.stringSubstring(val, 1, ipos - 1);
				month = SBHTTPSCommon.getMon(field);
				// Falls back to a numeric month when the name lookup returns 0, so "06" is read as
				// month 6.
				if (month == 0) {
					month = SBStrUtils.strToIntDef(field, 0);
				}
				if (month == 0) {
					throw new EElHTTPSError(100356, "Invalid date/time parameter");
				}

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				ipos = SBStrUtils.stringIndexOf(val, (char) 32);
				try {
					year = SBStrUtils.strToInt(SBStrUtils.stringSubstring(val, 1, ipos - 1));
				} catch (Exception e) {
					if (!SBBaseClasses.defaultExceptionHandler(e, "")) {
						throw new EElHTTPSError(100356, "Invalid date/time parameter");
					} else {
						throw e;
					}
				}

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				ipos = SBStrUtils.stringIndexOf(val, (char) 32);
				gmttime = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(val, 1, ipos - 1));

				String timeZone = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				// The remainder after the time is the zone. A numeric offset is subtracted to
				// reach GMT: 14:00 with "+0200" becomes 12:00.
				if (SBStrUtils.compareStr(timeZone, "GMT") != 0) {
					gmttime = gmttime.subtract(readTimeZoneModifier(vars, timeZone));
				}
			} else {
				// RFC 850 format: "weekday," day-month-year time zone
				if (((field == null ? 0 : field.length()) == 0) || (field.charAt((field == null ? 0 : field.length()) - 1) != (char) 44)) {
					throw new EElHTTPSError(100356, "Invalid date/time parameter");
				}

				dayOfWeek = SBHTTPSCommon.getWeekDay(SBStrUtils.stringSubstring(field, 1, field == null ? 0 : field.length() - 1));

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				// In this layout day, month and year are joined by '-' (character 45), as in
				// "06-Nov-94".
				ipos = SBStrUtils.stringIndexOf(val, (char) 45);
				day = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(val, 1, ipos - 1), -1);
				if (day == -1) {
					throw new EElHTTPSError(100356, "Invalid date/time parameter");
				}

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				ipos = SBStrUtils.stringIndexOf(val, (char) 45);

				month = SBHTTPSCommon.getMon(SBStrUtils.stringSubstring(val, 1, ipos - 1));
				if (month == 0) {
					throw new EElHTTPSError(100356, "Invalid date/time parameter");
				}

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				ipos = SBStrUtils.stringIndexOf(val, (char) 32);
				field = SBStrUtils.stringSubstring(val, 1, ipos - 1);
				year = SBStrUtils.strToIntDef(field, -1);
				if (year == -1) {
					throw new EElHTTPSError(100356, "Invalid date/time parameter");
				}
				// Two-digit years pivot at 50: "50" becomes 2050, "94" becomes 1994 and "07"
				// becomes 2007.
				if ((field == null ? 0 : field.length()) == 2) {
					if (year <= 50) {
						year += 2000;
					} else {
						year += 1900;
					}
				}

				val = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				ipos = SBStrUtils.stringIndexOf(val, (char) 32);
				gmttime = SBHTTPSCommon.strToTimeEx(SBStrUtils.stringSubstring(val, 1, ipos - 1));

				String timeZone = SBStrUtils.stringSubstring(val, ipos + 1, val == null ? 0 : val.length());
				if (SBStrUtils.compareStr(timeZone, "GMT") != 0) {
					gmttime = gmttime.subtract(readTimeZoneModifier(vars, timeZone));
				}
			}

		// The deprecated Date(int, int, int) constructor takes years since 1900 and a 0-based
		// month. Adding gmttime can move the result past midnight when a zone offset pushed the
		// time below 0 or beyond 24 hours.
		Date result = gmttime.addTo(new Date(year - 1900, month - 1, day));

		// getDay runs from 0 (Sunday) to 6. Mapping Sunday to 7 gives the 1 to 7 numbering that
		// the parsed weekday is compared against. The check uses the date after the time was
		// added.
		int calculatedDayOfWeek = result.getDay();
		if (calculatedDayOfWeek == 0) {
			calculatedDayOfWeek = 7;
		}

		if (dayOfWeek != calculatedDayOfWeek && dayOfWeek != 0) {
			throw new EElHTTPSError(100356, "Invalid date/time parameter");
		}

		// Logging only happens when a dumper is installed and its level ordinal is not 0.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					"",
					"HTTPCommon",
					"SBHTTPSCommon",
					"TElHTTPUtils",
					"HTTPTimeToDateTime",
					"Result: " + SBDateUtils.dateTimeToString(result));
		}
		return result;
	}
	
	 /**
	  * The fields are read with the deprecated Date getters and then labelled " GMT". Day, hour,
	  * minute and second are padded to two digits, so the 6th at 8:05:09 gives "06" and
	  * "08:05:09". Names come from the WkDays and Months tables.
	  */
	 public static String dateTimeToHTTPTime(Date dt)
	{
		String result;
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "DateTimeToHTTPTime", "Input: " + SBDateUtils.dateTimeToString(dt));
		}
	
		// Addition binds tighter than &, so 1900 is added before masking to 16 bits.
		int y = dt.getYear() + 1900 & 0xFFFF;
		int m = dt.getMonth() + 1 & 0xFFFF;
		int d = dt.getDate() & 0xFFFF;
		int hh = dt.getHours() & 0xFFFF;
		int nn = dt.getMinutes() & 0xFFFF;
		int ss = dt.getSeconds() & 0xFFFF;
		// A leap second (60) is clamped to 59.
		if (ss > 59) {
			ss = 59;
		}
	
		int dd = dt.getDay() & 0xFFFF;
		// Sunday (0) becomes 7 so that dd - 1 indexes WkDays from 0 for Monday through 6 for
		// Sunday.
		if (dd == 0) {
			dd = 7;
		}
	
		String day = SBStrUtils.intToStr(d);
		if ((day == null ? 0 : day.length()) ==1) {
			day = "0" + day;
		}
	
		String hour = SBStrUtils.intToStr(hh);
		if ((hour == null ? 0 : hour.length()) ==1) {
			hour = "0" + hour;
		}
	
		String minute = SBStrUtils.intToStr(nn);
		if ((minute == null ? 0 : minute.length()) ==1) {
			minute = "0" + minute;
		}
	
		String second = SBStrUtils.intToStr(ss);
		if ((second == null ? 0 : second.length()) ==1) {
			second = "0" + second;
		}
	
		result = SBHTTPSConstants.WkDays[dd - 1] + ", " + day + " " +  SBHTTPSConstants.Months[m - 1] + " " +  SBStrUtils.intToStr(y) + " " + hour + ":" + minute + ":" + second + " GMT";
	
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "HTTPCommon", "SBHTTPSCommon", "TElHTTPUtils", "DateTimeToHTTPTime", "Result: " + result);
		}
	
		return result;
	}
	
	 /**
	  * Returns the trimmed text after the colon of the first line starting with the name plus ':',
	  * or EmptyString when no line matches. A line written as "Name :" does not match.
	  */
	 public static String getHeaderByName(TElStringList          headers, String header)
	{
		String result = SBStrUtils.EmptyString;
	
		header = header + ":";
	
		int i = -1;    
		while (i < headers.getCount()-1) {
			i++;
			String line = headers.getString(i);
			if (SBStrUtils.stringStartsWith(line, header, true)) {
				// Position header.length() + 1 is the first character after the colon, because
				// header now includes the colon.
				result = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(line, (header == null ? 0 : header.length()) + 1));
				return result;
			}
		}
		return result;
	}
	
	 /**
	  * Only the first matching line is rewritten, as "Name: value". Later duplicates are left in
	  * place, and the line is appended when the name is absent.
	  */
	 public static void setHeaderByName(TElStringList headers, String header, String value)
	{
		String headerPrefix = header + ":";
	
		int i = -1;
		while (i < headers.getCount()-1) {
			i++;
			String line = headers.getString(i);
			if (SBStrUtils.stringStartsWith(line, headerPrefix, true)) {
				line = "";
				line = line +  header + ": " + value;
				headers.setString(i,  line);
				return;
			}
		}
	
		String line = "";
		line = line + header + ": " + value;
		headers.add(line);
	}
	
	 /**
	  * Appends the trimmed value of every matching line to values, in list order, without clearing
	  * what values already holds.
	  */
	 public static void getHeadersByName(TElStringList headers, String header, TElStringList values)
	{    
		header = header + ":";
		for (int i=0;i<headers.getCount();i++) {
			String line = headers.getString(i);
			if (SBStrUtils.stringStartsWith(line, header, true)) {
				//we have header
				line = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(line, (header == null ? 0 : header.length()) + 1));
				values.add(line);
			}
		}
	}
	
	 /**
	  * Copies each "Name: value" line of headers into newHeaders through setHeaderByName, so names
	  * already in newHeaders are overwritten and new names are appended. Lines with no colon are
	  * skipped.
	  */
	 public static void mergeHeaders(TElStringList headers, TElStringList newHeaders)
	{
		for (int i=0;i<headers.getCount();i++) {
			int ps = SBStrUtils.stringIndexOf(headers.getString(i), (char) 58);
			if (ps >= 1) {
				// The name is trimmed only at its end and the value only at its start, so "Host :
				// x" yields name "Host" and value "x".
				String header = SBStrUtils.stringTrimEnd(SBStrUtils.stringSubstring(headers.getString(i), 1, ps - 1));
				String line = headers.getString(i);
				line = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(line, ps+1));
				setHeaderByName(newHeaders, header, line);
			}
		}
	}
	
	/**
	 * Drops one leading '?' and splits the rest on '&', so "?a=1&b=2" yields the tokens "a=1" and
	 * "b=2" through getAll. The tokenizer is freed in the finally block even when tokenizing
	 * fails.
	 */
	public static void parseHTTPParameters( String strParameters, TElStringList parameters )
	{
		if ((strParameters == null ? 0 : strParameters.length()) > 0) {
			if (strParameters.charAt(0) == '?') {
				strParameters = SBStrUtils.stringRemove(strParameters, 1, 1);
			}
		}
	    
		TElStringTokenizer tokenizer = new TElStringTokenizer();
		try {
			tokenizer.setDelimiters("&");
			tokenizer.setSourceString(strParameters);
			tokenizer.getAll(parameters);
		} finally {
			SBUtils.freeAndNil(new Object[] {tokenizer});
		}
	}
	
	public static String removeURLParams(String url)
	{
	    // Each one-element array receives one component from parseURL.
	    String[] scheme = {SBStrUtils.EmptyString};
	    String[] user = {SBStrUtils.EmptyString};
	    String[] password = {SBStrUtils.EmptyString};
	    String[] host = {SBStrUtils.EmptyString};
	    short[] port = {(short) 0};
	    String[] path = {SBStrUtils.EmptyString};
	    String[] fragment = {SBStrUtils.EmptyString};
	    String[] query = {SBStrUtils.EmptyString};
	    SBStrUtils.parseURL(url, false, scheme, user, password, host, port, path, fragment, query);
	    
	    // When a query is present, the URL is rebuilt from scheme, user, password, host, port and
	    // path only, so every other part is dropped. Without a query the input is returned
	    // unchanged.
	    if (!SBStrUtils.stringIsEmpty(query[0])) {
	        return SBStrUtils.composeURL(scheme[0], user[0], password[0], host[0], port[0], path[0], SBStrUtils.EmptyString, SBStrUtils.EmptyString);
	    }
	    
	    return url;
	}
	
	public static String extractURLParams(String url)
	{
	    String[] scheme = {SBStrUtils.EmptyString};
	    String[] user = {SBStrUtils.EmptyString};
	    String[] password = {SBStrUtils.EmptyString};
	    String[] host = {SBStrUtils.EmptyString};
	    short[] port = {(short) 0};
	    String[] path = {SBStrUtils.EmptyString};
	    String[] fragment = {SBStrUtils.EmptyString};
	    String[] query = {SBStrUtils.EmptyString};
	    SBStrUtils.parseURL(url, false, scheme, user, password, host, port, path, fragment, query);
	    
	    // Strips the leading '?' when parseURL keeps it in the query, so the result is just
	    // "a=1&b=2".
	    if (SBStrUtils.stringStartsWith(query[0], "?"))
		{
	        return SBStrUtils.stringRemove(query[0], 1, 1);
	    }
	    
	    return query[0];
	}
	
	
	public static String urlConcat(String url, String relativeUrl)
	{
	    url = (SBStrUtils.stringEndsWith(url, "/")) ? url : url + "/";
	    relativeUrl = SBStrUtils.stringStartsWith(relativeUrl, "/") ? SBStrUtils.stringRemove(relativeUrl, 1, 1) : relativeUrl;
	    
	    return url + relativeUrl;
	}

	/**
	 * Called once from the static initializer when the class loads; its body is empty.
	 */
	public static void initTypedConsts()
	{

	}

}
