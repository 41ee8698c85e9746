package obnorix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElBuiltInSymmetricCrypto extends TObject
{
	
	protected long FAEADASize;
	
	
	protected long FAEADPSize;
	
	
	protected byte[] FPadBytes;
	
	
	protected byte[] FTail;
	
	
	protected byte[] FVector;
	
	
	protected TSBGCMContext FGCMCtx = new TSBGCMContext();
	
	
	protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
	
	
	protected TSBBuiltInSymmetricCryptoMode FMode;
	
	
	protected int FBlockSize;
	
	
	protected boolean FAssociatedData;
	
	
	protected TSBBuiltInSymmetricCipherPadding FPadding;
	
	
	/**
	 * Decrypts one chunk of a streaming decryption. Partial blocks carry over in FTail between
	 * calls. When padding is on, the newest decrypted block is held in FPadBytes and only written
	 * on a later call, so a final block can still be unpadded. outBuffer and outSize are
	 * single-element holders so the callee can write back through them.
	 */
	public final  void decryptUpdate(byte[] inBuffer, int inOffset, int inSize, byte[][] outBuffer, int outOffset, int[] outSize)
	{
		int fullDataSize = 0/*padded size*/;
		if (inSize == 0) {
			outSize[0] = 0;
			return;
		}
		if (getIsStreamCipher() || FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4)
			fullDataSize = inSize;
		else
			if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6)
				fullDataSize = 0;
			else {
				// Only whole blocks can be produced, so the estimate rounds the carried tail plus
				// the new input down to the block size. For example, with FBlockSize 16, a tail of
				// 5 and inSize 30, the total is 35 and the estimate is 32.
				fullDataSize = inSize + (FTail != null ? FTail.length : 0);
				fullDataSize = fullDataSize - (fullDataSize % FBlockSize);
			}
		// An empty output array or a zero outSize makes this call a size query and consumes no
		// input. Modes 5 and 6 report 1 because they produce nothing until the end, and a reported
		// 0 could not be told from a finished query.
		if ((outBuffer[0]!= null ? outBuffer[0].length : 0) ==  0 || outSize[0] == 0) {
			// size query: report the required output size
			if (fullDataSize != 0)
				outSize[0] = fullDataSize;
			else
				outSize[0] = 1;
			return;
		}
		// The check uses the rounded estimate. With padding, the held-back block can make the real
		// output one block smaller, never larger.
		if (outSize[0] < fullDataSize)
			throw new EElSymmetricCryptoError(88080,"Buffer too small");
		// Modes 5 and 6 keep separate byte counts for associated data and for payload.
		// FAssociatedData decides which count this input adds to, so it must be set before the
		// matching data arrives.
		if (FMode.fpcOrdinal() == 5) 
		{
			if (FAssociatedData == false)
				FAEADPSize += inSize;
			else
				FAEADASize += inSize;
		}
		else if (FMode.fpcOrdinal() == 6) 
		{
			if (FAssociatedData == false)
				FGCMCtx.PSize += inSize;
			else
				FGCMCtx.ASize += inSize;
		}
		if (getIsStreamCipher()) 
		{
			decryptStreamBlock(inBuffer, inOffset, outBuffer, outOffset, inSize);
			outSize[0] = inSize;
		} 
		else if (FMode.fpcOrdinal() == 3 || FMode.fpcOrdinal() == 4) {
			FInternalDecryptFunction.invoke(inBuffer, inOffset, outBuffer, outOffset, inSize);
			outSize[0] = inSize;
		} 
		else if (FMode.fpcOrdinal() == 5 || FMode.fpcOrdinal() == 6/*AEAD*/) 
		{
			// all data is collected in the tail and processed at the end
			int tailLength = (FTail != null ? FTail.length : 0);
			// Input in modes 5 and 6 only grows FTail and is not decrypted here. Memory use grows
			// with the whole message.
			SBBufferUtils.sbMove(inBuffer, inOffset, FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[tailLength + inSize] /* of byte */, false, true) 
					, tailLength, inSize);
			outSize[0] = 0;
			return;
		} 
		else {
			int tailOffset = (FTail != null ? FTail.length : 0); // tail offset in data
			int totalBlocks = 0; // number of whole input blocks to process
			int outputBlocks = 0;
			int bytesLeft = 0;
			if ((inSize + tailOffset) >= FBlockSize) {
				// The carried tail is topped up to one full block from the front of the input
				// before any input blocks are decrypted. This keeps ciphertext order across calls.
				if (tailOffset > 0) {
					// complete the tail to a full block with data from input
					FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[FBlockSize] /* of byte */,false,true);
					int bytesProcessed = FBlockSize - tailOffset;
					SBBufferUtils.sbMove(inBuffer,inOffset,FTail,tailOffset,bytesProcessed);
					
					// Padding ordinal 0 writes each block out at once. Any other padding routes
					// the block through FPadBytes.
					if (FPadding.fpcOrdinal() == 0)
					{
						FInternalDecryptFunction.invoke(FTail, 0, outBuffer,outOffset,FBlockSize);
						outputBlocks++;
						outOffset = outOffset + FBlockSize;
					} else
					{
						// the last decrypted block is held back in FPadBytes
						if ((FPadBytes != null ? FPadBytes.length : 0) <= 0) {
							FPadBytes = (byte[])system.fpc_setlength_dynarr_generic(FPadBytes, new byte[FBlockSize] /* of byte */,false,true);
						}
						else {
							SBBufferUtils.sbMove(FPadBytes, 0, outBuffer[0], outOffset, FBlockSize);
							outputBlocks++;
							outOffset = outOffset + FBlockSize;
						}
						byte[][] padBytesRef = new byte[][] { FPadBytes };
						FInternalDecryptFunction.invoke(FTail, 0, padBytesRef, 0, FBlockSize);
						FPadBytes = padBytesRef[0];
					} 
					// compute number of blocks available in input
					inOffset += bytesProcessed;
					// These counts are taken from what remains after the tail was completed. The
					// leftover bytes become the new FTail, read from just past the whole blocks.
					totalBlocks = (inSize - bytesProcessed) / FBlockSize;
					bytesLeft = (inSize - bytesProcessed) % FBlockSize;
					FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[bytesLeft]/* of byte */,false,true);
					if ((FTail != null ? FTail.length : 0) > 0)
						SBBufferUtils.sbMove(inBuffer,inOffset + FBlockSize * totalBlocks,FTail,0,FTail != null ? FTail.length : 0);
				}
				else {
					// With no tail, fullDataSize is inSize rounded down, so this is the number of
					// whole input blocks. For example, inSize 40 with block 16 gives 2 blocks and
					// 8 bytes kept.
					totalBlocks = fullDataSize / FBlockSize;
					bytesLeft = inSize % FBlockSize;
					FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[bytesLeft]/* of byte */,false,true);
					if ((FTail != null ? FTail.length : 0) > 0)
						SBBufferUtils.sbMove(inBuffer,inOffset + FBlockSize * totalBlocks,FTail,0,FTail != null ? FTail.length : 0);
				}
			} 
			else {
				// Still less than one block in total, so the input is only appended to FTail and
				// totalBlocks stays 0.
				SBBufferUtils.sbMove(inBuffer,inOffset,FTail = (byte[])system.fpc_setlength_dynarr_generic(FTail, new byte[tailOffset + inSize] /* of byte */,false,true), tailOffset, inSize);
			} // tail processing
			int inputOffset = inOffset;
			int outputOffset = outOffset;
			// main loop
			int fSize;
			if (totalBlocks > 0) 
			{
				if (FPadding.fpcOrdinal() == 0) {
					FInternalDecryptFunction.invoke(inBuffer, inputOffset, outBuffer, outputOffset, totalBlocks * FBlockSize);
					outputBlocks += totalBlocks;
				}
				else {
					if ((FPadBytes != null ? FPadBytes.length : 0) <= 0) {
						FPadBytes = (byte[])system.fpc_setlength_dynarr_generic(FPadBytes, new byte[FBlockSize] /* of byte */,false,true);
					}
					else {
						SBBufferUtils.sbMove(FPadBytes, 0, outBuffer[0], outputOffset, FBlockSize);
						outputOffset += FBlockSize;
						outputBlocks ++;
					}
					// All but the last block go straight to the output. The last one is decrypted
					// into FPadBytes and held back for a later call.
					if (totalBlocks > 1)
					{
						fSize = (totalBlocks - 1) * FBlockSize;
						FInternalDecryptFunction.invoke(inBuffer,inputOffset, outBuffer,outputOffset, fSize);
						inputOffset += FBlockSize * (totalBlocks - 1);
						outputBlocks += totalBlocks - 1;
					}
					byte[][] padBytesRef = new byte[][] { FPadBytes };
					FInternalDecryptFunction.invoke(inBuffer, inputOffset, padBytesRef, 0, FBlockSize);
					FPadBytes = padBytesRef[0];
				}
			}
			// The output size counts only the blocks actually written, including any flushed held
			// block. A held block is not counted until it is flushed.
			outSize[0] = outputBlocks * FBlockSize;
		}
	}
	
	/**
	 * Decrypts InSize / FBlockSize independent 8-byte blocks. Each block is read as two
	 * little-endian 32-bit words and written back the same way. Any trailing partial block is
	 * ignored.
	 */
	protected  void internalDecryptECB8(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int foffset = inOffset;
		int[] rbarr0 = new int[1];
		int[] rbarr1 = new int[1];
		int blCnt = InSize / FBlockSize;
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{
			// Bytes are assembled least significant first. Masking with 0xFF stops sign extension
			// from the signed Java byte.
			int lb = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = lb;
			lb = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = lb;
			
			decryptBlock8(rbarr0,rbarr1);
			outBuffer[0][outOffset]= (byte)( rbarr0[0] & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)((rbarr0[0] >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)((rbarr0[0] >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)((rbarr0[0] >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)(rbarr1[0] & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)((rbarr1[0] >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)((rbarr1[0] >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)((rbarr1[0] >> 24) & 0xFF);
			outOffset += 8;
		} // i _ 0..BlCnt-1
	}
	
	/**
	 * This is the 16-byte counterpart of internalDecryptECB8, using four little-endian words per
	 * block.
	 */
	protected  void internalDecryptECB16(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int bl;
		int dl;
		int dh;
		int data1;
		int foffset = inOffset;
		int[] rbarr0 = new int[1];
		int[] rbarr1 = new int[1];
		int[] rbarr2 = new int[1];
		int[] rbarr3 = new int[1];
		int blCnt = InSize / FBlockSize;
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = bl;
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = bl;
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr2[0] = bl;
			bl = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;			
			rbarr3[0] = bl;
			decryptBlock16(rbarr0,rbarr1,rbarr2,rbarr3);
			dl = rbarr0[0];
			dh = rbarr1[0];
			data1 = rbarr2[0];
			bl = rbarr3[0];
			outBuffer[0][outOffset]= (byte)(dl & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)((dl >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)((dl >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)((dl >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)(dh & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)((dh >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)((dh >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)((dh >> 24) & 0xFF);
			outBuffer[0][outOffset + 8]= (byte)(data1 & 0xFF);
			outBuffer[0][outOffset + 9]= (byte)((data1 >> 8) & 0xFF);
			outBuffer[0][outOffset + 10]= (byte)((data1 >> 16) & 0xFF);
			outBuffer[0][outOffset + 11]= (byte)((data1 >> 24) & 0xFF);
			outBuffer[0][outOffset + 12]= (byte)(bl & 0xFF);
			outBuffer[0][outOffset + 13]= (byte)((bl >> 8) & 0xFF);
			outBuffer[0][outOffset + 14]= (byte)((bl >> 16) & 0xFF);
			outBuffer[0][outOffset + 15]= (byte)((bl >> 24) & 0xFF);
			outOffset += 0x10;
		} // 0..BlCnt-1
	}
	
	/**
	 * CBC decryption of 8-byte blocks, chained from FVector. FVector must be exactly one block
	 * long. On return it holds the last ciphertext block, so the next call continues the chain.
	 */
	protected  void internalDecryptCBC8(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int data0;
		int data1;
		int cipher0;
		int cipher1;
		int dl;
		int dh;
		int foffset = inOffset;
		int rbarr0[] = new int[1];
		int rbarr1[] = new int[1];
		if ((FVector != null ? FVector.length : 0) != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		int blCnt = InSize / FBlockSize;
		byte[] tmpBuf = FVector;
		int data0arr[] = new int[1];
		int data1arr[] = new int[1];
		blockToUInts8(tmpBuf,data0arr,data1arr);
		data0 = data0arr[0];
		data1 = data1arr[0];
		// The cipherN values keep the raw ciphertext words, since the decrypt call overwrites the
		// rbarr holders in place and the chaining needs the original words.
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{		
			cipher0 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = cipher0;
			cipher1 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = cipher1;
			decryptBlock8(rbarr0,rbarr1);
			dl = rbarr0[0];
			dh = rbarr1[0];
			outBuffer[0][outOffset]= (byte)((dl ^ data0) & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)(((dl ^ data0) >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)(((dl ^ data0) >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)(((dl ^ data0) >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)((dh ^ data1) & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)(((dh ^ data1) >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)(((dh ^ data1) >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)(((dh ^ data1) >> 24) & 0xFF);	
			outOffset += 8;
			// the ciphertext block becomes the vector for the next block
			data0 = cipher0;
			data1 = cipher1;
		}
		// The vector is written back only after the whole run. If the run fails partway, FVector
		// still holds the value it had on entry.
		uIntsToBlock8(data0,data1,FVector);
	}
	
	/**
	 * This is the 16-byte CBC counterpart of internalDecryptCBC8. It has the same FVector length
	 * rule and the same write-back at the end.
	 */
	protected  void internalDecryptCBC16(byte[] inBuffer, int inOffset, byte[][] outBuffer, int outOffset, int InSize)
	{
		int data0;
		int data1;
		int data2;
		int data3;
		int cipher0;
		int cipher1;
		int cipher2;
		int cipher3;
		int dl;
		int dh;
		int dl2;
		int dh2;
		int foffset = inOffset;
		int[] rbarr0 = new int[1];
		int[] rbarr1 = new int[1];
		int[] rbarr2 = new int[1];
		int[] rbarr3 = new int[1];
		if ((FVector != null ? FVector.length : 0) != FBlockSize)
			throw new EElSymmetricCryptoError(88070, "Invalid key material");
		int blCnt = InSize / FBlockSize;
		byte[] tmpBuf = FVector;
		int data0arr[] = new int[1];
		int data1arr[] = new int[1];
		int data2arr[] = new int[1];
		int data3arr[] = new int[1];
		blockToUints16(tmpBuf,data0arr,data1arr,data2arr,data3arr);
		data0 = data0arr[0];
		data1 = data1arr[0];
		data2 = data2arr[0];
		data3 = data3arr[0];
		for (int i = 0, stop = blCnt - 1; i <= stop; i++) 
		{			
			cipher0 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] & 0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr0[0] = cipher0;
			cipher1 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr1[0] = cipher1;
			cipher2 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr2[0] = cipher2;
			cipher3 = (((int)inBuffer[foffset + 0x01] & 0xFF) << 8) |
					((int)inBuffer[foffset]&0xFF) |
					(((int)inBuffer[foffset + 2] &0xFF) << 16) |
					(((int)inBuffer[foffset + 3] & 0xFF) << 24);
			foffset += 4;
			rbarr3[0] = cipher3;
			decryptBlock16(rbarr0,rbarr1,rbarr2,rbarr3);
			dl = rbarr0[0];
			dh = rbarr1[0];
			dl2 = rbarr2[0];
			dh2 = rbarr3[0];
			outBuffer[0][outOffset]= (byte)((dl ^ data0) & 0xFF);
			outBuffer[0][outOffset + 0x01]= (byte)(((dl ^ data0) >> 8) & 0xFF);
			outBuffer[0][outOffset + 2]= (byte)(((dl ^ data0) >> 16) & 0xFF);
			outBuffer[0][outOffset + 3]= (byte)(((dl ^ data0) >> 24) & 0xFF);
			outBuffer[0][outOffset + 4]= (byte)((dh ^ data1) & 0xFF);
			outBuffer[0][outOffset + 5]= (byte)(((dh ^ data1) >> 8) & 0xFF);
			outBuffer[0][outOffset + 6]= (byte)(((dh ^ data1) >> 16) & 0xFF);
			outBuffer[0][outOffset + 7]= (byte)(((dh ^ data1) >> 24) & 0xFF);
			outBuffer[0][outOffset + 8]= (byte)((dl2 ^ data2) & 0xFF);
			outBuffer[0][outOffset + 9]= (byte)(((dl2 ^ data2) >> 8) & 0xFF);
			outBuffer[0][outOffset + 10]= (byte)(((dl2 ^ data2) >> 16) & 0xFF);
			outBuffer[0][outOffset + 11]= (byte)(((dl2 ^ data2) >> 24) & 0xFF);
			outBuffer[0][outOffset + 12]= (byte)((dh2 ^ data3) & 0xFF);
			outBuffer[0][outOffset + 13]= (byte)(((dh2 ^ data3) >> 8) & 0xFF);
			outBuffer[0][outOffset + 14]= (byte)(((dh2 ^ data3) >> 16) & 0xFF);
			outBuffer[0][outOffset + 15]= (byte)(((dh2 ^ data3) >> 24) & 0xFF);
			outOffset += 0x10;
			// the ciphertext block becomes the vector for the next block
			data0 = cipher0;
			data1 = cipher1;
			data2 = cipher2;
			data3 = cipher3;
		} 
		uIntsToBlock16(data0,data1,data2,data3,FVector);
	}
	
}
