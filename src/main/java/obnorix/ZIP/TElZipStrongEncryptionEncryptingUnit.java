/*
 * Encrypts a data stream with a symmetric cipher and writes a header in front of the ciphertext.
 * On the first processed block, generateKeyData makes a random IV and 128 random bytes. It derives
 * a file key from the IV plus those bytes, and encrypts the random bytes under a key derived from
 * the password. sendHeaders then writes the IV, the algorithm settings and the encrypted random
 * bytes, followed by 16 bytes of CRC-checked data passed through the file cipher. processBlock
 * streams the payload through that same cipher, and finalizeProcessing flushes the padded tail.
 * FHeadersSent is the shared state that makes the key and header step run once per processing
 * cycle.
 */
package obnorix.ZIP;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRC;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBSymmetricCipherPadding;

class TElZipStrongEncryptionEncryptingUnit extends TElZipStrongEncryptionBaseUnit
{
	/**
	 * Algorithm id for the file cipher, also used for the password cipher when FUseTripleDES is
	 * false; it is written into the header as a 16-bit value.
	 */
	protected int FEncryptionAlgorithm;

	/**
	 * Key size passed to deriveKey for the file key and written into the header; it defaults to
	 * 128.
	 */
	protected int FEncryptionKeySize;

	/**
	 * When true, the password key is derived with size 192 and the password cipher is algorithm
	 * 26115; the header flag is 16385 instead of 1.
	 */
	protected boolean FUseTripleDES;

	/**
	 * Random IV of the file cipher, sized by zipCipherIVSize; it is written in clear at the start
	 * of the header.
	 */
	protected byte[] FIV;

	/**
	 * Set once the key data and header have been produced; initializeProcessing clears it, so each
	 * processing cycle gets fresh keys.
	 */
	protected boolean FHeadersSent;

	protected TElSymmetricCrypto FFileCrypto;

	protected TElSymmetricKeyMaterial FFileKey;

	/**
	 * The 128 random salt bytes encrypted under the password key; their length grows with padding
	 * and is recorded in the header.
	 */
	protected byte[] FRandomData;

	public TElZipStrongEncryptionEncryptingUnit()
	{
		super();
		FEncryptionAlgorithm = 26126;
		FEncryptionKeySize = 128;
		FUseTripleDES = true;
		FHeadersSent = false;
		FFileCrypto = null;
		FFileKey = null;
		return;
	}

	/**
	 * Finalizes first if a cycle is still running, so the pending padded block and any missing
	 * header are written before the cipher objects are freed.
	 */
	@Override
	public void Destroy()
	{
		Object[] cryptoRef = null;
		Object[] keyRef = null;
		byte[][] randomDataRef = null;
		byte[][] ivRef = null;
		
		if (FProcessingInProgress)
		{
			finalizeProcessing();
		}
		if (FFileCrypto != null)
		{
			cryptoRef = new Object[1];
			cryptoRef[0] = FFileCrypto;
			SBUtils.freeAndNil(cryptoRef);
			FFileCrypto = (TElSymmetricCrypto)cryptoRef[0];
		}
		if (FFileKey != null)
		{
			keyRef = new Object[1];
			keyRef[0] = FFileKey;
			SBUtils.freeAndNil(keyRef);
			FFileKey = (TElSymmetricKeyMaterial)keyRef[0];
		}
		randomDataRef = new byte[1][];
		randomDataRef[0] = FRandomData;
		SBUtils.releaseArray(randomDataRef, true);
		FRandomData = randomDataRef[0];
		ivRef = new byte[1][];
		ivRef[0] = FIV;
		SBUtils.releaseArray(ivRef, true);
		FIV = ivRef[0];
		super.Destroy();
		return;
	}

	/**
	 * Drops any cipher and key left from an earlier cycle; generateKeyData recreates them on the
	 * next block.
	 */
	@Override
	public void initializeProcessing()
	{
		Object[] cryptoRef = null;
		Object[] keyRef = null;
		
		super.initializeProcessing();
		FHeadersSent = false;
		if (FFileCrypto != null)
		{
			cryptoRef = new Object[1];
			cryptoRef[0] = FFileCrypto;
			SBUtils.freeAndNil(cryptoRef);
			FFileCrypto = (TElSymmetricCrypto)cryptoRef[0];
		}
		if (FFileKey != null)
		{
			keyRef = new Object[1];
			keyRef[0] = FFileKey;
			SBUtils.freeAndNil(keyRef);
			FFileKey = (TElSymmetricKeyMaterial)keyRef[0];
		}
		return;
	}

