/*
 * Wraps a source stream as a read-only stream of its ciphertext. Each read first drains a spool of
 * leftover output, then pulls up to 32 KiB of plaintext from the source, encrypts it and copies
 * what fits into the caller's buffer, spooling the rest. When the source yields no more bytes, the
 * cipher is finalized exactly once. For AEAD algorithms the authentication tag is then split off
 * into a MAC buffer, which getMac and handleMacNeeded expose. Three keyed constructors set up
 * block, GOST CFB8 or AEAD encryption, and each calls initializeEncryption before any read.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElChunkedEncryptingStream extends TElStream
{
	/**
	 * Plaintext chunk size read from the source and the unit the spool grows by; it must stay a
	 * power of two for the rounding mask in writeToSpool.
	 */
	static int CHUNK_SIZE = 1024 * 32;

	TElSymmetricCrypto  FCrypto;
	TElSymmetricKeyMaterial  FKeyMaterial;
	TElStream  FSourceStream;
	/**
	 * Plaintext bytes taken from the source so far; FWritten counts ciphertext bytes handed to
	 * callers and is what seek reports as the current position.
	 */
	long  FRead;
	long  FWritten;
	/**
	 * Ciphertext produced but not yet read; only the first FSpoolSize bytes are valid, and the
	 * array may be larger.
	 */
	byte[]  FSpool;
	int  FSpoolSize;
	byte[]  FMac;
	int  FAlgorithm;
	/**
	 * Upper bound on the plaintext read from the source; FTotalOut is the predicted ciphertext
	 * length that seek reports from soEnd.
	 */
	long  FTotalIn;
	long  FTotalOut;
	/**
	 * Set once finalizeEncryption has run, so later reads only drain the spool and never finalize
	 * again.
	 */
	boolean  FFinalized;
	protected TSBProgressEvent  FOnProgress = new TSBProgressEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Copies up to count bytes from the front of the spool and shifts the rest down, so valid data
	 * always starts at index 0; returns 0 when the spool is empty.
	 */
	final int readFromSpool(byte[] buffer, int offset, int count)
	{
		int result;

		result = (int) (SBUtils.min((long) count, (long) FSpoolSize));
		if (result != 0)
		{
			SBBufferUtils.sbMove(FSpool, 0, buffer, offset, result);
			FSpoolSize = FSpoolSize - result;
			if (FSpoolSize > 0)
				SBBufferUtils.sbMove(FSpool, result, FSpool, 0, FSpoolSize);
		}

		return result;
	}

	/**
	 * Appends after the valid spool data, growing the array to a multiple of CHUNK_SIZE; for
	 * example, 100 spooled plus 40000 new needs 40100 bytes, which rounds up to 65536.
	 */
	final void writeToSpool(byte[] buffer, int offset, int count)
	{
		// Extend spool size when necessary
		if (count + FSpoolSize > (FSpool != null ? FSpool.length : 0))
			FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpoolSize + count + (CHUNK_SIZE-1)) & (~(CHUNK_SIZE-1))], false, true); 

		SBBufferUtils.sbMove(buffer, offset, FSpool, FSpoolSize, count);
		FSpoolSize += count;
	}

	@Override
	public int read(byte[] buffer, int offset, int count)
	{
		int result;
		byte[] tmp;
		byte[] obuf;
		int p;
		int k;
		int i;
		int n;
		int size;
		TSBBoolean cancel = new TSBBoolean();
		byte[] tag = new byte[16];


		result = 0;
		byte[] temp = new byte[0];
		tmp = temp;
		byte[] temp_2 = new byte[0];
		obuf = temp_2;

	  	byte[] temp_3 = new byte[CHUNK_SIZE];
		tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, temp_3, false, true);

		k = readFromSpool(buffer, offset, count);
		result += k;
		FWritten += k;
		p = offset + k;
		i = count - k;
		// Even after the request is satisfied, another chunk is encrypted and spooled while the
		// spool is empty and encryption is unfinished, so a read can run ahead of the caller.
		while (i > 0 || (FSpoolSize == 0) && !FFinalized)
		{
			// Reading at most FTotalIn - FRead makes a sourceSize limit stop at that many bytes
			// even when the source holds more; a result of 0 leads to finalization below.
			k = FSourceStream.read(tmp, 0, (int) SBUtils.min((long) (tmp != null ? tmp.length : 0), FTotalIn - FRead));
			FRead += k;

			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			if (FOnProgress.method.code != null)
				FOnProgress.invoke(this, FTotalIn, FRead, cancel);
			// The progress handler can set cancel to abort the read with error 8213.
			if (TSBBoolean.assign(cancel))
				throw new EElMessageError(8213, "Cancelled by user");

			if (k > 0)
			{
				// First call only reports the output size needed
				byte[][] outBuf = new byte[1][];
				system.fpc_initialize_array_dynarr(outBuf, 0);
				outBuf[0] = obuf;
				size = FCrypto.encryptUpdate(tmp, 0, k, outBuf, 0, 0);
				obuf = outBuf[0];
				// A reported size of 0 falls back to one block so the output buffer is never
				// empty.
				if (size == 0)
					size = FCrypto.getBlockSize();

				obuf = (byte[]) system.fpc_setlength_dynarr_generic(obuf, new byte[size], false, true);
				outBuf = new byte[1][];
				system.fpc_initialize_array_dynarr(outBuf, 0);
				outBuf[0] = obuf;
				k = FCrypto.encryptUpdate(tmp, 0, k, outBuf, 0, size);
				obuf = outBuf[0];
			}
			else
			{
				if (!FFinalized)
				{
					// The final output is at most one block, plus the tag size for AEAD ciphers
					// whose tag is emitted with it.
					size = FCrypto.getBlockSize();
					if (SBConstants.isAEADAlgorithm(FAlgorithm))
						size = size + FCrypto.getTagSize();

					byte[] temp_4 = new byte[size];
					obuf = (byte[]) system.fpc_setlength_dynarr_generic(obuf, temp_4, false, true);
					byte[][] outBuf = new byte[1][];
					system.fpc_initialize_array_dynarr(outBuf, 0);
					outBuf[0] = obuf;
					k = FCrypto.finalizeEncryption(outBuf, 0, size);
					obuf = outBuf[0];

					if (SBConstants.isAEADAlgorithm(FAlgorithm))
					{
						// For 29953 the tag is taken from the ChaCha20-Poly1305 object through a
						// 16-byte array and copied into FMac for the full tag size.
						if (FAlgorithm == 29953)
						{
							system.fpc_copy_shallow_array(((TElAEADChaCha20Poly1305SymmetricCrypto) (FCrypto)).getTag_2(), tag, -1, -1);
							byte[] temp_5 = new byte[FCrypto.getTagSize()];
							FMac = (byte[]) system.fpc_setlength_dynarr_generic(FMac, temp_5, false, true);
							for (int j = 0, last = FCrypto.getTagSize() - 1; j <= last; j++)
								FMac[j] = (byte) (tag[j] & 0xff);
						}
						else
						{
							// The tag is appended to the final output block
							if (FCrypto.getTagSize() <= k)
							{
								byte[] temp_6 = new byte[FCrypto.getTagSize()];
								FMac = (byte[]) system.fpc_setlength_dynarr_generic(FMac, temp_6, false, true);
								// Drops the tag from k so only ciphertext reaches the caller; if
								// the final output is shorter than the tag, FMac stays empty and
								// handleMacNeeded raises 8207.
								k = k - FCrypto.getTagSize();
								SBBufferUtils.sbMove(obuf, k, FMac, 0, FCrypto.getTagSize());
							}
						}
					}

					FFinalized = true;
				}
				else
					k = 0;
			}

			// For example, with 100 bytes still wanted and k = 4096, 100 are copied and the other
			// 3996 are spooled for later reads.
			n = (int) SBUtils.min((long) k, (long) i);
			SBBufferUtils.sbMove(obuf, 0, buffer, p, n);
			p += n;
			FWritten += n;
			result += n;
			i -= n;
			if (n < k)
				writeToSpool(obuf, n, k - n);

			// Stops only when both finalized and drained; otherwise later reads keep serving
			// spooled bytes.
			if (FFinalized && (FSpoolSize == 0))
				break;
		}

		byte[][] bheap_ = new byte[1][];
		system.fpc_initialize_array_dynarr(bheap_, 0);
		bheap_[0] = tmp;
		SBUtils.releaseArray(bheap_);
		tmp = bheap_[0];
		bheap_ = new byte[1][];
		system.fpc_initialize_array_dynarr(bheap_, 0);
		bheap_[0] = obuf;
		SBUtils.releaseArray(bheap_);
		obuf = bheap_[0];

		return result;
	}

	/**
	 * Frees the cipher and key material and releases the spool and MAC arrays; the source stream
	 * is left to its owner.
	 */
	@Override
	public void Destroy()
	{
		if (FCrypto != null)
		{
			SBUtils.freeAndNil(new TObject[]{ FCrypto });
			FCrypto = null;
		}

		if (FKeyMaterial != null)
		{
			SBUtils.freeAndNil(new TObject[]{ FKeyMaterial });
			FKeyMaterial = null;
		}

		byte[][] bheap_ = new byte[1][];
		system.fpc_initialize_array_dynarr(bheap_, 0);
		bheap_[0] = FSpool;
		SBUtils.releaseArray(bheap_);
		FSpool = bheap_[0];
		bheap_ = new byte[1][];
		system.fpc_initialize_array_dynarr(bheap_, 0);
		bheap_[0] = FMac;
		SBUtils.releaseArray(bheap_);
		FMac = bheap_[0];
		super.Destroy();
	}

	/**
	 * Copies min(size, tag length) tag bytes into buffer and reports that length through
	 * outLength; raises 8207 while no tag exists, that is before finalization or for non-AEAD
	 * ciphers.
	 */
	public final void handleMacNeeded(TObject sender, long position, byte[] buffer, int offset, int size, TSBInteger outLength)
	{
		if ((FMac != null ? FMac.length : 0) == 0)
			throw new EElMessageError(8207, "Internal error");
		else
			TSBInteger.assign((int) SBUtils.min((long) size, (long) (FMac != null ? FMac.length : 0))).fpcDeepCopy(outLength);

		SBBufferUtils.sbMove(FMac, 0, buffer, offset, TSBInteger.assign(outLength));
	}

	/**
	 * Uses default mode for 28673 and CBC otherwise, with cloned key and IV and PKCS5 padding; for
	 * block ciphers FTotalOut counts padding, so 100 input bytes with 16-byte blocks give 112, and
	 * 96 also give 112, since a full padding block is added.
	 */
	public TElChunkedEncryptingStream(TElStream source, int  algorithm, byte[] key, byte[] iv, int  sourceSize, TElCustomCryptoProviderManager  manager)
	{
		super();
		TSBSymmetricCryptoMode cm = TSBSymmetricCryptoMode.cmDefault;
		TElSymmetricCryptoFactory c = new TElSymmetricCryptoFactory();
		try
		{
			c.setCryptoProviderManager(manager);
			FCrypto = c.createInstance(algorithm, (algorithm == 28673) ? TSBSymmetricCryptoMode.cmDefault : TSBSymmetricCryptoMode.cmCBC);
		}
		finally
		{
			SBUtils.freeAndNil(new TObject[]{ c });
		}

		if (FCrypto == null)
			throw new EElMessageError(8200, algorithm, "Unsupported algorithm: %d", algorithm);

		FKeyMaterial = new TElSymmetricKeyMaterial(manager, null);
		FKeyMaterial.setKey(SBBufferUtils.cloneArray(key));
		FKeyMaterial.setIV(SBBufferUtils.cloneArray(iv));
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
		FCrypto.initializeEncryption();

		FSourceStream = source;
		FRead = 0;
		FWritten = 0;
		
		FSpool = SBUtils.emptyArray();
		FSpoolSize = 0;
		
		FMac = SBUtils.emptyArray();
		FAlgorithm = algorithm;
		// A sourceSize of 0 means all remaining source bytes; otherwise the smaller of sourceSize
		// and what remains.
		if (sourceSize != 0)
			FTotalIn = SBUtils.min(sourceSize, SBStreams.streamBytesRemaining(source));
		else
			FTotalIn = SBStreams.streamBytesRemaining(source);

		// Knowing which algorithm we are dealing with, calculate precisely what the output length will be.
		if ((FCrypto.getBlockSize() != 1) && (FCrypto.getBlockSize() != 0))
			FTotalOut = ((FTotalIn / FCrypto.getBlockSize()) + 1) * FCrypto.getBlockSize();
		else
			FTotalOut = FTotalIn;

		FFinalized = false;
	}

	/**
	 * Never moves the stream: soEnd with offset 0 gives FTotalOut, soCurrent with offset 0 gives
	 * FWritten, and every other request returns 0.
	 */
	@Override
	public long seek(long offset, TSBSeekOrigin origin)
	{
		long result;

		result = 0;
		if (origin.fpcOrdinal() == TSBSeekOrigin.soEnd.fpcOrdinal() && offset == 0)
			result = FTotalOut;
		else if (origin.fpcOrdinal() == TSBSeekOrigin.soCurrent.fpcOrdinal() && offset == 0)
			result = FWritten;
		return result;
	}

	@Override
	public void write(byte[] buffer, int offset, int count)
	{
	}

	/**
	 * Accepts only 28707 and builds GOST 28147 in CFB8 mode with the given param set and key
	 * meshing; no padding is set, so FTotalOut equals FTotalIn.
	 */
	public TElChunkedEncryptingStream(TElStream source, int  algorithm, byte[] key, byte[] iv, byte[] paramSet, int  sourceSize, TElCustomCryptoProviderManager  manager)
	{
		super();
		if (algorithm != 28707)
			throw new EElMessageError(8200, algorithm, "Unsupported algorithm: %d", algorithm);
		FCrypto = new TElGOST28147SymmetricCrypto(TSBSymmetricCryptoMode.cmCFB8, null);
		((TElGOST28147SymmetricCrypto) FCrypto).setParamSet(paramSet);
		((TElGOST28147SymmetricCrypto) FCrypto).setUseKeyMeshing(true);

		FKeyMaterial = new TElSymmetricKeyMaterial(manager, null);
		FKeyMaterial.setKey(SBBufferUtils.cloneArray(key));
		FKeyMaterial.setIV(SBBufferUtils.cloneArray(iv));
		
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.initializeEncryption();

		FSourceStream = source;
		FRead = 0;
		FWritten = 0;
		
		FSpool = SBUtils.emptyArray();
		FSpoolSize = 0;
		
		FMac = SBUtils.emptyArray();
		FAlgorithm = algorithm;
		if (sourceSize != 0)
			FTotalIn = SBUtils.min(sourceSize, SBStreams.streamBytesRemaining(source));
		else
			FTotalIn = SBStreams.streamBytesRemaining(source);
		FTotalOut = FTotalIn;

		FFinalized = false;
	}

	/**
	 * Rejects non-AEAD algorithms and uses no padding, a 16-byte tag and the given nonce;
	 * FTotalOut equals FTotalIn because read moves the tag into FMac instead of the output.
	 */
	public TElChunkedEncryptingStream(byte[] associatedData, TElStream source, int  algorithm, byte[] key, byte[] nonce, int  sourceSize, TElCustomCryptoProviderManager  manager)
	{
		super();
		byte[] temp = new byte[0];

		if (!SBConstants.isAEADAlgorithm(algorithm))
			throw new EElMessageError(8200, algorithm, "Unsupported algorithm: %d", algorithm);
		TElSymmetricCryptoFactory c = new TElSymmetricCryptoFactory();
		try
		{
			c.setCryptoProviderManager(manager);
			FCrypto = SBMessages.getAEADCrypto(c, algorithm);
		}
		finally
		{
			SBUtils.freeAndNil(new TObject[]{ c });
		}


		if (FCrypto == null)
			throw new EElMessageError(8200, algorithm, "Unsupported algorithm: %d", algorithm);

		FKeyMaterial = new TElSymmetricKeyMaterial(manager, null);
		FKeyMaterial.setKey(SBBufferUtils.cloneArray(key));
		FCrypto.setKeyMaterial(FKeyMaterial);
		FCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		FCrypto.setTagSize(16);
		FCrypto.setNonce(nonce);

		FSourceStream = source;
		FRead = 0;
		FWritten = 0;
		
		FSpool = SBUtils.emptyArray();
		FSpoolSize = 0;
		
		FMac = SBUtils.emptyArray();
		FAlgorithm = algorithm;
		if (sourceSize != 0)
			FTotalIn = SBUtils.min(sourceSize, SBStreams.streamBytesRemaining(source));
		else
			FTotalIn = SBStreams.streamBytesRemaining(source);
		FTotalOut = FTotalIn;

		// For mode ordinal 6 the associated-data length and the payload length (cast to int) are
		// set before initializeEncryption.
		if (FCrypto.getMode().fpcOrdinal() == 6)
		{
			FCrypto.setAssociatedDataSize((associatedData != null ? associatedData.length : 0));
			FCrypto.setPayloadSize((int) (FTotalIn));
		}
		FCrypto.initializeEncryption();

		// ChaCha20-Poly1305 takes the associated data through setAAD; other ciphers receive it
		// through encryptUpdate, after which setAssociatedData(false) is called before read
		// encrypts any payload.
		if (algorithm == 29953)
		{
			((TElAEADChaCha20Poly1305SymmetricCrypto) FCrypto).setPoly1305Mode(TSBPoly1305Mode.pmDefault);
			((TElAEADChaCha20Poly1305SymmetricCrypto) FCrypto).setAAD(associatedData);
		}
		else
			if ((associatedData != null ? associatedData.length : 0) > 0)
		{
			byte[] temp_4 = (byte[]) system.fpc_setlength_dynarr_generic(temp, new byte[1], false, true);
			byte[][] bheap_ = new byte[1][];
			system.fpc_initialize_array_dynarr(bheap_, 0);
			bheap_[0] = temp_4;

			FCrypto.encryptUpdate(associatedData, 0, (associatedData != null ? associatedData.length : 0), bheap_, 0, 1);
		}
		if (algorithm != 29953)
			FCrypto.setAssociatedData(false);

		FFinalized = false;
	}

	public TElChunkedEncryptingStream()
	{
	}

	/**
	 * Returns the internal array, empty until an AEAD cipher has been finalized.
	 */
	public byte[] getMac()
	{
		return FMac;
	}
	/**
	 * Returns a copy of the handler; setOnProgress copies the given one in.
	 */
	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent output = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(output);
		return output;
	}
	public void setOnProgress(TSBProgressEvent oOnProgress)
	{
		oOnProgress.fpcDeepCopy(FOnProgress);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}	// to be called in unit initialization
}
