/*
 * Encodes and decodes the big-endian wire fields of SSH packets: length-prefixed strings and
 * buffers, booleans, SSH1 and SSH2 multiple-precision integers, bit counts and fixed-width
 * unsigned integers. It also converts between Date values and clock fields. Most readers take the
 * array, a start offset p and an exclusive end e, check that the field fits before e, and throw
 * EElSSHError with SInvalidSize otherwise. The methods keep no state, so they can be called in any
 * order.
 */
package obnorix.SSHCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;

public  final class SBSSHUtils 
{

	
	static final short MAX_STRING_SIZE = -32768;
	/**
	 * 24 * 60 * 60 * 1000 = 86400000.
	 */
	public static final int MILLISECONDS_PER_DAY = 86400000;
	public static final int SECONDS_PER_DAY = 86400;
	/**
	 * Message of every EElSSHError thrown by the readers below.
	 */
	static final String SInvalidSize = "Invalid size";
	/**
	 * Writes a four-byte big-endian length followed by the bytes. With prepend, a first byte above
	 * 127 gets a zero byte in front, so a 2-byte value of 0x81 0x01 becomes 00 00 00 03 00 81 01.
	 */
	public static final byte[] writeString(byte[] value, boolean prepend)
	{
		byte[] result = new byte[0];
		int l = 0;
		boolean cut = false;
		// a leading zero byte keeps a value with the high bit set from reading as negative
		if (prepend)
			if ((value [0] & 0xff) >= 128)
			{
				value = SBBufferUtils.sbConcatArrays((byte)0, value);
				cut = true;
			}
		// Without prepend, a null value yields just the four zero length bytes.
		l = ((value != null) ? value.length : 0);
		result = new byte [(l + 4)];
		// Length bytes go most significant first, so a length of 300 gives 00 00 01 2C.
		result[0] = (byte)((l >>> 24) & 0xff);
		result[1] = (byte)((l >>> 16) & 0xff);
		result[2] = (byte)((l >>> 8) & 0xff);
		result[3] = (byte)(l & 0xff);
		if (l > 0)
			SBBufferUtils.sbMove(value, 0, result, 4, l);
		// Only the array returned by sbConcatArrays is released; without padding cut stays false,
		// so the caller's array is never passed to releaseArray.
		if (cut)
		{
			byte[][] holder = {value};
			SBUtils.releaseArray(holder);
		}
		return result;
	}

	/**
	 * One byte: 1 for true, 0 for false.
	 */
	public static final byte[] writeBoolean(boolean value)
	{
		byte[] result = new byte[0];
		result = new byte [1];
		if (!value)
		{
			result[0] = 0;
		}
		else
			result[0] = 1;
		return result;
	}

	/**
	 * Encodes data[0..length) as an SSH2 mpint. Leading zero bytes are dropped, and a zero byte is
	 * inserted when the first remaining byte has its high bit set, so the value stays positive.
	 * For {00, 80, 01} with length 3, i ends at 1 and length at 2, so the header counts 3 and the
	 * result is 00 00 00 03 00 80 01.
	 */
	public static final byte[] writeSSH2MPInt(byte[] data, int length)
	{
		byte[] result = new byte[0];
		byte[] temp = new byte[0];
		int i = 0;

		if (length == 0)
		{
			result = new byte [2];
			result[0] = 0;
			result[1] = 0;
			return result;
		}
		i = 0;
		// All-zero input runs length down to 0 and produces only the header 00 00 00 00.
		while ((length > 0) && ((data[i] & 0xff) == 0))
		{
			i++;
			length--;
		}
		if ((length > 0) && ((data[i] & 0xff) >>> 7 == 1))
		{
			temp = SBBufferUtils.getByteArrayFromDWordBE(length + 1);
			// Growing the four-byte header by one leaves the new last byte as the zero pad in
			// front of the data.
			temp = (byte [])system.fpc_setlength_dynarr_generic(temp, new byte [((temp != null ? temp.length : 0) + 1)], false, true);
			temp[(temp != null ? temp.length : 0) - 1] = (0);
		}
		else
			temp = SBBufferUtils.getByteArrayFromDWordBE(length);
		result = new byte [((temp != null ? temp.length : 0) + length)];
		SBBufferUtils.sbMove(temp, 0, result, 0, (temp != null ? temp.length : 0));
		SBBufferUtils.sbMove(data, i, result, (temp != null ? temp.length : 0), length);
		return result;
	}
	