	/**
	 * Must run before sendHeaders, which reads FIV, FRandomData and FFileCrypto set here.
	 */
	public static final void generateKeyData(final ZipStrongEncryptionEncryptingFrame nvars)
	{
		byte[] pwBytes = new byte[0];
		byte[] key = new byte[0];
		byte[] IV = new byte[0];
		byte[] salt = new byte[0];
		byte[] fileKey = null;
		TElSymmetricCrypto passwordEncryptor = null;
		TElSymmetricKeyMaterial passwordKey = null;
		int ivSize = 0;
		int cnt = 0;
		int encSize = 0;
		byte[][] arrayRef = null;
		Object[] objRef = null;
		
		try
		{
			ivSize = SBZipUtils.zipCipherIVSize(nvars.owner.FEncryptionAlgorithm);
			nvars.owner.FIV = (byte[])system.fpc_setlength_dynarr_generic(nvars.owner.FIV, new byte[ivSize], false, true);
			SBRandom.sbRndGenerate(nvars.owner.FIV, 0, ivSize);
			IV = (byte[])system.fpc_setlength_dynarr_generic(IV, new byte[128], false, true);
			SBRandom.sbRndGenerate(IV, 0, (IV != null) ? IV.length : 0);
			// Salt for the file key is FIV followed by the 128 random bytes; with a 16-byte IV it
			// is 144 bytes long.
			salt = (byte[])system.fpc_setlength_dynarr_generic(salt, new byte[((IV != null) ? IV.length : 0) + ivSize], false, true);
			SBBufferUtils.sbMove(nvars.owner.FIV, 0, salt, 0, ivSize);
			SBBufferUtils.sbMove(IV, 0, salt, ivSize, (IV != null) ? IV.length : 0);
			fileKey = nvars.owner.deriveKey(salt, nvars.owner.FEncryptionKeySize);
			try
			{
				pwBytes = SBUtils.bytesOfString(nvars.owner.FPassword);
				// The password cipher uses either the configured algorithm and key size or the
				// fixed pair 26115 and 192.
				if (!nvars.owner.FUseTripleDES)
				{
					key = nvars.owner.deriveKey(pwBytes, nvars.owner.FEncryptionKeySize);
					passwordEncryptor = nvars.owner.zipCipherInstance(nvars.owner.FEncryptionAlgorithm);
				}
				else
				{
					key = nvars.owner.deriveKey(pwBytes, 192);
					passwordEncryptor = nvars.owner.zipCipherInstance(26115);
				}
				arrayRef = new byte[1][];
				arrayRef[0] = pwBytes;
				SBUtils.releaseArray(arrayRef, true);
				pwBytes = arrayRef[0];
				if (passwordEncryptor == null)
				{
					throw new EElZipError(124944, "Invalid encryption algorithm");
				}
				passwordKey = new TElSymmetricKeyMaterial(nvars.owner.FCryptoProviderManager, null);
				passwordKey.setKey(key);
				// the password cipher IV is the file IV, zero-padded or cut to the cipher block size
				salt = (byte[])system.fpc_setlength_dynarr_generic(salt, new byte[passwordEncryptor.getBlockSize()], false, true);
				system.fillchar(salt, (salt != null) ? salt.length : 0, (byte)0);
				// Example: a 16-byte FIV with an 8-byte block keeps only its first 8 bytes; with a
				// 16-byte block all 16 are copied.
				cnt = (nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0;
				if (((salt != null) ? salt.length : 0) < cnt)
				{
					cnt = (salt != null) ? salt.length : 0;
				}
				SBBufferUtils.sbMove(nvars.owner.FIV, 0, salt, 0, cnt);
				passwordKey.setIV(salt);
				try
				{
					passwordEncryptor.setKeyMaterial(passwordKey);
					passwordEncryptor.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
					// first call only reports the required output size
					arrayRef = new byte[1][];
					arrayRef[0] = nvars.owner.FRandomData;
					// With PKCS5 padding, 128 input bytes under a 16-byte block give 144 bytes,
					// because a full padding block is added to block-aligned input.
					encSize = passwordEncryptor.encrypt(IV, 0, (IV != null) ? IV.length : 0, arrayRef, 0, 0);
					nvars.owner.FRandomData = arrayRef[0];
					nvars.owner.FRandomData = (byte[])system.fpc_setlength_dynarr_generic(nvars.owner.FRandomData, new byte[encSize], false, true);
					arrayRef = new byte[1][];
					arrayRef[0] = nvars.owner.FRandomData;
					passwordEncryptor.encrypt(IV, 0, (IV != null) ? IV.length : 0, arrayRef, 0, encSize);
					nvars.owner.FRandomData = arrayRef[0];
				}
				finally
				{
					objRef = new Object[1];
					objRef[0] = passwordEncryptor;
					SBUtils.freeAndNil(objRef);
					passwordEncryptor = (TElSymmetricCrypto)objRef[0];
					objRef = new Object[1];
					objRef[0] = passwordKey;
					SBUtils.freeAndNil(objRef);
					passwordKey = (TElSymmetricKeyMaterial)objRef[0];
				}
				// The file cipher is left initialized for encryption and kept in FFileCrypto;
				// processBlock and finalizeProcessing keep using it until the cycle ends.
				nvars.owner.FFileCrypto = nvars.owner.zipCipherInstance(nvars.owner.FEncryptionAlgorithm);
				if (nvars.owner.FFileCrypto == null)
				{
					throw new EElZipError(124944, "Invalid encryption algorithm");
				}
				nvars.owner.FFileKey = new TElSymmetricKeyMaterial(nvars.owner.FCryptoProviderManager, null);
				nvars.owner.FFileKey.setKey(fileKey);
				nvars.owner.FFileKey.setIV(nvars.owner.FIV);
				nvars.owner.FFileCrypto.setKeyMaterial(nvars.owner.FFileKey);
				nvars.owner.FFileCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
				nvars.owner.FFileCrypto.initializeEncryption();
			}
			finally
			{
				// Temporary key material is released even when a step above throws.
				arrayRef = new byte[1][];
				arrayRef[0] = key;
				SBUtils.releaseArray(arrayRef);
				key = arrayRef[0];
				arrayRef = new byte[1][];
				arrayRef[0] = IV;
				SBUtils.releaseArray(arrayRef);
				IV = arrayRef[0];
				arrayRef = new byte[1][];
				arrayRef[0] = fileKey;
				SBUtils.releaseArray(arrayRef);
				fileKey = arrayRef[0];
				arrayRef = new byte[1][];
				arrayRef[0] = salt;
				SBUtils.releaseArray(arrayRef);
				salt = arrayRef[0];
			}
		}
		catch (java.lang.Throwable e)
		{
			// Rethrows the original exception unchanged without needing a throws clause.
			throw sneakyThrow(e);
		}
		return;
	}

	public static final void sendHeaders(final ZipStrongEncryptionEncryptingFrame nvars)
	{
		byte[] memStream = new byte[0];
		byte[] checkData = new byte[0];
		int i = 0;
		int outSize = 0;
		byte[][] bufRef = new byte[1][];
		byte[][] checkRef = new byte[1][];
		
		// Layout: IV length (2 bytes), the IV, a 4-byte size, then 3, the algorithm, the key size,
		// the flag and the random data length (2 bytes each). The random data, 4 zero bytes and
		// the value 16 follow.
		memStream = (byte[])system.fpc_setlength_dynarr_generic(memStream, new byte[2], false, true);
		bufRef[0] = memStream;
		SBZipUtils.uint16ToBuffer(bufRef, 0, (nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0);
		memStream = bufRef[0];
		if (((nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0) > 0)
		{
			memStream = (byte[])system.fpc_setlength_dynarr_generic(memStream, new byte[2 + ((nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0)], false, true);
			SBBufferUtils.sbMove(nvars.owner.FIV, 0, memStream, 2, (nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0);
		}
		// i marks where the 14-byte block starting with the size field begins.
		i = 2 + ((nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0);
		memStream = (byte[])system.fpc_setlength_dynarr_generic(memStream, new byte[i + 14], false, true);
		bufRef[0] = memStream;
		SBZipUtils.uint16ToBuffer(bufRef, i + 4, 3);
		memStream = bufRef[0];
		bufRef[0] = memStream;
		SBZipUtils.uint16ToBuffer(bufRef, i + 6, nvars.owner.FEncryptionAlgorithm);
		memStream = bufRef[0];
		bufRef[0] = memStream;
		SBZipUtils.uint16ToBuffer(bufRef, i + 8, nvars.owner.FEncryptionKeySize);
		memStream = bufRef[0];
		bufRef[0] = memStream;
		SBZipUtils.uint16ToBuffer(bufRef, i + 10, (nvars.owner.FUseTripleDES) ? 16385 : 1);
		memStream = bufRef[0];
		bufRef[0] = memStream;
		SBZipUtils.uint16ToBuffer(bufRef, i + 12, (nvars.owner.FRandomData != null) ? nvars.owner.FRandomData.length : 0);
		memStream = bufRef[0];
		memStream = (byte[])system.fpc_setlength_dynarr_generic(memStream, new byte[(i + 14) + ((nvars.owner.FRandomData != null) ? nvars.owner.FRandomData.length : 0)], false, true);
		SBBufferUtils.sbMove(nvars.owner.FRandomData, 0, memStream, i + 14, (nvars.owner.FRandomData != null) ? nvars.owner.FRandomData.length : 0);
		// From here i is the end of the random data, so the buffer written out is i + 6 bytes.
		i = (i + 14) + ((nvars.owner.FRandomData != null) ? nvars.owner.FRandomData.length : 0);
		memStream = (byte[])system.fpc_setlength_dynarr_generic(memStream, new byte[i + 4], false, true);
		bufRef[0] = memStream;
		SBZipUtils.uint32ToBuffer(bufRef, i, 0);
		memStream = bufRef[0];
		memStream = (byte[])system.fpc_setlength_dynarr_generic(memStream, new byte[i + 6], false, true);
		bufRef[0] = memStream;
		SBZipUtils.uint16ToBuffer(bufRef, i + 4, 16);
		memStream = bufRef[0];
		// size of the header part that follows the size field
		bufRef[0] = memStream;
		// Example: a 16-byte IV and 144 random bytes give i = 2 + 16 + 14 + 144 = 176, so the
		// stored value is 176 - 16 + 16 = 176.
		SBZipUtils.uint32ToBuffer(bufRef, 2 + ((nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0), (i - ((nvars.owner.FIV != null) ? nvars.owner.FIV.length : 0)) + 16);
		memStream = bufRef[0];
		nvars.owner.doOutputData(memStream, 0, i + 6);
		// verification data: 12 random bytes followed by their CRC32
		checkData = (byte[])system.fpc_setlength_dynarr_generic(checkData, new byte[16], false, true);
		SBRandom.sbRndGenerate(checkData, 0, 12);
		checkRef[0] = checkData;
		// Bytes 12 to 15 hold the standard CRC32 of the first 12 bytes, using an initial value of
		// all ones and a final inversion.
		SBZipUtils.uint32ToBuffer(checkRef, 12, SBCRC.crc32(checkData, 0, 12, (int)4294967295L) ^ (int)4294967295L);
		checkData = checkRef[0];
		bufRef[0] = memStream;
		// The check data goes through the file cipher before any payload, so it leads the
		// ciphertext. The zero-capacity call only obtains the output size.
		outSize = nvars.owner.FFileCrypto.encryptUpdate(checkData, 0, 16, bufRef, 0, 0);
		memStream = bufRef[0];
		// When the cipher returns no output, nothing is written here.
		if (outSize > 0)
		{
			memStream = (byte[])system.fpc_setlength_dynarr_generic(memStream, new byte[outSize], false, true);
			bufRef[0] = memStream;
			outSize = nvars.owner.FFileCrypto.encryptUpdate(checkData, 0, 16, bufRef, 0, outSize);
			memStream = bufRef[0];
			nvars.owner.doOutputData(memStream, 0, outSize);
		}
		bufRef[0] = memStream;
		checkRef[0] = checkData;
		SBUtils.releaseArrays(bufRef, checkRef);
		memStream = bufRef[0];
		checkData = checkRef[0];
		return;
	}

	/**
	 * size is read through its first element and not changed. Even a zero-sized block triggers key
	 * generation and the header on the first call.
	 */
	@Override
	public void processBlock(byte[] buffer, int offset, int[] size)
	{
		ZipStrongEncryptionEncryptingFrame nvars = new ZipStrongEncryptionEncryptingFrame();
		byte[] destData = new byte[0];
		int outpos = 0;
		byte[][] destRef = null;
		
		nvars.owner = this;
		if (!nvars.owner.FHeadersSent)
		{
			generateKeyData(nvars);
			sendHeaders(nvars);
			nvars.owner.FHeadersSent = true;
		}
		if (size[0] > 0)
		{
			destData = new byte[0];
			destRef = new byte[1][];
			destRef[0] = destData;
			// Two calls are made: the first, with zero capacity, gets the output length; the
			// second, after the buffer is allocated, produces the ciphertext.
			outpos = nvars.owner.FFileCrypto.encryptUpdate(buffer, offset, size[0], destRef, 0, 0);
			destData = destRef[0];
			if (outpos > 0)
			{
				destData = (byte[])system.fpc_setlength_dynarr_generic(destData, new byte[outpos], false, true);
				destRef = new byte[1][];
				destRef[0] = destData;
				outpos = nvars.owner.FFileCrypto.encryptUpdate(buffer, offset, size[0], destRef, 0, outpos);
				destData = destRef[0];
				nvars.owner.doOutputData(destData, 0, outpos);
				destRef = new byte[1][];
				destRef[0] = destData;
				SBUtils.releaseArray(destRef);
				destData = destRef[0];
			}
		}
		return;
	}

	@Override
	public void finalizeProcessing()
	{
		byte[] destData = new byte[0];
		int outpos = 0;
		byte[][] destRef = null;
		Object[] cryptoRef = null;
		Object[] keyRef = null;
		
		destData = new byte[0];
		// If no block was processed, an empty one is pushed through so that the header and check
		// data still appear for empty input.
		if (!FHeadersSent)
		{
			processBlock(destData, 0, new int[]{0});
		}
		if (FFileCrypto != null)
		{
			destRef = new byte[1][];
			destRef[0] = destData;
			// Same size query then fill pattern as processBlock, here emitting the final padded
			// block.
			outpos = FFileCrypto.finalizeEncryption(destRef, 0, 0);
			destData = destRef[0];
			if (outpos > 0)
			{
				destData = (byte[])system.fpc_setlength_dynarr_generic(destData, new byte[outpos], false, true);
				destRef = new byte[1][];
				destRef[0] = destData;
				outpos = FFileCrypto.finalizeEncryption(destRef, 0, outpos);
				destData = destRef[0];
				doOutputData(destData, 0, outpos);
				destRef = new byte[1][];
				destRef[0] = destData;
				SBUtils.releaseArray(destRef);
				destData = destRef[0];
			}
			// Freeing the cipher and key here ends the cycle; initializeProcessing must run before
			// the next stream.
			cryptoRef = new Object[1];
			cryptoRef[0] = FFileCrypto;
			SBUtils.freeAndNil(cryptoRef);
			FFileCrypto = (TElSymmetricCrypto)cryptoRef[0];
			keyRef = new Object[1];
			keyRef[0] = FFileKey;
			SBUtils.freeAndNil(keyRef);
			FFileKey = (TElSymmetricKeyMaterial)keyRef[0];
		}
		super.finalizeProcessing();
		return;
	}

	public int getEncryptionAlgorithm()
	{
		return FEncryptionAlgorithm;
	}

	public int getEncryptionKeySize()
	{
		return FEncryptionKeySize;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public boolean getUseTripleDES()
	{
		return FUseTripleDES;
	}

	/**
	 * The setters take effect when the key data and header are next generated, which happens on
	 * the first block after initializeProcessing.
	 */
	public void setEncryptionAlgorithm(int value)
	{
		FEncryptionAlgorithm = value;
		return;
	}

	public void setEncryptionKeySize(int value)
	{
		FEncryptionKeySize = value;
		return;
	}

	/**
	 * The password is converted with bytesOfString and derived into the key that encrypts
	 * FRandomData.
	 */
	public void setPassword(String value)
	{
		FPassword = value;
		return;
	}

	/**
	 * Changes both the password cipher choice and the header flag value.
	 */
	public void setUseTripleDES(boolean value)
	{
		FUseTripleDES = value;
		return;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
