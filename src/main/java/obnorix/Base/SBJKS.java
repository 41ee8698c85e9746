/*
 * Holds JKS error codes alongside helpers for date arithmetic through the default Calendar and for
 * conversion between ints and big-endian byte runs. It also turns a string's bytes into two-byte
 * units, either as produced or, through stringToUniBe, with each pair swapped.
 */
package obnorix.Base;

import java.util.Calendar;
import java.util.Date;

import org.freepascal.rtl.system;

public final class SBJKS
{
	public static final byte E_JKS_FORMAT_ERROR = (byte)1;
	public static final byte E_JKS_READ_ERROR = (byte)2;
	public static final byte E_JKS_WRITE_ERROR = (byte)3;
	public static final byte E_JKS_VERSION_ERROR = (byte)4;
	public static final byte E_JKS_KEY_FORMAT_ERROR = (byte)5;
	public static final byte E_JKS_UNKNOWN_CERT = (byte)6;
	public static final byte E_JKS_CHECKSUM = (byte)7;
	public static final byte E_JKS_SIGNATURE = (byte)8;
	public static final byte E_JKS_NO_SPACE = (byte)9;

	static final Date incDay(final Date date, final int nIncrement)
{
	Date result;
	Calendar cal = Calendar.getInstance();
	cal.setTime(date);
	cal.add(Calendar.DATE, nIncrement);
	result = cal.getTime();
	return result;
}

static final Date incMilliSecond(Date date, int nIncrement)
{
	Date result;
	Calendar cal = Calendar.getInstance();
	cal.setTime(date);
	cal.add(Calendar.MILLISECOND, nIncrement);
	result = cal.getTime();
	return result;
}

static final int daysBetween(Date startDate, Date endDate)
{
	int result;
	long start = startDate.getTime();
	// One hour is added before the whole-day division, so a span an hour short of N days still
	// counts as N: 23 hours gives (82800000 + 3600000) / 86400000 = 1. Negative spans yield 0.
	result = (int)((endDate.getTime() - start + 3600000l) / 86400000l);

	if (result < 0) {
		result = 0;
	}

	return result;
}

static final int milliSecondOfTheDay(Date date)
{
	int result;
	Calendar cal = Calendar.getInstance();
	cal.setTime(date);
	// Returns only the millisecond field of the date's second, 0 to 999.
	result = cal.get(Calendar.MILLISECOND);
	return result;
}

static final int beData2Int(byte[] buf, int len)
{
	int result;
	result = 0;
	// Only lengths 1, 2 and 4 are decoded; any other length gives 0. Bytes 01 02 give 258.
	if (len >= 1)
		switch (len) {
			case 1 :
				result = (buf[0] & 0xFF);
				break;
			case 2 :
				result = ((buf[0] & 0xFF) << 8) + (buf[1] & 0xFF);
				break;
			case 4 :
				result = ((buf[0] & 0xFF) << 24) + ((buf[1] & 0xFF) << 16) + ((buf[2] & 0xFF) << 8) + (buf[3] & 0xFF);
				break;
		}
	return result;
}

static final void int2BEData(int value, byte[][] buf, final int len)
{
	int nx;
	int valueToWrite = value;

	nx = len;

	// Fills buf[0][0..len-1] from the last byte backwards, low byte first; 0x0102 with len 2 gives
	// 01 02.
	if (nx >= 1) {
		do {
			buf[0][nx - 1] = (byte)(valueToWrite & 0xFF);
			valueToWrite = valueToWrite >>> 8;
			nx--;
		} while (nx >= 1);
	}
}

static final byte[] stringToWide(String str)
{
	byte[] result;
	int sz, nx;
	byte[] spa;
	byte[][] ca;
	result = new byte[0];
	spa = SBUtils.bytesOfString(str);
	sz = (spa != null ? spa.length : 0);
	result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[sz << 1], false, true);
	sz = (spa != null ? spa.length : 0);
	if (sz >= 1) {
		nx = 0;

		do {
			// Bytes above 0x7F become a two-byte 110xxxxx 10xxxxxx pair, so 0xE9 gives C3 A9.
			// Every other byte is followed by a zero byte, which makes the output always twice as
			// long as the input.
			if (((spa[nx]) & 0xFF) > 0x7F) {
				int offset = (nx << 1);
				result[offset] = (byte)( ((((spa[nx]) & 0xFF) >>> 6) & 0x1F) | 0xC0 );
				result[offset + 1] = (byte)(((int)(short)((spa[nx]) & 0xFF) & 0x3F) | 0x80);

			} else {
				result[(nx << 1)] = (byte)((spa[nx]) & 0xFF);
				result[(nx << 1) + 1] = 0x00;
			}

			nx++;
		} while (sz > nx);
	}

	ca = new byte[1][];
	system.fpc_initialize_array_dynarr(ca, 0);
	ca[0] = spa;
	SBUtils.releaseArray(ca);
	spa = ca[0];
	return result;
}

static final byte[] stringToUniBe(String str)
{
	byte[] result;
	byte ch;
	int sz, n;

	sz = str == null ? 0 : str.length();
	if (sz <= 0) {
		result = SBUtils.emptyArray();
	} else {
		result = stringToWide(str);
		sz = str == null ? 0 : str.length();
		if (sz >= 1) {
			n = 0;

			do {
				// Swaps the bytes of the first str.length() pairs, turning 41 00 into 00 41.
				ch = (byte)(result[(n << 1)] & 0xFF);
				result[(n << 1)] = (byte)(result[(n << 1) + 1] & 0xFF);
				result[(n << 1) + 1] = ch;
				n++;
			} while (sz > n);
		}
	}

	return result;
}
}
