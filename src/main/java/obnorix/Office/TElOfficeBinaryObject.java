/*
 * Abstract base for binary records that subclasses load from and save to a TElStream, with
 * little-endian read and write helpers for integers, version pairs and three string layouts. Every
 * reader asks for an exact byte count and throws EElOfficeReadError when the stream returns fewer.
 * The length-prefixed string helpers pad or skip to keep data 4-byte aligned, and each writer has
 * a reader that consumes the same layout. Subclasses implement loadFromStream and saveToStream by
 * calling these helpers in the order their record format fixes.
 */
package obnorix.Office;

import java.io.ByteArrayOutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public abstract class TElOfficeBinaryObject extends TObject {
	public abstract void loadFromStream(TElStream stream);
	public abstract void saveToStream(TElStream stream);
	/**
	 * Reads exactly l bytes in chunks of at most 65536, so a large declared length grows the
	 * buffer only as data arrives instead of allocating it all up front. For example, l = 150000
	 * reads 65536, 65536, then 18928. A negative length or any short read throws, and l = 0
	 * returns an empty array without reading.
	 */
	private byte[] readBytes(TElStream stream, int l)
	{
		if (l < 0)
			throw new EElOfficeReadError(733954, "Failed to read value");
		int chunkSize = Math.min(l, 65536);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = l;
		while (remaining > 0)
		{
			int n = Math.min(remaining, chunkSize);
			if ((long)n != stream.read(chunk, 0, n))
				throw new EElOfficeReadError(733954, "Failed to read value");
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	protected final int readInt32(TElStream stream)
	{
		int Result = 0;
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[4], false, true);
		if ((long)4 != stream.read(b, 0, 4))
			throw new EElOfficeReadError(733954, "Failed to read value");
		// Little-endian assembly: bytes 01 02 03 04 give 0x04030201, and a top byte of 0x80 or
		// more yields a negative int.
		Result = b[0 + 1] & 0xFF;
		Result = Result << 8 | b[0] & 0xFF;
		Result = Result | (b[0 + 2] & 0xFF) << 16;
		Result = Result | (b[0 + 3] & 0xFF) << 24;
		return Result;
	}
	protected final long readInt64(TElStream stream)
	{
		long Result = 0L;
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[8], false, true);
		if ((long)8 != stream.read(b, 0, 8))
			throw new EElOfficeReadError(733954, "Failed to read value");
		// Same byte order as readInt32, widened to long. Casting to long before shifting keeps
		// byte 3 from sign-extending and stops the shifts for bytes 4 to 7 from being reduced
		// modulo 32.
		Result = b[0 + 1] & 0xFF;
		Result = Result << 8 | b[0] & 0xFF;
		Result = Result | (b[0 + 2] & 0xFF) << 16;
		Result = Result | (long)(b[0 + 3] & 0xFF) << 24;
		Result = Result | (long)(b[0 + 4] & 0xFF) << 32;
		Result = Result | (long)(b[0 + 5] & 0xFF) << 40;
		Result = Result | (long)(b[0 + 6] & 0xFF) << 48;
		Result = Result | (long)(b[0 + 7] & 0xFF) << 56;
		return Result;
	}
	protected final byte readUInt8(TElStream stream)
	{
		byte Result = 0;
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[1], false, true);
		if (1 != stream.read(b, 0, 1))
			throw new EElOfficeReadError(733954, "Failed to read value");
		// Returned as a Java byte, so values 128 to 255 come back negative; mask with 0xFF to use
		// them as unsigned.
		Result = (byte)(b[0] & 0xFF);
		return Result;
	}
	protected final short readUInt16(TElStream stream)
	{
		short Result = 0;
		byte[] b = new byte[0];
		
		int tmpResult = 0;
		
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[2], false, true);
		if ((long)2 != stream.read(b, 0, 2))
			throw new EElOfficeReadError(733954, "Failed to read value");
		tmpResult = (int)b[0 + 1] & 0xFF;
		tmpResult = tmpResult << 8 | (int)b[0] & 0xFF;
		// Narrowing to short means values from 0x8000 up read as negative; for example, bytes FF
		// FF give -1.
		Result = (short)(tmpResult);
		return Result;
	}
	protected final int readUInt32(TElStream stream)
	{
		int Result = 0;
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[4], false, true);
		if ((long)4 != stream.read(b, 0, 4))
			throw new EElOfficeReadError(733954, "Failed to read value");
		// Decodes identically to readInt32, so values above 0x7FFFFFFF show up as negative ints.
		Result = (int)b[0 + 1] & 0xFF;
		Result = Result << 8 | (int)b[0] & 0xFF;
		Result = Result | ((int)b[0 + 2] & 0xFF) << 16;
		Result = Result | ((int)b[0 + 3] & 0xFF) << 24;
		return Result;
	}
	protected final String readUnicodeString(TElStream stream)
	{
		String Result = "";
		byte[] b = new byte[0];
		int l = 0;
		// The prefix is a byte count, not a character count, and it must be even because each
		// UTF-16LE unit is two bytes. For example, l = 6 reads 6 bytes and then skips 2, so the
		// prefix plus body end on a multiple of 4.
		l = readInt32(stream);
		if ((l & 0x1) > 0)
			throw new EElOfficeReadError(733954, "Failed to read value");
		b = readBytes(stream, l);
		try
		{
			// Decoding starts only after all l bytes are read, and the buffer is released in
			// finally even if decoding throws.
			Result = SBUtils.getStringUTF16LE(b, 0, l);
		}
		finally
		{
			byte[][] tmpRelArr = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpRelArr, 0);
			tmpRelArr[0] = b;
			SBUtils.releaseArray(tmpRelArr);
			b = tmpRelArr[0];
		}
		// skip padding up to a 4-byte boundary
		if ((l & 0x2) > 0)
			stream.setPosition(stream.getPosition() + 2L);
		return Result;
	}
	protected final String readUnicodeStringPtr(TElStream stream)
	{
		String Result = "";
		byte[] bts = new byte[0];
		Result = "";
		bts = (byte[])system.fpc_setlength_dynarr_generic(bts, new byte[2], false, true);
		// Reads two-byte UTF-16LE units until it meets a unit of two zero bytes; that terminator
		// is consumed but not added. There is no length limit, so a stream without a terminator is
		// read until a short read throws.
		do
		{
			if ((long)2 != stream.read(bts, 0, 2))
				throw new EElOfficeReadError(733954, "Failed to read value");
			if (((int)bts[0] & 0xFF) != 0 || ((int)bts[(1) & 0x7FFFFFFF] & 0xFF) != 0)
			{
				// Low byte first: bytes 41 00 append 'A'.
				Result = Result + (char)(((int)bts[(1) & 0x7FFFFFFF] & 0xFF) << 8 | (int)bts[0] & 0xFF);
			}
		}
		while (!(((int)bts[0] & 0xFF) == 0 && ((int)bts[(1) & 0x7FFFFFFF] & 0xFF) == 0));
		return Result;
	}
	protected final String readUTF8String(TElStream stream)
	{
		String Result = "";
		int l = 0;
		byte[] b = new byte[0];
		// Same prefix rule as readUnicodeString but counted in UTF-8 bytes, so odd lengths are
		// allowed.
		l = readInt32(stream);
		// A zero length produces an empty string without reading any body bytes.
		if (l == 0)
			Result = "";
		else
		{
			b = readBytes(stream, l);
			try
			{
				Result = SBUtils.getStringUTF8(b, 0, l);
				// Padding is computed from the absolute stream position: (pos | 3) + 1 moves to
				// the next multiple of 4. For example, a 5-byte body ending at position 13 moves
				// to 16.
				if ((l & 0x3) > 0)
					stream.setPosition((stream.getPosition() | 3) + 1);
			}
			finally
			{
				byte[][] tmpRelArr = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpRelArr, 0);
				tmpRelArr[0] = b;
				SBUtils.releaseArray(tmpRelArr);
				b = tmpRelArr[0];
			}
		}
		return Result;
	}
	protected final TSBOfficeVersion readVersion(TElStream stream)
	{
		TSBOfficeVersion version = new TSBOfficeVersion();
		byte[] bts = new byte[0];
		bts = (byte[])system.fpc_setlength_dynarr_generic(bts, new byte[4], false, true);
		if ((long)4 != stream.read(bts, 0, 4))
			throw new EElOfficeReadError(733954, "Failed to read value");
		// Major is the first little-endian 16-bit word and Minor the second; bytes 03 00 01 00
		// give Major 3 and Minor 1.
		int tmpVar = (int)bts[0 + 1] & 0xFF;
		tmpVar = tmpVar << 8 | (int)bts[0] & 0xFF;
		version.Major = (short)tmpVar;
		tmpVar = (int)bts[0 + 3] & 0xFF;
		tmpVar = tmpVar << 8 | (int)bts[0 + 2] & 0xFF;
		version.Minor = (short)tmpVar;
		return version;
	}
	protected final void writeInt32(TElStream stream, int i)
	{
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[4], false, true);
		// Writes the least significant byte first using unsigned shifts, mirroring readInt32 so
		// negative values round-trip.
		b[0] = (byte)(i & 0xFF);
		i = i >>> 8;
		b[0 + 1] = (byte)(i & 0xFF);
		i = i >>> 8;
		b[0 + 2] = (byte)(i & 0xFF);
		i = i >>> 8;
		b[0 + 3] = (byte)(i & 0xFF);
		stream.write(b, 0, 4);
	}
	protected final void writeInt64(TElStream stream, long i)
	{
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[8], false, true);
		// Eight bytes, least significant first, matching readInt64.
		b[0] = (byte)(int)(i & 0xFF);
		i = i >>> 8;
		b[0 + 1] = (byte)(int)(i & 0xFF);
		i = i >>> 8;
		b[0 + 2] = (byte)(int)(i & 0xFF);
		i = i >>> 8;
		b[0 + 3] = (byte)(int)(i & 0xFF);
		i = i >>> 8;
		b[0 + 4] = (byte)(int)(i & 0xFF);
		i = i >>> 8;
		b[0 + 5] = (byte)(int)(i & 0xFF);
		i = i >>> 8;
		b[0 + 6] = (byte)(int)(i & 0xFF);
		i = i >>> 8;
		b[0 + 7] = (byte)(int)(i & 0xFF);
		stream.write(b, 0, 8);
	}
	/**
	 * Despite the get prefix, these three helpers write their value to the stream in little-endian
	 * order; getBytes32 writes the same bytes as writeInt32.
	 */
	protected final void getBytes8(TElStream stream, byte i)
	{
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[1], false, true);
		b[0] = (byte)(i & 0xFF);
		stream.write(b, 0, 1);
	}
	protected final void getBytes16(TElStream stream, short i)
	{
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[2], false, true);
		b[0] = (byte)(i & 0xFF);
		// The short is sign-extended to int before >>>, so the cast plus the 0xFF mask are what
		// keep only the original high byte.
		i = (short)(i >>> 8);
		b[0 + 1] = (byte)(i & 0xFF);
		stream.write(b, 0, 2);
	}
	protected final void getBytes32(TElStream stream, int i)
	{
		byte[] b = new byte[0];
		b = (byte[])system.fpc_setlength_dynarr_generic(b, new byte[4], false, true);
		b[0] = (byte)(i & 0xFF);
		i = i >>> 8;
		b[0 + 1] = (byte)(i & 0xFF);
		i = i >>> 8;
		b[0 + 2] = (byte)(i & 0xFF);
		i = i >>> 8;
		b[0 + 3] = (byte)(i & 0xFF);
		stream.write(b, 0, 4);
	}
	protected final void writeUnicodeString(TElStream stream, String aString)
	{
		byte[] bytes = new byte[0];
		int l = 0;
		// The length written is twice the char count, which is the UTF-16LE byte count; a null
		// string gives a zero length.
		int len = ((aString == null) ? 0 : aString.length()) << 1;
		l = len;
		writeInt32(stream, l);
		bytes = SBUtils.getBytesUTF16LEStr(aString);
		try
		{
			stream.write(bytes, 0, l);
		}
		finally
		{
			byte[][] tmpRelArr = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpRelArr, 0);
			tmpRelArr[0] = bytes;
			SBUtils.releaseArray(tmpRelArr);
			bytes = tmpRelArr[0];
		}
		// If l mod 4 is 2, two zero bytes pad up to the boundary that readUnicodeString skips. For
		// example, 3 chars give l = 6 plus 2 pad bytes.
		if ((l & 0x2) > 0)
			getBytes16(stream, (short)(0));
	}
	protected final void writeUnicodeStringPtr(TElStream stream, String aString)
	{
		byte[] bytes = new byte[0];
		// Unlike writeUnicodeString there is no length prefix: the text is followed by a two-byte
		// zero terminator, which is where readUnicodeStringPtr stops. A U+0000 character in the
		// text would end that read early.
		bytes = SBUtils.getBytesUTF16LEStr(aString);
		try
		{
			stream.write(bytes, 0, (bytes != null) ? (bytes).length : (0));
		}
		finally
		{
			byte[][] tmpRelArr = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpRelArr, 0);
			tmpRelArr[0] = bytes;
			SBUtils.releaseArray(tmpRelArr);
			bytes = tmpRelArr[0];
		}
		getBytes16(stream, (short)(0));
	}
	protected final void writeUTF8String(TElStream stream, String aString)
	{
		byte[] bytes = new byte[0];
		// An empty or null string writes only a zero length, which readUTF8String reads back as
		// empty with no body or padding.
		if (!SBStrUtils.stringIsEmpty(aString))
		{
			try
			{
				bytes = SBUtils.getBytesUTF8Str(aString);
				writeInt32(stream, (bytes != null) ? (bytes).length : (0));
				stream.write(bytes, 0, (bytes != null) ? (bytes).length : (0));
				if (((bytes != null) ? (bytes).length : (0))  % 0x4 > 0)
				{
					// l is the byte count past the last 4-byte boundary, and 4 - l zero bytes
					// follow; for example, a 5-byte body gets 3 pad bytes. The encoded buffer is
					// reused for the zeros because its contents are already written, and it is
					// grown to 4 if shorter.
					int l = ((bytes != null) ? (bytes).length : (0))  % 0x4;
					if (bytes == null || (bytes).length < 0x4)
						bytes = (byte[])system.fpc_setlength_dynarr_generic(bytes, new byte[0x4], false, true);
					bytes[0] = 0;
					bytes[0 + 1] = 0;
					bytes[0 + 2] = 0;
					bytes[0 + 3] = 0;
					stream.write(bytes, 0, 0x4 - l);
				}
			}
			finally
			{
				byte[][] tmpRelArr = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpRelArr, 0);
				tmpRelArr[0] = bytes;
				SBUtils.releaseArray(tmpRelArr);
				bytes = tmpRelArr[0];
			}
		}
		else
			writeInt32(stream, 0);
	}
	protected final void writeVersion(TElStream stream, TSBOfficeVersion version)
	{
		byte[] bts = new byte[0];
		bts = (byte[])system.fpc_setlength_dynarr_generic(bts, new byte[4], false, true);
		// Major then Minor, each as two little-endian bytes, matching readVersion.
		bts[0] = (byte)(version.Major & 0xFF);
		bts[0 + 1] = (byte)((version.Major & 0xFFFF) >>> 8 & 0xFF);
		bts[0 + 2] = (byte)(version.Minor & 0xFF);
		bts[0 + 3] = (byte)((version.Minor & 0xFFFF) >>> 8 & 0xFF);
		stream.write(bts, 0, 4);
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