	/**
	 * Returns the number of significant bits in the big-endian number data[0..length) as two
	 * big-endian bytes. For {00, 05, FF}, i stops at 1, the byte 5 gives 3 bits and the one byte
	 * after it adds 8, so c is 11 and the result is 00 0B. All-zero or empty input gives 00 00.
	 */
	public static final byte[] writeBitCount(byte[] data, int length)
	{
		byte[] result = new byte[0];
		int i = 0;
		int c = 0;
		int val = 0;

		i = 0;
		while ((i < length) && ((data[i] & 0xff) == 0))
		{
			i++;
		}
		if (length > i)
		{
			val = (data[i] & 0xff);
			c = 0;
			while (val != 0)
			{
				val = (val >>> 1) & 0xff;
				c++;
			}
			c += (length - i - 1) << 3;
		}
		result = new byte [2];
		result[0] = (byte)((c >>> 8) & 0xff);
		result[1] = (byte)(c & 0xff);
		return result;
	}
	

	/**
	 * Reads an SSH1 mpint at p: a two-byte bit count followed by the bits rounded up to whole
	 * bytes, so a count of 11 needs (11 + 7) >>> 3 = 2 bytes.
	 */
	public static final byte[] readSSH1MPInt(byte[] data, int p, int e)
	{
		byte[] result = new byte[0];
		int bc = 0;

		bc = (((((data[p] & 0xff) << 8) | (data[p + 1] & 0xff)) & 0xffff) + 0x7) >>> 3;
		// e - p - 2 is what remains after the bit count; fewer bytes than bc throws.
		if ((e - p - 2) < bc)
			throw new EElSSHError(SInvalidSize);
		result = new byte [bc];
		SBBufferUtils.sbMove(data, p + 2, result, 0, (result != null ? result.length : 0));
		return result;
	}
	

	/**
	 * Reads a four-byte big-endian length with no check on its value, so a first byte of 0x80 or
	 * more gives a negative int.
	 */
	public static final int readLength(byte[] data, int p, int e)
	{
		int result = 0;

		if (p + 4 > e)
			throw new EElSSHError(SInvalidSize);
		result = ((data[p + 1] & 0xff) << 16) | ((data[p] & 0xff) << 24) | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
		return result;
	}
	

	/**
	 * The result is a short, so values from 0x8000 up come out negative; mask with 0xffff to get
	 * the unsigned value.
	 */
	public static final short readUINT16(byte[] data, int p, int e)
	{
		short result = (short)0;

		if (p + 2 > e)
			throw new EElSSHError(SInvalidSize);
		result = (short)((((data[p] & 0xff) << 8) | (data[p + 1] & 0xff)) & 0xffff);
		return result;
	}
	

