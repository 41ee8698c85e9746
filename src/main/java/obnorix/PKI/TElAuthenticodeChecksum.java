package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElAuthenticodeChecksum extends TObject {
	
	/**
	 * One byte (buffer)
	 */
	short FBuffer;
	/**
	 * Whether buffer is used (is filled with a byte)
	 */
	boolean FBufferUsed;
	/**
	 * Current value of a checksum.
	 */
	int FCurrent;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAuthenticodeChecksum() {
		clear();
	}

	/**
	 * Copies the buffered byte, the flag and the running sum, so the copy can carry on
	 * independently.
	 */
	public final TElAuthenticodeChecksum clone_2() {
		TElAuthenticodeChecksum result = new TElAuthenticodeChecksum();
		
		result.FBuffer = (short) (FBuffer & 0xFFFF);
		result.FBufferUsed = FBufferUsed;
		result.FCurrent = FCurrent;
		return result;
	}

	/*
		/// Fills the class with zeros
	*/
	public final void clear() {
		FBuffer = 0 & 0xFFFF;
		FBufferUsed = false;
		FCurrent = 0;
	}

	/*
		/// Updates the checksum
	*/
	public final void update(byte[] src) {
		int srclen = src != null ? src.length : 0;
		update(src, 0, srclen);
	}

	/**
	 * Sums little-endian 16-bit words with the carry folded back into the low 16 bits. An odd
	 * trailing byte is held over and becomes the low byte of the next word. For example, bytes 01
	 * 02 give 0x0201.
	 */
	public final void update(byte[] src, int start, int len) {
		int work; 
		int i;
		
		// Empty or null input, or len 0, leaves the state unchanged.
		if ((((src != null ? src.length : 0) == 0) || (len == 0))) 
			return;
		
		// if there is a byte in the buffer, combine it with first byte from buffer
		if (FBufferUsed)
		{
			// The held byte is the low half and the first new byte the high half.
			work = ((src[start] & 0xFF) << 8) | ((FBuffer) & 0xFFFF);
			work &= 0xFFFF;
			start++;
			len--;
			if (work != 0)
			{
				FCurrent += work;
				// Folds the carry, e.g. 0x1FFFE becomes 0xFFFF.
				if ((FCurrent & 0xFFFF0000) != 0)
					FCurrent = (FCurrent & 0xFFFF) + ((FCurrent & 0xFFFF0000) >>> 16);
			}
			
			// clear buffer
			FBuffer = 0 & 0xFFFF;
			FBufferUsed = false;
		}
		
		// process the word at a time
		for (i = start; i <= ((start + len) - 2); i += 2)
		{
			// Zero words are skipped because adding them changes nothing.
			work = (((src[i] & 0xFF)) | ((src[i + 1] & 0xFF) << 8)) & 0xFFFF;
			if (work == 0)
			{
				continue;
			}
			
			FCurrent += work;
			
			if ((FCurrent & 0xFFFF0000) == 0)
			{
				continue;
			}
			
			// overflow at sixteenth bit, add single low bit
			FCurrent = (FCurrent & 0xFFFF) + ((FCurrent & 0xFFFF0000) >>> 16);
		}
		
		// check if there is 1 byte left in a stream
		if (i != (start + len))
		{
			// byte left, save it in a class
			FBuffer = (short) (((src[i]) & 0xFF) & 0xFFFF);
			FBufferUsed = true;
		}
	}

	/*
		/// Adds the buffered byte, folds the carry and returns the sum increased by the given value
	*/
	public final int finish(int filetype) {
		// Does not change state. A held byte is added only when it is nonzero, since a zero byte
		// adds nothing. filetype is added without folding, so the result can exceed 16 bits.
		int result;
		
		result = FCurrent;
		if ((FBuffer != 0))
		{
			int work = FBuffer & 0xFFFF;
			result += work;
			result = (result & 0xFFFF) + ((result & 0xFFFF0000) >>> 16);
			
		}
		
		// add the supplied value
		result += filetype;

		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {}

}
