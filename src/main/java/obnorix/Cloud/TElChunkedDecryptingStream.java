/*
 * Decrypts ciphertext that is pushed in through write and forwards the plaintext to a destination
 * stream, hashing that plaintext if a hash algorithm is set. Each constructor builds the cipher
 * through a factory, sets the key, IV and PKCS5 padding, and starts decryption. The offset
 * constructor can also place a CTR keystream at any byte of the ciphertext. For block modes other
 * than CTR, input builds up in a spool and only whole blocks are decrypted, so finalizeOutput must
 * follow the last write to flush the final block and finish the hash. The stream is write-only,
 * and its length and position both report FWritten.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElRC4SymmetricCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;

public class TElChunkedDecryptingStream extends TElStream
{
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	TSBSymmetricCryptoMode FMode;
	TElSymmetricCrypto FCrypto;
	TElSymmetricKeyMaterial FKeyMaterial;
	TElStream FDestStream;
	long FRead;
	long FWritten;
	/**
	 * Holds ciphertext bytes that write keeps back because they do not yet fill a whole cipher
	 * block; finalizeOutput requires this to be empty.
	 */
	byte[] FSpool;
	boolean FFinalized;
	/**
	 * The hash function is built from this value on the first write or at finalization, so the
	 * algorithm must be set before the first write for the hash to cover all output.
	 */
	int FHashAlgorithm;
	TElHashFunction FHashFunction;
	/**
	 * Stays empty until finalizeHash runs with a hash function present.
	 */
	byte[] FHashResult;
	boolean FExpectFinalize;
	boolean FReleaseDestStream;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Uses CBC for every algorithm other than 28673. The key and IV go straight to setKey and
	 * setIV, while the offset constructor clones them first.
	 */
	public TElChunkedDecryptingStream(TElStream newDestStream, int newAlgorithm, byte[] newKey, byte[] newIV, long newSize, TElCustomCryptoProviderManager newCryptoProviderManager, boolean newReleaseDestStream) 
	{
		super();
		TElSymmetricCryptoFactory Fac = null;
		TSBSymmetricCryptoMode cmDefault;
		Fac = new TElSymmetricCryptoFactory();
		try 
		{
			Fac.setCryptoProviderManager(newCryptoProviderManager);
			// algorithm 28673 is used in the default mode, all others in CBC
			if (newAlgorithm == 28673)
				cmDefault = TSBSymmetricCryptoMode.cmDefault;
			else
				cmDefault = TSBSymmetricCryptoMode.cmCBC;
			FMode = cmDefault;
			FCrypto = Fac.createInstance(newAlgorithm, FMode);
		}
finally 
		{
			// The factory is freed in the finally block, so it is released even when
			// createInstance throws.
			Object[] TempObj0 = {Fac};
			SBUtils.freeAndNil(TempObj0);
			Fac = (TElSymmetricCryptoFactory)TempObj0[0];
		}
		// When createInstance returns null, the constructor throws an error that names the
		// algorithm number.
		if (FCrypto == null)
			throw new EElChunkedDecryptingStreamError("Unsupported algorithm: %d", new Object[]{Integer.valueOf(newAlgorithm)});
		FKeyMaterial = new TElSymmetricKeyMaterial(newCryptoProviderManager, null);
		FKeyMaterial.setKey(newKey);
		FKeyMaterial.setIV(newIV);
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		FCrypto.initializeDecryption();
		FDestStream = newDestStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		FFinalized = false;
		// 32767 means that no hash is calculated
		FHashAlgorithm = 32767;
		FHashFunction = null;
		FHashResult = SBUtils.emptyArray();
		FExpectFinalize = true;
		FReleaseDestStream = newReleaseDestStream;
	}

	public TElChunkedDecryptingStream(TElStream newDestStream, int newAlgorithm, TSBSymmetricCryptoMode newMode, byte[] newKey, byte[] newIV, long newSize, TElCustomCryptoProviderManager newCryptoProviderManager, boolean newReleaseDestStream) 
	{
		this(newDestStream, newAlgorithm, newMode, newKey, newIV, 0, newSize, newCryptoProviderManager, newReleaseDestStream);
	}

	/**
	 * Starts decryption at a byte offset into the ciphertext. The 28673 algorithm with a nonzero
	 * offset is rejected before the factory is created.
	 */
	public TElChunkedDecryptingStream(TElStream newDestStream, int newAlgorithm, TSBSymmetricCryptoMode newMode, byte[] newKey, byte[] newIV, long newOffset, long newSize, TElCustomCryptoProviderManager newCryptoProviderManager, boolean newReleaseDestStream) 
	{
		super();
		int skip;
		TElSymmetricCryptoFactory Fac = null;
		TSBSymmetricCryptoMode cmDefault;
		byte[] temp;
		byte[] block;
		skip = 0;
		temp = SBUtils.emptyArray();
		block = SBUtils.emptyArray();
		if (newAlgorithm == 28673 && newOffset != 0)
			throw new EElChunkedDecryptingStreamError("Algorithm does not support random access");
		Fac = new TElSymmetricCryptoFactory();
		try 
		{
			Fac.setCryptoProviderManager(newCryptoProviderManager);
			if (newAlgorithm == 28673)
			{
				cmDefault = TSBSymmetricCryptoMode.cmDefault;
			}
			else
				cmDefault = newMode;
			FMode = cmDefault;
			FCrypto = Fac.createInstance(newAlgorithm, FMode);
		}
finally 
		{
			Object[] TempObj0 = {Fac};
			SBUtils.freeAndNil(TempObj0);
			Fac = (TElSymmetricCryptoFactory)TempObj0[0];
		}
		if (FCrypto == null)
			throw new EElChunkedDecryptingStreamError("Unsupported algorithm: %d", new Object[]{Integer.valueOf(newAlgorithm)});
		FKeyMaterial = new TElSymmetricKeyMaterial(newCryptoProviderManager, null);
		FKeyMaterial.setKey(SBBufferUtils.cloneArray(newKey));
		// No IV is set for algorithm 28673.
		if (newAlgorithm != 28673)
		{
			// Only CTR with an algorithm other than 28682 uses the offset. Every other mode takes
			// a clone of the IV, and the offset has no effect.
			if (cmDefault == TSBSymmetricCryptoMode.cmCTR && newAlgorithm != 28682)
			{
				// move the counter to the block holding the offset; the rest is skipped below
				long blocks = newOffset / FCrypto.getBlockSize();
				// For example, with a 16-byte block and an offset of 37, blocks is 2, so the
				// counter IV is advanced by two blocks, and skip is 5.
				skip = (int)(newOffset % FCrypto.getBlockSize());
				FKeyMaterial.setIV(SBEncStream.shiftCTRModeIV(newIV, blocks));
			}
			else
				FKeyMaterial.setIV(SBBufferUtils.cloneArray(newIV));
		}
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		// RC4 instances are set to drop a fixed number of leading keystream bytes before
		// decryption starts.
		if (FCrypto instanceof TElRC4SymmetricCrypto)
		{
			((TElRC4SymmetricCrypto)(FCrypto)).setSkipKeystreamBytes(1536);
		}
		FCrypto.initializeDecryption();
		FDestStream = newDestStream;
		FRead = 0;
		FWritten = 0;
		FSpool = new byte[0];
		// Decrypting skip throwaway bytes moves the CTR keystream from the start of the shifted
		// block to the exact offset, so the first real byte lines up. The output in block is
		// discarded.
		if (FCrypto.getMode() == TSBSymmetricCryptoMode.cmCTR)
		{
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[skip], false, true);
			block = (byte[])system.fpc_setlength_dynarr_generic(block, new byte[skip], false, true);
			byte[][] TempBlock = {block};
			FCrypto.decryptUpdate(temp, 0, skip, TempBlock, 0, skip);
			block = TempBlock[0];
		}
		FFinalized = false;
		// 32767 means that no hash is calculated
		FHashAlgorithm = 32767;
		FHashFunction = null;
		FHashResult = SBUtils.emptyArray();
		FExpectFinalize = true;
		FReleaseDestStream = newReleaseDestStream;
	}

	/**
	 * The destination stream is freed only when the constructor was told to release it; otherwise
	 * the caller keeps ownership of it.
	 */
	public void Destroy() 
	{
		Object[] TempObj0 = {FCrypto};
		SBUtils.freeAndNil(TempObj0);
		FCrypto = (TElSymmetricCrypto)TempObj0[0];
		Object[] TempObj1 = {FKeyMaterial};
		SBUtils.freeAndNil(TempObj1);
		FKeyMaterial = (TElSymmetricKeyMaterial)TempObj1[0];
		Object[] TempObj2 = {FHashFunction};
		SBUtils.freeAndNil(TempObj2);
		FHashFunction = (TElHashFunction)TempObj2[0];
		byte[][] TempArr0 = {FSpool};
		SBUtils.releaseArray(TempArr0);
		FSpool = TempArr0[0];
		byte[][] TempArr1 = {FHashResult};
		SBUtils.releaseArray(TempArr1);
		FHashResult = TempArr1[0];
		if (FReleaseDestStream)
		{
			Object[] TempObj3 = {FDestStream};
			SBUtils.freeAndNil(TempObj3);
			FDestStream = (TElStream)TempObj3[0];
		}
		super.Destroy();
	}

	/**
	 * Grows the spool by newCount and appends the bytes after the existing content; a null spool
	 * counts as empty.
	 */
	final void writeToSpool(byte[] newBuffer, int newOffset, int newCount)
	{
		int OldSize;
		OldSize = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[OldSize + newCount], false, true);
		SBBufferUtils.sbMove(newBuffer, newOffset, FSpool, OldSize, newCount);
	}

	/**
	 * Creates the hash function on first use when an algorithm other than 32767 is set, then feeds
	 * it the bytes; with no algorithm set, it does nothing.
	 */
	final void updateHash(byte[] newBuffer, int newOffset, int newCount)
	{
		if (FHashFunction == null && FHashAlgorithm != 32767)
			FHashFunction = new TElHashFunction(FHashAlgorithm, ((TElCustomCryptoProvider)null));
		if (FHashFunction != null)
			FHashFunction.update(newBuffer, newOffset, newCount);
	}

	/**
	 * Because the function can also be created here, a hash that is set with nothing written still
	 * gives FHashResult the result of finishing a hash that received no data.
	 */
	final void finalizeHash()
	{
		if (FHashFunction == null && FHashAlgorithm != 32767)
			FHashFunction = new TElHashFunction(FHashAlgorithm, ((TElCustomCryptoProvider)null));
		if (FHashFunction != null)
			FHashResult = FHashFunction.finish();
	}

	/**
	 * Turning this off switches the cipher to no padding, and turning it on restores PKCS5.
	 */
	public final void setExpectFinalize(boolean newExpectFinalize)
	{
		FExpectFinalize = newExpectFinalize;
		if (!newExpectFinalize)
			FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		else
			FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
	}

	/**
	 * Decrypted data goes only to the destination stream, so reading always throws.
	 */
	public int read(byte[] buffer, int offset, int count)
	{
		throw new EElChunkedDecryptingStreamError("Stream is not readable");
	}

	public void write(byte[] buffer, int offset, int count)
	{
		byte[] temp;
		byte[] temp2;
		int cntdecrypted;
		int cryptedcount;
		int buffsize;
		int buffsize2;
		temp = SBUtils.emptyArray();
		// Block modes other than CTR can only decrypt whole blocks, so input is spooled and the
		// largest multiple of the block size is decrypted. For example, with 16-byte blocks, 5
		// spooled bytes and a 30-byte write, the spool holds 35 bytes, 32 are decrypted and 3
		// remain.
		if (FCrypto.getMode() != TSBSymmetricCryptoMode.cmCTR && !FCrypto.getIsStreamCipher())
		{
			writeToSpool(buffer, offset, count);
			buffsize = FSpool != null ? FSpool.length : 0;
			cryptedcount = buffsize / FCrypto.getBlockSize();
			buffsize2 = cryptedcount * FCrypto.getBlockSize();
			cryptedcount = buffsize2;
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[cryptedcount], false, true);
			byte[][] TempOut = {temp};
			cntdecrypted = FCrypto.decryptUpdate(FSpool, 0, cryptedcount, TempOut, 0, cryptedcount);
			temp = TempOut[0];
			// Only the count that decryptUpdate reports is written and hashed, and this can be
			// smaller than the number of bytes passed in.
			FDestStream.write(temp, 0, cntdecrypted);
			updateHash(temp, 0, cntdecrypted);
			// The leftover tail is moved to the front before the spool is shrunk to that size.
			if (buffsize > cryptedcount)
				SBBufferUtils.sbMove(FSpool, cryptedcount, FSpool, 0, buffsize - cryptedcount);
			FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[buffsize - cryptedcount], false, true);
		}
		else
		{
			// CTR and stream ciphers decrypt the input directly, with output the same size as the
			// input and no spooling.
			temp2 = SBUtils.emptyArray();
			temp2 = (byte[])system.fpc_setlength_dynarr_generic(temp2, new byte[count], false, true);
			byte[][] TempOut = {temp2};
			cntdecrypted = FCrypto.decryptUpdate(buffer, offset, count, TempOut, 0, count);
			temp2 = TempOut[0];
			FDestStream.write(temp2, 0, cntdecrypted);
			updateHash(temp2, 0, cntdecrypted);
		}
	}

	public final void finalizeOutput()
	{
		int buffsize;
		int blocksize;
		byte[] temp;
		int fd;
		temp = SBUtils.emptyArray();
		// A nonempty spool means the ciphertext ended partway through a block, which is reported
		// as an error. Otherwise the cipher's final output is taken into a one-block buffer, then
		// written and hashed.
		if (FCrypto.getMode() != TSBSymmetricCryptoMode.cmCTR && !FCrypto.getIsStreamCipher())
		{
			buffsize = FSpool != null ? FSpool.length : 0;
			if (buffsize > 0)
				throw new EElChunkedDecryptingStreamError("Unexpected end of data");
			blocksize = FCrypto.getBlockSize();
			temp = (byte[])system.fpc_setlength_dynarr_generic(temp, new byte[blocksize], false, true);
			byte[][] TempOut = {temp};
			fd = FCrypto.finalizeDecryption(TempOut, 0, blocksize);
			temp = TempOut[0];
			FDestStream.write(temp, 0, fd);
			updateHash(temp, 0, fd);
		}
		// The hash is finished for every mode, and only after the last decrypted bytes have been
		// fed to it.
		finalizeHash();
		FFinalized = true;
	}

	/**
	 * Only a zero offset from the current position or from the end gets an answer, which is
	 * FWritten. Any other request returns 0 and moves nothing.
	 */
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result = 0;
		// ordinal 2: from the end, ordinal 1: from the current position
		if (origin.fpcOrdinal() == 2 && offset == 0)
			result = FWritten;
		else 
			if (origin.fpcOrdinal() == 1 && offset == 0)
				result = FWritten;
		return result;
	}

	public TElChunkedDecryptingStream()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElStream getDestStream()
	{
		return FDestStream;
	}

	public boolean getExpectFinalize()
	{
		return FExpectFinalize;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public byte[] getHashResult()
	{
		return FHashResult;
	}

	public void setHashAlgorithm(int value)
	{
		FHashAlgorithm = value;
	}

	public long getLength()
	{
		return FWritten;
	}

	/**
	 * The value is ignored.
	 */
	public void setLength(long value)
	{
	}

	public TSBProgressEvent getOnProgress()
	{
		// Returns a deep copy, so changing the result does not change the stored handler.
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public void setOnProgress(TSBProgressEvent value)
	{
		// Copies the given handler into the field, so the value must not be null.
		value.fpcDeepCopy(FOnProgress);
	}

	public long getPosition()
	{
		return FWritten;
	}

	/**
	 * The value is ignored, and the position always reports FWritten.
	 */
	public void setPosition(long value)
	{
	}

}