	/**
	 * Reads an SSH2 mpint: a four-byte length, then l bytes copied to the result. A leading zero
	 * byte is left out of the copy, and actualType[0] records where the copy began relative to p:
	 * 4 when nothing was dropped, 5 when it was. A length of 0 yields an empty array and leaves
	 * actualType untouched.
	 */
	public static final byte[] readSSH2MPInt(byte[] data, int p, int e, int[] actualType)
	{
		byte[] result = new byte[0];
		int l = 0;

		if (p + 5 > e)
			throw new EElSSHError(SInvalidSize);
		l = ((data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16) | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
		// Lengths above 32768 or beyond e are refused before any allocation, so a corrupt header
		// can't force a large array.
		if ((l < 0) || (l > 32768) || (l > (e - p - 4)))
			throw new EElSSHError(SInvalidSize);
		result = new byte [l];
		if ((result != null ? result.length : 0) > 0)
		{
			if ((data[p + 4] & 0xff) != 0)
			{
				SBBufferUtils.sbMove(data, p + 4, result, 0, (result != null ? result.length : 0));
				actualType[0] = 4;
			}
			else
			{
				result = (byte [])system.fpc_setlength_dynarr_generic(result, new byte [((result != null ? result.length : 0) - 1)], false, true);
				SBBufferUtils.sbMove(data, p + 5, result, 0, (result != null ? result.length : 0));
				actualType[0] = 5;
			}
		}
		return result;
	}
	

	/**
	 * Past the end, the value reads as false instead of throwing.
	 */
	public static final boolean readBoolean(byte[] data, int p, int e)
	{
		boolean result = false;

		result = (p < e ? ((data[p] & 0xff) != 0 ? true : false) : false);
		return result;
	}
	

	public static final boolean readBoolean(byte[] data, int p)
	{
		return p > 0 ? (((data[0] & 0xff) != 0 ? true : false)) : false;
	}
	

	/**
	 * Reads a four-byte length and that many bytes after it, with the same limits as readString.
	 */
	public static final byte[] readBuffer(byte[] data, int p, int e)
	{
		byte[] result = new byte[0];
		int l = 0;

		if (p + 4 > e)
			throw new EElSSHError(SInvalidSize);
		l = ((data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16) | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
		if ((l < 0) || (l > (e - p - 4)) || (l > 32768))
			throw new EElSSHError(SInvalidSize);
		result = new byte [l];
		SBBufferUtils.sbMove(data, p + 4, result, 0, l);
		return result;
	}
	

	/**
	 * Reads a length-prefixed string. The length must be from 0 to 32768 and must fit between p +
	 * 4 and e.
	 */
	public static final String readString(byte[] data, int p, int e)
	{
		String result = "";
		int l = 0;

		if (p + 4 > e)
			throw new EElSSHError(SInvalidSize);
		l = ((data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16) | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
		if ((l < 0) || (l > (e - 4 - p)) || (l > 32768))
			throw new EElSSHError(SInvalidSize);
		result = SBUtils.stringOfBytes(data, p + 4, l);
		return result;
	}
	

	/**
	 * Eight big-endian bytes into a long; values of 2^63 and above come out negative.
	 */
	public static final long readUINT64(byte[] data, int p, int e)
	{
		long result = 0L;

		if (p + 8 > e)
			throw new EElSSHError(SInvalidSize);
		result = ((long)(data[p + 1] & 0xff) << 48) | ((long)(data[p] & 0xff) << 56) | ((long)(data[p + 2] & 0xff) << 40) | ((long)(data[p + 3] & 0xff) << 32) | ((long)(data[p + 4] & 0xff) << 24) | ((long)(data[p + 5] & 0xff) << 16) | ((long)(data[p + 6] & 0xff) << 8) | (data[p + 7] & 0xff);
		return result;
	}
	

	/**
	 * Each field is read as unsigned 16 bits and clamped to its top value, so a short of -1
	 * becomes 65535 and then 23 for the hour, or 59 for minutes and seconds.
	 */
	public static final Date encodeTime(short hour, short min, short sec, short msec)
	{
		int valueHour;
		int valueMin;
		int valueSec;
		int valueMsec;
		valueHour = hour & 0xffff;
		valueMin = min & 0xffff;
		valueSec = sec & 0xffff;
		valueMsec = msec & 0xffff;
		if (valueHour > 23)
			valueHour = 23;
		if (valueMin > 59)
			valueMin = 59;
		if (valueSec > 59)
			valueSec = 59;
		if (valueMsec > 999)
			valueMsec = 999;
		return SBDateUtils.addMilliseconds(new Date(1, 1, 1, valueHour, valueMin, valueSec), valueMsec);
	}
	

	/**
	 * java.util.Date counts years from 1900 and months from 0, hence the two offsets: year Y
	 * becomes Y - 1900 and month M becomes M - 1.
	 */
	public static final Date encodeDate(short year, short month, short day)
	{
		Date result;

		int valueYear;
		int valueMonth;
		int valueDay;

		valueYear = year & 0xffff;
		valueMonth = month & 0xffff;
		valueDay = day & 0xffff;
		result = new Date(valueYear - 1900, valueMonth - 1, valueDay, 0, 0, 0);
		return result;
	}
	

	/**
	 * Hour, minute and second come from the deprecated Date getters, so they follow the default
	 * time zone; each result goes to element 0 of its array.
	 */
	public static final void decodeTime(Date dateTime, short[] hour, short[] min, short[] sec, short[] msec)
	{
		hour[0] = (short)(dateTime.getHours() & 0xffff);
		min[0] = (short)(dateTime.getMinutes() & 0xffff);
		sec[0] = (short)(dateTime.getSeconds() & 0xffff);
		// The millisecond part comes from the epoch time modulo 1000. It is kept non-negative for
		// dates before 1970.
		msec[0] = (short)((int)(((dateTime.getTime() % 1000L) + 1000L) % 1000L) & 0xffff);
	}


}
