/*
 * Encodes and decodes PEM data through SBPEM using a configurable algorithm, mode, header and
 * passphrase. Both methods follow the same pattern: call SBPEM with a size holder, size the buffer
 * to the reported length, call again, and resize the buffer if the final size differs from its
 * length. Results come back through a one-element array. pemDecode also writes the header SBPEM
 * reports back into FHeader, so a later pemEncode uses that header.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElPEMProcessor extends TSBBaseObject
{
	protected int FEncryptionAlgorithm;
	protected String FPassphrase;
	protected TSBSymmetricCryptoMode FEncryptionMode;
	protected String FHeader;
	
	public TElPEMProcessor(TSBBaseObject owner) 
	{
		// Both constructors set the same default algorithm constant and CBC mode; header and
		// passphrase stay null until set.
		FEncryptionAlgorithm = 28675;
		FEncryptionMode = TSBSymmetricCryptoMode.cmCBC;
	}
	
	public TElPEMProcessor() 
	{
		FEncryptionAlgorithm = 28675;
		FEncryptionMode = TSBSymmetricCryptoMode.cmCBC;
	}
	
	/**
	 * BufferRef is a one-element holder; BufferRef[0] receives the encoded array.
	 */
	public final boolean pemEncode(byte[] Data, byte[][] BufferRef, boolean bEncrypted) 
	{
		boolean result;
		// The caller's buffer only seeds the first call; BufferRef[0] receives the buffer produced
		// here even when encoding fails.
		byte[] Buffer = BufferRef[0];
		int alg;
		int[] size = new int[1];
		if (bEncrypted)
			alg = FEncryptionAlgorithm;
		else
			alg = 28682; // no encryption
		
		size[0] = 0;
		// first call only reports the required size
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = Buffer;
		SBPEM.encodeEx(Data, bufferHolder, size, FHeader, alg, FEncryptionMode, FPassphrase);
		Buffer = bufferHolder[0];
		// Allocates the size that the first call reported before the real encoding pass.
		Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte [size[0]], false, true);
		byte[][] resizedHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(resizedHolder, 0);
		resizedHolder[0] = Buffer;
		result = SBPEM.encodeEx(Data, resizedHolder, size, FHeader, alg, FEncryptionMode, FPassphrase);
		Buffer = resizedHolder[0];
		// If the second call's size differs from the buffer length, the buffer is resized to it,
		// but only when encoding succeeded.
		if (result && ((Buffer != null ? Buffer.length : 0) != size[0]))
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[size[0]], false, true);
		BufferRef[0] = Buffer;
		
		return result;
	}
	
	
	public final int pemDecode(byte[] Data, byte[][] BufferRef) 
	{
		int result;
		byte[] Buffer = BufferRef[0];
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = Buffer;
		// Returns the status code from SBPEM.decode, with 0 treated as success; the first call
		// starts with size 0 and the caller's buffer.
		String passphrase = FPassphrase;
		int[] size = {0};
		String[] header = new String[1];
		system.fpc_initialize_array_unicodestring(header, 0);
		header[0] = FHeader;
		result = SBPEM.decode(Data, bufferHolder, passphrase, size, header);
		Buffer = bufferHolder[0];
		// The header reported by decode replaces FHeader, even when decoding fails.
		FHeader = header[0];
		// buffer too small: resize to the reported size and decode again
		if (result == 7427)
		{
			Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[size[0]], false, true);
			byte[][] resizedHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(resizedHolder, 0);
			resizedHolder[0] = Buffer;
			String retryPassphrase = FPassphrase;
			// The retry starts from the size the first call reported, and the size it returns
			// resizes the buffer only when the status is 0.
			int[] retrySize = {size[0]};
			String[] retryHeader = new String[1];
			system.fpc_initialize_array_unicodestring(retryHeader, 0);
			retryHeader[0] = FHeader;
			result = SBPEM.decode(Data, resizedHolder, retryPassphrase, retrySize, retryHeader);
			Buffer = resizedHolder[0];
			FHeader = retryHeader[0];
			if (result == 0 && ((Buffer != null ? Buffer.length : 0) != retrySize[0]))
				Buffer = (byte[])system.fpc_setlength_dynarr_generic(Buffer, new byte[retrySize[0]], false, true);
			
		}
		// Any other status, including a failed retry, still hands back the current buffer.
		BufferRef[0] = Buffer;
		return result;
	}
	
	public int getEncryptionAlgorithm() {
		return FEncryptionAlgorithm;
	}
	
	public TSBSymmetricCryptoMode getEncryptionMode() {
		return FEncryptionMode;
	}
	
	public String getHeader() {
		return FHeader;
	}
	
	public String getPassphrase() {
		return FPassphrase;
	}
	
	
	public void setEncryptionAlgorithm(int Value) {
		FEncryptionAlgorithm = Value;
	}
	
	public void setEncryptionMode(TSBSymmetricCryptoMode Value) {
		FEncryptionMode = Value;
	}
	
	public void setHeader(String Value) {
		FHeader = Value;
	}
	
	public void setPassphrase(String Value) {
		FPassphrase = Value;
	}
	
}
