/*
 * Serializes a record-like object to a little-endian byte array through a shared in-memory stream,
 * and reads it back. Subclasses override doSerialize and doDeserialize to call the write* and
 * read* helpers field by field, and both sides must use the same order and sizes. When
 * FAnsiCPaddingMode is false and alignment is not 1, each field is widened to FMaxFieldLength.
 * When it is true, each scalar is first aligned to a multiple of its own size. getPointer wraps
 * the serialized bytes in a native pointer, and the no-argument deserialize reads that pointer
 * back.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDynStruct extends TObject {
	protected byte[] FBuf;
	/**
	 * Width each scalar or short array is stretched to in non-ANSI mode when alignment is not 1;
	 * in ANSI mode a parent uses it as the slop boundary before this struct.
	 */
	protected int FMaxFieldLength;
	/**
	 * Single cursor shared by every read and write helper; its position drives the slop
	 * calculations.
	 */
	protected TElMemoryStream FMemStrm;
	protected int FAlignment;
	protected int FPointerSize;
	protected int FLongIntSize;
	protected boolean FAnsiCPaddingMode;
	/**
	 * Cached serialized length, where -1 means not yet computed; nothing in this class sets it
	 * back, so later field changes do not update it.
	 */
	protected int FSize;
	/**
	 * Native block from getPointer; freeNativeObjects releases it and sets it to null.
	 */
	protected JNI.Pointer FPtr;

	static {
		fpc_init_typed_consts_helper();
	}

	public void Destroy()  {
				// freeAndNil takes a holder array so it can null the reference, which is then
				// copied back to the field.
				TObject[] memStrmHolder = {FMemStrm};
		SBUtils.freeAndNil(memStrmHolder);
		FMemStrm = (TElMemoryStream) (memStrmHolder[0]);
		freeNativeObjects();
		super.Destroy();
	}

	public TElDynStruct(int alignment, int pointerSize, int longIntSize, boolean ansiCPaddingMode)  {
		super();
		FMemStrm = new TElMemoryStream();
		FAlignment = alignment;
		FPointerSize = pointerSize;
		FLongIntSize = longIntSize;
		FAnsiCPaddingMode = ansiCPaddingMode;
		FSize = -1;
		FPtr = null;
	}

	protected final void freeNativeObjects()  {
		if (FPtr != null) {
			FPtr.free();
			FPtr = null;
		}
	}

	/**
	 * Serializes only on the first call and caches the length; a struct of two 4-byte ints with
	 * alignment 1 gives 8 on every later call.
	 */
	public final int getSize()  {
		int result;
		byte[] data = null;
		try {
			if (FSize < 0) {
				data = serialize();
				FSize = data != null ? data.length : 0;
			}
			result = FSize;
			return result;
		} finally {
			byte[][] dataHolder = {data};
			SBUtils.releaseArray(dataHolder);
			data = dataHolder[0];
		}
	}

	protected void doSerialize()  {
	}

	protected void doDeserialize()  {
	}

	protected final void writeBuf(byte[] buf)  {
		FMemStrm.write(buf, 0, buf != null ? buf.length : 0);
	}

	/**
	 * Allocates exactly bufLen bytes and fills them from the current stream position; the count
	 * returned by read is ignored.
	 */
	protected final byte[] readBuf(int bufLen)  {
		byte[] result = new byte[0];
		result = (byte[]) (system.fpc_setlength_dynarr_generic(result, new byte[bufLen], false, true));
		FMemStrm.read(result, 0, bufLen);
		return result;
	}

	protected final void readBuf(byte[] buf, int bufLen)  {
		FMemStrm.read(buf, 0, bufLen);
	}

	/**
	 * With alignment 4, FMaxFieldLength 8 and bufLen 4 this gives 8; with alignment 1 it gives 4.
	 * The result is never smaller than bufLen.
	 */
	protected final int getReadLen(int bufLen)  {
		int result;
		if (FAlignment != 1) {
			result = SBUtils.max(FMaxFieldLength, bufLen);
		} else {
			result = bufLen;
		}
		return result;
	}

	/**
	 * In non-ANSI mode the value goes in the first byte and zeros fill out to getReadLen(1). ANSI
	 * mode writes one byte with no slop, since single bytes need no alignment.
	 */
	protected final void writeByte(byte val)  {
		int temp = val & 0xFF;
		byte[] buf = new byte[0];
		if (!FAnsiCPaddingMode) {
			try {
				buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[getReadLen(1)], false, true));
				buf[0] = (byte)temp;
				writeBuf(buf);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		} else {
			try {
				buf = (byte[]) (system.fpc_setlength_dynarr_generic(buf, new byte[1], false, true));
				buf[0] = (byte)temp;
				writeBuf(buf);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		}
	}

	/**
	 * Consumes the same width writeByte produced. The 0xFF mask and cast back leave the byte value
	 * unchanged.
	 */
	protected final byte readByte()  {
		byte result;
		byte[] buf = null;
		if (!FAnsiCPaddingMode) {
			try {
				buf = readBuf(getReadLen(1));
				result = buf[0];
				int temp = result & 0xFF;
				result = (byte)temp;
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		} else {
			try {
				buf = readBuf(1);
				result = buf[0];
				int temp = result & 0xFF;
				result = (byte)temp;
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		}
		return result;
	}

	/**
	 * Stores the value low byte first. In non-ANSI mode any extra width from getReadLen is left as
	 * trailing zeros. In ANSI mode writeSlop(4) runs first, so at stream position 5 three zero
	 * bytes are written and the value starts at 8.
	 */
	protected final void writeInt(int val)  {
		byte[] buf = null;
		if (!FAnsiCPaddingMode) {
			try {
				buf = SBBufferUtils.newByteArray(getReadLen(4));
				buf[3] = (byte)((int)((val >>> 24L) & 255L));
				buf[2] = (byte)((int)((val >>> 16L) & 255L));
				buf[1] = (byte)((int)((val >>> 8L) & 255L));
				buf[0] = (byte)((int)(val & 255L));
				writeBuf(buf);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		} else {
			writeSlop(4);
			try {
				buf = SBBufferUtils.newByteArray(4);
				buf[3] = (byte)((int)((val >>> 24L) & 255L));
				buf[2] = (byte)((int)((val >>> 16L) & 255L));
				buf[1] = (byte)((int)((val >>> 8L) & 255L));
				buf[0] = (byte)((int)(val & 255L));
				writeBuf(buf);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		}
	}

	/**
	 * Mirrors writeInt: the same padding is skipped before the four little-endian bytes are
	 * reassembled, with each byte masked to stop sign extension.
	 */
	protected final int readInt()  {
		int result;
		byte[] buf = null;
		if (!FAnsiCPaddingMode) {
			try {
				buf = readBuf(getReadLen(4));
				result = ((buf[0]) & 0xFF) | 
				(((buf[1]) & 0xFF) << 8) | 
				(((buf[2]) & 0xFF) << 16) | 
				(((buf[3]) & 0xFF) << 24);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		} else {
			readSlop(4);
			try {
				buf = readBuf(4);
				result = ((buf[0]) & 0xFF) | 
				(((buf[1]) & 0xFF) << 8) | 
				(((buf[2]) & 0xFF) << 16) | 
				(((buf[3]) & 0xFF) << 24);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		}
		return result;
	}

	/**
	 * Size 4 keeps only the low 32 bits; a size other than 4 or 8 writes nothing.
	 */
	protected final void writeLongInt(long val)  {
		switch (FLongIntSize) {
			case 4 : 
				{
					writeInt((int)val);
					break;
				}

			case 8 : 
				{
					writeInt64(val);
					break;
				}

		}
	}

	/**
	 * Size 4 sign-extends through the int read; any other unknown size returns 0 and consumes no
	 * bytes.
	 */
	protected final long readLongInt()  {
		long result;
		switch (FLongIntSize) {
			case 4 : 
				{
					result = readInt();
					break;
				}

			case 8 : 
				{
					result = readInt64();
					break;
				}

			default : 
				result = 0L;
				break;
		}
		return result;
	}

	/**
	 * Same layout rules as writeInt, but with eight bytes and ANSI alignment to a multiple of 8.
	 */
	protected final void writeInt64(long val)  {
		byte[] buf = null;
		if (!FAnsiCPaddingMode) {
			try {
				buf = SBBufferUtils.newByteArray(getReadLen(8));
				buf[7] = (byte)(val >>> 56L);
				buf[6] = (byte)(val >>> 48L);
				buf[5] = (byte)(val >>> 40L);
				buf[4] = (byte)(val >>> 32L);
				buf[3] = (byte)(val >>> 24L);
				buf[2] = (byte)(val >>> 16L);
				buf[1] = (byte)(val >>> 8L);
				buf[0] = (byte)val;
				writeBuf(buf);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		} else {
			writeSlop(8);
			try {
				buf = SBBufferUtils.newByteArray(8);
				buf[7] = (byte)(val >>> 56L);
				buf[6] = (byte)(val >>> 48L);
				buf[5] = (byte)(val >>> 40L);
				buf[4] = (byte)(val >>> 32L);
				buf[3] = (byte)(val >>> 24L);
				buf[2] = (byte)(val >>> 16L);
				buf[1] = (byte)(val >>> 8L);
				buf[0] = (byte)val;
				writeBuf(buf);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		}
	}

	protected final long readInt64()  {
		long result;
		byte[] buf = null;
		if (!FAnsiCPaddingMode) {
			try {
				buf = readBuf(getReadLen(8));
				// Each half is masked to 32 bits so a set top bit in buf[3] cannot sign-extend
				// into the high word. Bytes 01 00 00 00 02 00 00 00 give 1 + (2 << 32).
				long low = ((buf[0] & 0xFF) + ((buf[1] & 0xFF) << 8) + ((buf[2] & 0xFF) << 16) + ((buf[3] & 0xFF) << 24)) & 0xFFFFFFFFL;
				long high = ((buf[4] & 0xFF) + ((buf[5] & 0xFF) << 8) + ((buf[6] & 0xFF) << 16) + ((buf[7] & 0xFF) << 24)) & 0xFFFFFFFFL;
				result = low + (high << 32);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		} else {
			readSlop(8);
			try {
				buf = readBuf(8);
				long low = ((buf[0] & 0xFF) + ((buf[1] & 0xFF) << 8) + ((buf[2] & 0xFF) << 16) + ((buf[3] & 0xFF) << 24)) & 0xFFFFFFFFL;
				long high = ((buf[4] & 0xFF) + ((buf[5] & 0xFF) << 8) + ((buf[6] & 0xFF) << 16) + ((buf[7] & 0xFF) << 24)) & 0xFFFFFFFFL;
				result = low + (high << 32);
			} finally {
				byte[][] bufHolder = {buf};
				SBUtils.releaseArray(bufHolder);
				buf = bufHolder[0];
			}
		}
		return result;
	}

	protected final void writeArray(byte[] buf)  {
		byte[] arr = null;
		if (!FAnsiCPaddingMode) {
			try {
				// Arrays longer than the field width are padded by len % FAlignment, not up to the
				// next multiple; e.g. len 10, alignment 4 gives 12, but len 11 gives 14. readArray
				// uses the same formula, so both sides must stay in step. With alignment 1 the array
				// keeps its natural length, as scalar fields do (getReadLen).
				if (FAlignment == 1 || (buf != null ? buf.length : 0) > FMaxFieldLength) {
					arr = SBBufferUtils.newByteArray((buf != null ? buf.length : 0) + ((buf != null ? buf.length : 0) % FAlignment));
				} else {
					arr = SBBufferUtils.newByteArray(FMaxFieldLength);
				}
				// The copy fills the start of the zero-filled buffer; any padding beyond the
				// source length stays zero.
				SBBufferUtils.sbMove(buf, 0, arr, 0, buf != null ? buf.length : 0);
				writeBuf(arr);
			} finally {
				byte[][] arrHolder = {arr};
				SBUtils.releaseArray(arrHolder);
				arr = arrHolder[0];
			}
		} else {
			// ANSI mode writes the raw bytes with no padding; a null buffer writes nothing.
			writeBuf(buf);
		}
	}

	/**
	 * Reads the padded width that writeArray produced but returns only the first len bytes. ANSI
	 * mode reads exactly len bytes.
	 */
	protected final byte[] readArray(int len)  {
		byte[] result;
		byte[] temp = null;
		if (!FAnsiCPaddingMode) {
			try {
				int newLen;
				// As in writeArray, alignment 1 keeps the array's natural length, so reads and
				// writes consume the same number of bytes.
				if (FAlignment != 1) {
					if (FMaxFieldLength < len) {
						newLen = len + (len % FAlignment);
					} else {
						newLen = FMaxFieldLength;
					}
				} else {
					newLen = len;
				}
				temp = readBuf(newLen);
				result = SBStrUtils.sbCopy(temp, 0, len);
			} finally {
				byte[][] tempHolder = {temp};
				SBUtils.releaseArray(tempHolder);
				temp = tempHolder[0];
			}
		} else {
			result = readBuf(len);
		}
		return result;
	}

	/**
	 * Writes the pointer's numeric value at the configured width; a size other than 4 or 8 writes
	 * nothing.
	 */
	protected final void writePtr(JNI.Pointer val)  {
		switch (FPointerSize) {
			case 4 : 
				{
					writeInt((int)val.getValue());
					break;
				}

			case 8 : 
				{
					writeInt64(val.getValue());
					break;
				}

		}
	}

	protected final JNI.Pointer readPtr()  {
		return readPtr(null);
	}

	/**
	 * Returns prev itself when it already holds the value read, so no new instance is made. Unlike
	 * the write side, an unknown pointer size throws.
	 */
	protected final JNI.Pointer readPtr(JNI.Pointer prev)  {
		JNI.Pointer result;
		long cValue;
		switch (FPointerSize) {
			case 4 : 
				{
					cValue = readInt();
					break;
				}

			case 8 : 
				{
					cValue = readInt64();
					break;
				}

			default : 
				throw new EObnoRixError("Unknown bitness");
		}
		if ((prev == null) || (prev.getValue() != cValue)) {
			result = (JNI.Pointer.getInstance(cValue));
		} else {
			result = prev;
		}
		return result;
	}

	/**
	 * Copies this struct's alignment, pointer size and long-int size into the child before
	 * serializing it, but not the padding mode. In ANSI mode the stream is aligned to the child's
	 * FMaxFieldLength first.
	 */
	protected final void writeStruct(TElDynStruct value)  {
		byte[] buf = null;
		try {
			value.setAlignment(getAlignment());
			value.setPointerSize(getPointerSize());
			value.setLongIntSize(getLongIntSize());
			buf = value.serialize();
			if (FAnsiCPaddingMode) {
				writeSlop(value.getMaxFieldLength());
			}
			writeArray(buf);
		} finally {
			byte[][] bufHolder = {buf};
			SBUtils.releaseArray(bufHolder);
			buf = bufHolder[0];
		}
	}

	/**
	 * Settings go into the child before getSize, so if the child has not cached its size yet, it
	 * is computed with the parent's layout. The byte count comes from the child's own
	 * serialization of its current contents.
	 */
	protected final void readStruct(TElDynStruct value)  {
		byte[] buf = null;
		try {
			value.setAlignment(getAlignment());
			value.setPointerSize(getPointerSize());
			value.setLongIntSize(getLongIntSize());
			if (FAnsiCPaddingMode) {
				readSlop(value.getMaxFieldLength());
			}
			buf = readArray(value.getSize());
			value.deserialize(buf);
		} finally {
			byte[][] bufHolder = {buf};
			SBUtils.releaseArray(bufHolder);
			buf = bufHolder[0];
		}
	}

	// pads the stream with zero bytes up to the next multiple of mf
	protected final void writeSlop(int mf)  {
		// With mf below 2 nothing is written. At position 6 with mf 4 the remainder is 2, so 2
		// zero bytes are written.
		int padding;
		if (mf >= 2) {
			padding = (int)(FMemStrm.getPosition() % mf);
			if (padding != 0) {
				writeBuf(SBBufferUtils.newByteArray(mf - padding));
			}
		}
	}

	// skips the padding up to the next multiple of mf
	protected final void readSlop(int mf)  {
		// The skipped bytes are read and discarded, keeping reads in step with writeSlop.
		int padding;
		if (mf >= 2) {
			padding = (int)(FMemStrm.getPosition() % mf);
			if (padding != 0) {
				readBuf(mf - padding);
			}
		}
	}

	/**
	 * Clears the shared stream, lets the subclass write, then rewinds and copies out the whole
	 * stream. The position is left at 0.
	 */
	public final byte[] serialize()  {
		byte[] result;
		result = SBUtils.emptyArray();
		FMemStrm.clear();
		doSerialize();
		FMemStrm.setPosition(0L);
		result = readBuf((int)(SBStreams.streamSize(FMemStrm)));
		FMemStrm.setPosition(0L);
		return result;
	}

	/**
	 * Replaces the stream contents with buf and rewinds, so doDeserialize reads from the first
	 * byte.
	 */
	public final void deserialize(byte[] buf)  {
		FMemStrm.clear();
		writeBuf(buf);
		FMemStrm.setPosition(0L);
		doDeserialize();
	}

	/**
	 * Needs getPointer to have been called first; the pointer's content is copied into FBuf and
	 * then parsed.
	 */
	public final void deserialize()  {
		if (FPtr == null) {
			throw new EObnoRixError("No internal data to deserialize");
		}
		FBuf = SBUtils.jByteArrayToByteArray(FPtr.getContent());
		deserialize(FBuf);
	}

	/**
	 * Frees any earlier pointer before creating a new one, so a pointer returned by a previous
	 * call must not be used after this call.
	 */
	public final JNI.Pointer getPointer()  {
		if (FPtr != null) {
			freeNativeObjects();
		}
		FBuf = serialize();
		FPtr = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(FBuf));
		return FPtr;
	}

	/**
	 * Creates no stream and leaves FSize at 0 rather than -1, so getSize returns 0 without
	 * serializing.
	 */
	public TElDynStruct()  {
		super();
	}

	public int getAlignment()  {
		return FAlignment;
	}

	/**
	 * Changing the layout does not clear the cached FSize.
	 */
	public void setAlignment(int propValue)  {
		FAlignment = propValue;
	}

	public boolean getAnsiCPaddingMode()  {
		return FAnsiCPaddingMode;
	}

	public void setAnsiCPaddingMode(boolean propValue)  {
		FAnsiCPaddingMode = propValue;
	}

	public byte[] getBuffer()  {
		return FBuf;
	}

	public int getLongIntSize()  {
		return FLongIntSize;
	}

	public void setLongIntSize(int propValue)  {
		FLongIntSize = propValue;
	}

	public int getMaxFieldLength()  {
		return FMaxFieldLength;
	}

	public int getPointerSize()  {
		return FPointerSize;
	}

	public void setPointerSize(int propValue)  {
		FPointerSize = propValue;
	}

	/**
	 * Empty; the static initializer calls it.
	 */
	public static void fpc_init_typed_consts_helper()  {
	}

}
