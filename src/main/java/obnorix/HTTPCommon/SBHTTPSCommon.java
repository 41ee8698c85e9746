/*
 * Provides shared HTTP constants and parsing helpers: locating the end of a raw header block and
 * its line separator, splitting header bytes into NAME=value strings, matching day and month
 * names, parsing h:m:s times, scanning for zero bytes and testing boundary characters. The static
 * switch G_TolerateBadHTTPEOLs changes which separator httpHeaderGetDelimiter picks.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;
import obnorix.Base.TimeSpan;

public final class SBHTTPSCommon {
	
	/**
	 * Bit masks of the GZIP header flag byte; RESERVED (224) covers the top three bits.
	 */
	public static final byte COMMENT = (byte)16;
	/**
	 * The error codes below are ERROR_FACILITY_HTTP plus ERROR_HTTP_PROTOCOL_ERROR_FLAG plus an
	 * index, e.g. 98304 + 2048 + 1 = 100353.
	 */
	public static final int ERROR_FACILITY_HTTP = 98304;
	public static final short ERROR_HTTP_PROTOCOL_ERROR_FLAG = 2048;
	public static final byte EXTRA_FIELD = (byte)4;
	/**
	 * Process-wide switch, off by default; when set, httpHeaderGetDelimiter may pick a bare LF or
	 * CR line separator even though the block ends in CRLFCRLF.
	 */
	public static boolean G_TolerateBadHTTPEOLs;
	public static final byte HEAD_CRC = (byte)2;
	public static final byte ORIG_NAME = (byte)8;
	public static final byte RESERVED = (byte)224;
	public static final int SB_HTTP_ERROR_AUTH_FAILURE = 100358;
	public static final int SB_HTTP_ERROR_CANT_PARSE_REQUEST = 100360;
	public static final int SB_HTTP_ERROR_CANT_PARSE_RESPONSE = 100359;
	public static final int SB_HTTP_ERROR_COMPRESSION_ERROR = 100357;
	public static final int SB_HTTP_ERROR_CONNECT_FAILED = 100353;
	public static final int SB_HTTP_ERROR_CONNECT_LOST_UNEXPECTEDLY = 100363;
	public static final int SB_HTTP_ERROR_DATETIME_PARSING_ERROR = 100356;
	public static final int SB_HTTP_ERROR_INVALID_PROTOCOL_IN_URI = 100355;
	public static final int SB_HTTP_ERROR_REQUEST_NOT_COMPLETED = 100354;
	public static final int SB_HTTP_ERROR_TRANSFER_DECODING = 100362;
	public static final int SB_HTTP_ERROR_UNKNOWN_TRANSFER_ENCODING = 100361;
	public static final String SCannotInflateCompressedData = "Cannot inflate compressed data.";
	public static final String SCannotParseGZHeader = "Invalid GZIP header.";
	static final String SInvalidMultipartFormContent = "Error parsing multipart content.";
	public static final String SUnsupportedMultipartFormat = "This format is not supported. Please use MultipartOutput property instead.";
	
	static {
		G_TolerateBadHTTPEOLs = false;
	}
	
	/**
	 * Returns the index of the first zero byte at or after textOffset, or the array length (0 for
	 * null) if none, e.g. {65, 0, 66} from 0 gives 1; an offset past the end comes back unchanged.
	 */
	static final int findZero(byte[] value, int textOffset) {
		int result = 0;
		result = textOffset;
		while (((((value != null) ? value.length : 0) > result) && (((int)value[result] & 0xff) != 0)))
			result++;
		return result;
	}
	
	/**
	 * Tests all seven WkDays entries (the post-increment check runs i over 0..6) and returns the
	 * 1-based index of the first one compareStr reports equal, or 0; getWeekDay uses the same
	 * scheme.
	 */
	static final int getWkDay(String value) {
		int result = 0;
		int i = 0;
		do
			if (SBStrUtils.compareStr(value, SBHTTPSConstants.WkDays[i]) == 0) {
				result = i + 1;
				return result;
			}
		while ((i++ < 6));
		return result;
	}
	
	static final int getWeekDay(String value) {
		int result = 0;
		int i = 0;
		do
			if (SBStrUtils.compareStr(value, SBHTTPSConstants.WeekDays[i]) == 0) {
				result = i + 1;
				return result;
			}
		while ((i++ < 6));
		return result;
	}
	
	/**
	 * Same scheme over twelve Months entries: 1..12 on a match, 0 otherwise.
	 */
	static final int getMon(String value) {
		int result = 0;
		int i = 0;
		do
			if (SBStrUtils.compareStr(value, SBHTTPSConstants.Months[i]) == 0) {
				result = i + 1;
				return result;
			}
		while ((i++ < 11));
		return result;
	}
	
	/**
	 * Parses a trimmed "h:m:s" string, e.g. "12:05:30" into TimeSpan(12, 5, 30); only 5 to 8
	 * characters pass, so "1:2:3" is the shortest form.
	 */
	static final TimeSpan strToTimeEx(String value) {
		TimeSpan result;
		int i = 0;
		int f = 0;
		String s = "";
		short[] res = new short[0];
		s = SBStrUtils.stringTrim(value);
		res = (short[])system.fpc_setlength_dynarr_generic(res, new short[3], false, true);
		if (((s == null) || (s.length() < 5)) || ((s != null) && (s.length() > 8)))
			throw(new EElHTTPSError(100356, "Invalid date/time parameter"));
		i = 0;
		try {
			while (i < 2) {
				// Each of two passes reads the field before the next colon and drops it with the
				// colon; a search result below 1 aborts with code 100356, and the remainder
				// becomes the third field.
				f = SBStrUtils.stringIndexOf(s, ':');
				if (f < 1)
					throw(new EElHTTPSError(100356, "Invalid date/time parameter"));
				res[i] = (short)SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, 1, f - 1));
				f++;
				s = SBStrUtils.stringSubstring(s, f);
				i++;
			}
			res[i] = (short)SBStrUtils.strToInt(s);
		}
		catch (Exception ee) {
			// Exceptions the default handler does not claim become the generic date/time error;
			// claimed ones propagate unchanged.
			if (!SBBaseClasses.defaultExceptionHandler(ee, ""))
				throw(new EElHTTPSError(100356, "Invalid date/time parameter"));
			else
				throw ee;
		}
		result = new TimeSpan(((int)res[0] & 0xffff), ((int)res[1] & 0xffff), ((int)res[2] & 0xffff));
		short[][] __tmp = new short[1][];
		__tmp[0] = res;
		SBUtils.releaseArray(__tmp);
		return result;
	}
	
	/**
	 * Searches from ofs for CRLFCRLF, then LFLF, each counted only if it ends within ofs+len. On
	 * success pos holds its index, delimiter its line ending and sep the per-line separator; on
	 * failure false returns with delimiter and sep untouched.
	 */
	public static final boolean httpHeaderGetDelimiter(byte[] data, int ofs, int len, byte[][] sep, byte[][] delimiter, int[] pos) {
		boolean result = false;
		pos[0] = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), data, ofs);
		if ((pos[0] < 0) || (pos[0] > (ofs + len) - 4)) {
			result = false;
			pos[0] = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFLFByteArray), data, ofs);
			if ((pos[0] < 0) || (pos[0] > (len + ofs) - 2))
				return result;
			delimiter[0] = TByteArrayConst.assign(SBConstants.LFByteArray);
		}
		else
			delimiter[0] = TByteArrayConst.assign(SBConstants.CRLFByteArray);
		sep[0] = SBBufferUtils.cloneArray(delimiter[0]);
		if (G_TolerateBadHTTPEOLs && ((delimiter[0] != null) && (delimiter[0].length == 2))) {
			int pCR = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), data, ofs);
			// Only when the first CRLF in the data starts the terminator is an earlier bare LF, or
			// failing that a bare CR, used as sep.
			if (pos[0] == pCR) {
				int pCRCRLF = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFByteArray), data, ofs);
				if ((pCRCRLF < 0) || (pCRCRLF >= pCR)) {
					pCRCRLF = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRByteArray), data, ofs);
					if ((pCRCRLF >= 0) && (pCRCRLF < pCR))
						sep[0] = TByteArrayConst.assign(SBConstants.CRByteArray);
				}
				else
					sep[0] = TByteArrayConst.assign(SBConstants.LFByteArray);
			}
		}
		result = true;
		return result;
	}
	
	/**
	 * Clears h, then stores one entry per sep-delimited line: a line split at ':' becomes trimmed
	 * upper-cased name, '=', trimmed value, e.g. "Host: a" gives "HOST=a"; other lines are stored
	 * trimmed and upper-cased.
	 */
	static final void splitHeaders(TElStringList h, byte[] headers, byte[] sep) {
		int p = 0;
		String s = "";
		String s2 = "";
		String list = "";
		h.clear();
		int l = ((headers != null) ? headers.length : 0);
		int l2 = ((sep != null) ? sep.length : 0);
		int ofs = 0;
		do {
			p = SBStrUtils.sbPos(sep, headers, ofs);
			if (p != (-1)) {
				s = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, ofs, p - ofs));
				p = p + l2;
			}
			else
				s = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, ofs, l - ofs));
			s2 = "";
			String[] __tmp = new String[1];
			__tmp[0] = s2;
			String[] __tmp2 = new String[1];
			__tmp2[0] = list;
			boolean isfound = SBStrUtils.stringSplitPV(s, __tmp, __tmp2, ':');
			s2 = __tmp[0];
			list = __tmp2[0];
			if (!isfound) {
				s2 = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(s));
				h.add(s2);
			}
			else {
				s2 = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(s2));
				list = SBStrUtils.stringTrim(list);
				String[] arg__tmp = new String[3];
				arg__tmp[0] = s2;
				arg__tmp[1] = "=";
				arg__tmp[2] = list;
				String[] __tmp3 = new String[1];
				__tmp3[0] = "";
				system.fpc_unicodestr_concat_multi(__tmp3, arg__tmp);
				h.add(__tmp3[0]);
			}
			// p already points past the separator; -1 means the last segment was just stored,
			// ending the loop.
			ofs = p;
		}
		while (!(p == (-1)));
		String[] __tmp4 = new String[1];
		__tmp4[0] = s;
		SBUtils.releaseString(__tmp4);
		String[] __tmp5 = new String[1];
		__tmp5[0] = s2;
		SBUtils.releaseString(__tmp5);
		String[] __tmp6 = new String[1];
		__tmp6[0] = list;
		SBUtils.releaseString(__tmp6);
	}
	
	/**
	 * True for letters, digits, space, apostrophe and ( ) + _ , - . / : = ?, the characters a
	 * multipart boundary may contain.
	 */
	static final boolean isBoundaryChar(char c) {
		if ((c >= 'a') && (c <= 'z'))
			return true;
		return ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == ' ') || (c == (char)39) || (c == '(') || (c == ')') || (c == '+') || (c == '_') || (c == ',') || (c == '-') || (c == '.') || (c == '/') || (c == ':') || (c == '=') || (c == '?');
	}
	
}
