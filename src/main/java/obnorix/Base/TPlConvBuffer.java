/*
 * Keeps a growable byte array with a position and a count of valid bytes, so a charset can read
 * bytes from a stream, look ahead and give bytes back without losing them. Reads past the buffered
 * bytes pull one byte at a time from the stream and record it, while writes store at the position
 * and raise the size. The array grows in steps of eight bytes, and flush sends the bytes before
 * the position to a stream and empties the buffer.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TPlConvBuffer extends TObject implements IPlConvBuffer {
	byte[] fData;
	/**
	 * Index of the next byte to read or write; the return methods move it back so bytes can be
	 * read again.
	 */
	int fPosition;
	/**
	 * Count of valid bytes in fData; the array itself can be longer, since it grows in multiples
	 * of eight.
	 */
	int fSize;
	
	/**
	 * Compares the bytes at the position with the string, each byte against the character's low
	 * byte plus aExpectedValue, e.g. with 0 the string "AB" matches bytes 0x41 0x42. On a match
	 * the position moves past the string, otherwise it returns to where it was; a null or empty
	 * string gives false and leaves the position alone.
	 */
	@Override
	public final boolean checkString(TElStream aStream, AnsistringClass aString, int aExpectedValue) {
		TSBBoolean bAtEos = new TSBBoolean();
		int i;
		int iOldPosition;
		boolean result;
		int iPosition;
		
		iOldPosition = fPosition;
		i = 0;
		if (aString == null)
			i = 0;
		else
			i = aString.length();
		result = i > 0;
		if (result) {
			// Reads single bytes from the stream until the buffer holds, from the entry position on,
			// at least as many bytes as the string is long; stops early at end of stream.
			while (result && fSize - iOldPosition < i) {
				getByte(aStream, bAtEos);
				result = TSBBoolean.assign(bAtEos);
			}

			if (result) {
				int lastIndex = i - 1;
				int firstIndex = 0;
				for(int c = firstIndex, remaining = lastIndex; result && remaining >= 0; remaining--, c++) {
					int charCode;
					charCode = aString.charAt(c) & 0xFF;
					iPosition = ((byte)(charCode)) & 0x00ff;
					if ((fData[iOldPosition + c] & 0x00ff) != iPosition+ aExpectedValue) {
						result = false;
					}
				}

			}

			if (!result) {
				fPosition = iOldPosition;
			} else {
				fPosition = iOldPosition + i;
			}

		}

		return result;
	}

	@Override
	public final void clear(boolean aSetPosToBegin) {
		// Nothing is unread, or the caller does not keep unread bytes, so everything is dropped;
		// otherwise bytes from the position on move to the front, e.g. size 5, position 2 moves 3
		// bytes, giving size 3, position 0.
		if ((fPosition == fSize) || !aSetPosToBegin) {
			fSize = 0;
			fPosition = 0;
		} else {
			SBBufferUtils.sbMove(fData, fPosition, fData, 0, fSize - fPosition);
			fSize = fSize - fPosition;
			fPosition = 0;
		}

	}

	@Override
	public final void flush(TElStream aDestination) {
		if (fSize != 0) {
			// Only bytes before the position are written, so bytes stepped back over with the
			// return methods are not sent.
			TElNativeStreamHelper.writeBuffer(TElNativeStreamHelper.class, aDestination, fData, 0, fPosition);
			fPosition = 0;
			fSize = 0;
		}

	}

	public final void setDataLen(int value) {
		fData = (byte[]) system.fpc_setlength_dynarr_generic(fData, new byte[value], false, true);
	}

	@Override
	public final byte getByte(TElStream aSource, TSBBoolean bAtEos) {
		byte[] temp = new byte[1];

		int result;
		// Buffer used up, so one byte is read from the stream; the flag ends true only when a byte
		// came in, and that byte is stored and passed so it can be given back later.
		if ((fSize <= 0) || (fSize <= fPosition)) {
			TSBBoolean.assign(aSource.read(temp, 0, 1) == 1).fpcDeepCopy(bAtEos);
			result = ((Byte)(temp[0])) & 0x00ff;
			if (!TSBBoolean.assign(bAtEos)) {
				TSBBoolean.assign(false).fpcDeepCopy(bAtEos);
			} else {
				fSize = fSize + 1;
				if ((fData != null ? fData.length : 0) < fSize) {
					// Rounds the needed size up to a multiple of eight, e.g. size 9 gives length
					// 16.
					setDataLen((fSize + 7) & (~(8 - 1)));
				}

				fData[fPosition] = (byte) result;
				++fPosition;
			}

		} else {
			// A buffered byte is served from fData without touching the stream.
			TSBBoolean.assign(true).fpcDeepCopy(bAtEos);
			if ((fData != null ? fData.length : 0) < fSize)
				TSBBoolean.assign(true).fpcDeepCopy(bAtEos);
			result = ((Byte)(fData[fPosition])) & 0x00ff;
			++fPosition;
		}

		return (byte) result;
	}

	@Override
	public final int getLong(TElStream aSource, TSBBoolean bAtEos) {
		int result;

		// Two little-endian words, low first: bytes 01 02 03 04 give 0x04030201. If either word
		// fails, the position steps back two bytes, clamped at zero.
		result = (getWide(aSource, bAtEos)) & 0x0000FFFF;
		if (TSBBoolean.assign(bAtEos))
			result = result | ((getWide(aSource, bAtEos)) << 16);
		if (!TSBBoolean.assign(bAtEos))
			returnBytes(2);
		return result;
	}

	@Override
	public final short getWide(TElStream aSource, TSBBoolean bAtEos) {
		int result;

		// Low byte first, so bytes 34 12 give 0x1234; if the second byte is missing, the first is
		// given back.
		result = (getByte(aSource, bAtEos)) & 0x000000FF;
		if (TSBBoolean.assign(bAtEos)) {
			result = result | ((getByte(aSource, bAtEos)) << 8);
			if (!TSBBoolean.assign(bAtEos))
				returnByte();
		}

		return (short) result;
	}

	@Override
	public final void put(byte[] buf, int iStartIndex, int iLen) {
		// Appends iLen bytes at the position and raises both size and position by iLen.
		fSize = fSize + iLen;
		if ((fData != null ? fData.length : 0) < fSize) {
			setDataLen((fSize + 7) & (~(8 - 1)));
		}

		SBBufferUtils.sbMove(buf, iStartIndex, fData, fPosition, iLen);
		fPosition = fPosition + iLen;
	}

	@Override
	public final void putByte(byte value) {
		int intValue = ((Byte)(value)) & 0x00ff;
		fSize = fSize + 1;
		if ((fData != null ? fData.length : 0) < fSize) {
			setDataLen((fSize + 7) & (~(8 - 1)));
		}

		fData[fPosition] = (byte) intValue;
		fPosition = fPosition + 1;
	}

	/**
	 * Writes the low byte first, then the high byte.
	 */
	@Override
	public final void putWordLE(short value) {
		int intValue = ((Short)(value)) & 0x0000FFFF;
		fSize = fSize + 2;
		if ((fData != null ? fData.length : 0) < fSize) {
			setDataLen((fSize + 7) & (~(8 - 1)));
		}

		fData[fPosition] = (byte) (((Short)(value)) & 0x00ff);
		fData[fPosition + 1] = (byte) ((intValue >> 8) & 0x00ff);
		fPosition = fPosition + 2;
	}

	@Override
	public final void restart() {
		fPosition = 0;
	}

	@Override
	public final void returnByte() {
		// Steps back one byte with no lower bound, unlike returnBytes.
		--fPosition;
	}

	@Override
	public final void returnBytes(int count) {
		fPosition = fPosition - count;
		if (fPosition < 0)
			fPosition = 0;
	}

	@Override
	public final void returnByte(byte b) {
		// Steps back and overwrites that byte, so the next read yields b.
		--fPosition;
		fData[fPosition] = ((byte)(((Byte)(b)) & 0x00ff));
	}

	@Override
	public final byte revokeByte() {
		byte result;

		// Takes back the last byte written: size and position each drop by one and that byte is
		// returned.
		fSize = fSize - 1;
		--fPosition;
		result = (byte)((fData[fPosition]) & 0x00ff);
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}


	static {
		fpc_init_typed_consts_helper();
	}

}
