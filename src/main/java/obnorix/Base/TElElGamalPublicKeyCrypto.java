/*
 * Runs Elgamal signing, encryption, decryption and verification by handing each step to a crypto
 * provider context kept in FContext, and adds helpers that pack and unpack an r,s pair. Each
 * operation follows the same order: an Init method checks the key material, clears FSpool and
 * opens a provider context; Update calls append provider output to FSpool; the Final call appends
 * the last output and, for sign, encrypt and decrypt, writes the whole spool out before releasing
 * the context. Every Init passes FHashAlg to the provider through adjustContextProps. The static
 * create overloads find the create__fpcvirtualclassmethod__ factory method by name through small
 * invoker classes.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElElGamalPublicKeyCrypto extends TElPublicKeyCrypto
{
	/**
	 * Output gathered over one operation. Each Init resets it to empty, each Update and Final
	 * appends to it, and sign, encrypt and decrypt Final pass its full contents to writeToOutput.
	 */
	protected byte[] FSpool;

	/**
	 * Accepts only Elgamal key material; any other type throws. While FBusy is true the call
	 * returns without changing the key or raising an error.
	 */
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		if (!FBusy)
		{
			if (!(value instanceof TElElGamalKeyMaterial))
				throw new EElPublicKeyCryptoError("Invalid key material type");

			FKeyMaterial = value;
		}
	}

	/**
	 * Needs key material but, unlike the encrypt and decrypt paths, makes no public or secret key
	 * check here; the provider receives the key's FCryptoKey.
	 */
	protected void signInit(boolean detached)
	{
		if (FKeyMaterial == null)
			throw new EElPublicKeyCryptoError("Bad key material");

		// A new operation must not carry over output left from an earlier one, so the spool is
		// emptied before the context is opened.
		FSpool = new byte[]{};

		// The parameters gain the hash algorithm property in adjustContextProps and are used both
		// to pick a provider and to open the context. The finally block frees them even if either
		// call throws.
		TElCPParameters cpParams = new TElCPParameters();
		try
		{
			adjustContextProps(cpParams);
			// The detached flag picks between the detached and attached sign operation for both
			// the provider lookup and the provider's signInit.
			TElCustomCryptoProvider cp = getSuitableCryptoProvider(detached ? TSBPublicKeyOperation.pkoSignDetached : TSBPublicKeyOperation.pkoSign, 0x7403,
				cpParams);
			FContext = cp.signInit(0x7403, FKeyMaterial.FCryptoKey,
				detached, cpParams, new TSBProgressFunc(), null);
		}
		finally
		{
			// freeAndNil takes the reference in a one-element array so it can clear it; the
			// cleared value is copied back to the local afterwards.
			Object[] localcpParams = new Object[] {cpParams};
			SBUtils.freeAndNil(localcpParams);
			cpParams = (TElCPParameters)localcpParams[0];
		}
	}

	/**
	 * Appends the provider's output for this input slice to FSpool using two provider calls. The
	 * first call gets an empty buffer and a count of 0 and only reports in outCount how many bytes
	 * it needs. The second call writes into FSpool.
	 */
	protected void signUpdate(byte[] data, int offset, int count)
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TElCustomCryptoProvider cp = FContext.getCryptoProvider();
		// the first call yields the output size
		cp.signUpdate(FContext, data, offset, count, outData, 0, outCount, null, new TSBProgressFunc(), null);

		// A null spool counts as length 0, so the output starts at offset 0.
		int i = (FSpool != null) ? FSpool.length : 0;

		// Makes room for the size the first call reported, placed after the i bytes already held.
		// For example, with 10 bytes spooled and 64 reported, the spool grows to 74.
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);

		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		// Writes at offset i. On return spoolCount holds the number of bytes actually written,
		// which may be fewer than reported.
		cp.signUpdate(FContext, data, offset, count, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];

		// Cuts the spool back to what was really written. Continuing the example, 60 bytes written
		// gives a spool of 70 bytes, with no unused tail.
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);
	}

	/**
	 * Fetches the last signature bytes with the same size-then-write pair used by signUpdate, then
	 * sends the whole spool out and ends the operation.
	 */
	protected void signFinal()
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TElCustomCryptoProvider cp = FContext.getCryptoProvider();
		// the first call yields the output size
		cp.signFinal(FContext, outData, 0, outCount, null, new TSBProgressFunc(), null);

		int i = (FSpool != null) ? FSpool.length : 0;

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);

		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		cp.signFinal(FContext, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);

		// The spool is written only here, so nothing produced by earlier signUpdate calls reaches
		// the output until the final step.
		writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);

		// After release, FContext takes whatever releaseCryptoContext leaves in the array, so a
		// new Init is needed before any further Update.
		cp = FContext.getCryptoProvider();

		TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
		cp.releaseCryptoContext(contexts);
		FContext = contexts[0];
	}

	/**
	 * Encryption requires material holding a public key; a missing key or one without a public
	 * part throws before a provider is chosen.
	 */
	protected void encryptInit()
	{
		if (FKeyMaterial == null)
			throw new EElPublicKeyCryptoError("Bad key material");

		if (!FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Bad key material");

		FSpool = new byte[]{};
		int palg = 0x7403;

		TElCPParameters cpParams = new TElCPParameters();
		try
		{
			adjustContextProps(cpParams);
			TElCustomCryptoProvider cp = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt,
				0x7403, cpParams);
			FContext = cp.encryptInit(palg, 0, FKeyMaterial.FCryptoKey, cpParams, new TSBProgressFunc(), null);
		}
		finally
		{
			Object[] localcpParams = new Object[] {cpParams};
			SBUtils.freeAndNil(localcpParams);
			cpParams = (TElCPParameters)localcpParams[0];
		}
	}

	/**
	 * Identical in structure to signUpdate: a sizing call with an empty buffer, growth of FSpool,
	 * a write at the old spool length, then a trim to the real output size.
	 */
	protected void encryptUpdate(byte[] data, int offset, int count)
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TElCustomCryptoProvider cp = FContext.getCryptoProvider();

		// the first call yields the output size
		cp.encryptUpdate(FContext, data, offset, count, outData, 0, outCount, null, new TSBProgressFunc(), null);

		int i = (FSpool != null) ? FSpool.length : 0;

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);

		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		cp.encryptUpdate(FContext, data, offset, count, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);
	}

	/**
	 * Appends the last encrypted bytes, writes the full spool to the output and releases the
	 * provider context, in that order. Releasing first would leave no provider to flush the final
	 * output.
	 */
	protected void encryptFinal()
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TElCustomCryptoProvider cp = FContext.getCryptoProvider();
		// the first call yields the output size
		cp.encryptFinal(FContext, outData, 0, outCount, null, new TSBProgressFunc(), null);

		int i = (FSpool != null) ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);
		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		cp.encryptFinal(FContext, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);

		writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);

		cp = FContext.getCryptoProvider();
		TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
		cp.releaseCryptoContext(contexts);
		FContext = contexts[0];
	}

	/**
	 * Decryption requires the secret part of the key; material without it throws before any
	 * provider lookup.
	 */
	protected void decryptInit()
	{
		if (FKeyMaterial == null)
			throw new EElPublicKeyCryptoError("Bad key material");

		if (!FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Bad key material");

		FSpool = new byte[]{};
		int palg = 0x7403;

		TElCPParameters cpParams = new TElCPParameters();
		try
		{
			adjustContextProps(cpParams);
			TElCustomCryptoProvider cp = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt,
				0x7403, cpParams);
			FContext = cp.decryptInit(palg, 0, FKeyMaterial.FCryptoKey, cpParams, new TSBProgressFunc(), null);
		}
		finally
		{
			Object[] localcpParams = new Object[] {cpParams};
			SBUtils.freeAndNil(localcpParams);
			cpParams = (TElCPParameters)localcpParams[0];
		}
	}

	/**
	 * Spools decrypted output for this slice through a sizing call, then a real call that writes
	 * at the current spool end.
	 */
	protected void decryptUpdate(byte[] data, int offset, int count)
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TElCustomCryptoProvider cp = FContext.getCryptoProvider();

		// the first call yields the output size
		cp.decryptUpdate(FContext, data, offset, count, outData, 0, outCount, null, new TSBProgressFunc(), null);
		int i = (FSpool != null) ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);
		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		cp.decryptUpdate(FContext, data, offset, count, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);
	}

	/**
	 * The decrypted bytes reach writeToOutput only here, after the final provider output is
	 * appended, and the context is released afterwards.
	 */
	protected void decryptFinal()
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TElCustomCryptoProvider cp = FContext.getCryptoProvider();

		// the first call yields the output size
		cp.decryptFinal(FContext, outData, 0, outCount, null, new TSBProgressFunc(), null);
		int i = (FSpool != null) ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);
		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		cp.decryptFinal(FContext, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);

		writeToOutput(FSpool, 0, FSpool != null ? FSpool.length : 0);

		cp = FContext.getCryptoProvider();

		TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
		cp.releaseCryptoContext(contexts);
		FContext = contexts[0];
	}

	/**
	 * Requires public key material. The data slice is given to the provider's verifyInit at
	 * context creation, and the detached flag chooses between the detached and attached verify
	 * operation.
	 */
	protected void verifyInit(boolean detached, byte[] data, int offset, int count)
	{
		if (FKeyMaterial == null)
			throw new EElPublicKeyCryptoError("Bad key material");

		if (!FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Bad key material");

		FSpool = new byte[]{};
		int palg = 0x7403;

		TElCPParameters cpParams = new TElCPParameters();
		try
		{
			adjustContextProps(cpParams);
			TElCustomCryptoProvider cp = getSuitableCryptoProvider(detached ? TSBPublicKeyOperation.pkoVerifyDetached : TSBPublicKeyOperation.pkoVerify,
				0x7403, cpParams);
			FContext = cp.verifyInit(palg, FKeyMaterial.FCryptoKey, data, offset, count, cpParams, new TSBProgressFunc(), null);
		}
		finally
		{
			Object[] localcpParams = new Object[] {cpParams};
			SBUtils.freeAndNil(localcpParams);
			cpParams = (TElCPParameters)localcpParams[0];
		}
	}

	/**
	 * Follows the same two-call spooling as the other Update methods. Verify output stays in
	 * FSpool, and verifyFinal never writes it out.
	 */
	protected void verifyUpdate(byte[] data, int offset, int count)
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TElCustomCryptoProvider cp = FContext.getCryptoProvider();

		// the first call yields the output size
		cp.verifyUpdate(FContext, data, offset, count, outData, 0, outCount, null, new TSBProgressFunc(), null);
		int i = (FSpool != null) ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);
		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		cp.verifyUpdate(FContext, data, offset, count, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);
	}


	/**
	 * Maps the provider's final return code to a verification result and releases the context. The
	 * spool is filled but is not passed to writeToOutput.
	 */
	protected TSBPublicKeyVerificationResult verifyFinal()
	{
		byte[][] outData = new byte[][] {new byte[] {}};
		int[] outCount = new int[] {0};

		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		TElCustomCryptoProvider cp = FContext.getCryptoProvider();
		// the first call yields the output size
		cp.verifyFinal(FContext, outData, 0, outCount, null, new TSBProgressFunc(), null);
		int i = (FSpool != null) ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + outCount[0]], false, true);

		byte[][] spoolBuf = new byte[][] {FSpool};
		int[] spoolCount = new int[] {outCount[0]};
		// Only this second call's return code is kept; the code from the sizing call above is
		// ignored.
		int retCode = cp.verifyFinal(FContext, spoolBuf, i, spoolCount, null, new TSBProgressFunc(), null);
		FSpool = spoolBuf[0];
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[i + spoolCount[0]], false, true);
		// Any negative code means failure. Non-negative codes are mapped below: 0 is success, 1 is
		// an invalid signature, 2 is key not found, and any other value is failure.
		if (retCode < 0)
			result = TSBPublicKeyVerificationResult.pkvrFailure;
		else
		{
			switch (retCode)
			{
				case 0:
					result = TSBPublicKeyVerificationResult.pkvrSuccess;
					break;

				case 1:
					result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
					break;

				case 2:
					result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
					break;

				default:
					result = TSBPublicKeyVerificationResult.pkvrFailure;
					break;
			}
		}

		cp = FContext.getCryptoProvider();
		TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
		cp.releaseCryptoContext(contexts);
		FContext = contexts[0];

		return result;
	}

	/**
	 * Returns a size based only on the byte length of the key's P value and the operation ordinal.
	 * It throws if the current key material is not Elgamal. Ordinals outside 0, 1 and 3 give 0.
	 */
	protected int estimateOutputSize(byte[] data, int offset, int count, TSBPublicKeyOperation operation)
	{
		if (!(getKeyMaterial() instanceof TElElGamalKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");

		int size = 0;

		// For ordinal 0 the input may be no longer than P. With a 128-byte P, a count of 129
		// throws and a count of 128 passes.
		if (operation.fpcOrdinal() == 0)
		{
			byte[] p = ((TElElGamalKeyMaterial)getKeyMaterial()).getP();
			if (((p != null) ? p.length : 0) < count)
				throw new EElPublicKeyCryptoError("Input is too long");
		}

		switch (operation.fpcOrdinal())
		{
			case 0:
			case 3:
			{
				byte[] p = ((TElElGamalKeyMaterial)getKeyMaterial()).getP();
				// Twice the length of P plus 16. A 128-byte P gives 128 << 1 + 16 = 272, and a
				// missing P gives 16.
				size = (((p != null) ? p.length : 0) << 1) + 16;
				break;
			}
			case 1:
			{
				byte[] p = ((TElElGamalKeyMaterial)getKeyMaterial()).getP();
				// Exactly the length of P, or 0 when P is null.
				size = (p != null) ? p.length : 0;
				break;
			}
			default:
				break;
		}

		return size;
	}

	/**
	 * Restores the defaults: input is treated as a hash, both encodings are binary, and the hash
	 * algorithm returns to the value that initialize also sets.
	 */
	protected void reset()
	{
		FInputIsHash = true;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FHashAlg = 0x7101;
	}

	/**
	 * Adds the current hash algorithm OID after the base properties. Because every Init calls
	 * this, FHashAlg must be changed before Init for the change to reach the provider.
	 */
	protected void adjustContextProps(TElCPParameters props)
	{
		super.adjustContextProps(props);
		props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM),
			SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte)0);
	}

	public /*constructor*/ TElElGamalPublicKeyCrypto(byte[] algID, TElCustomCryptoProvider provider)
	{
		this.initialize(algID, provider);
	}

	public /*constructor*/ TElElGamalPublicKeyCrypto(int alg, TElCustomCryptoProvider provider)
	{
		this.initialize(alg, provider);
	}

	/**
	 * Uses algorithm 14, which the int-based support check accepts.
	 */
	public /*constructor*/ TElElGamalPublicKeyCrypto(TElCustomCryptoProvider provider)
	{
		this.initialize(14, provider);
	}

	public /*constructor*/ TElElGamalPublicKeyCrypto(byte[] algID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		this.initialize(algID, manager, provider);
	}

	public /*constructor*/ TElElGamalPublicKeyCrypto(int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		this.initialize(alg, manager, provider);
	}

	public /*constructor*/ TElElGamalPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		this.initialize(14, manager, provider);
	}

	/**
	 * Hands null to initialize instead of an algorithm and provider.
	 */
	public /*constructor*/ TElElGamalPublicKeyCrypto()
	{
		this.initialize(null);
	}

	/**
	 * Initializes the base with the provider, then rejects the algorithm ID if the support check
	 * fails. The error text is passed as written, with the %s left in. On success it sets the
	 * default hash algorithm.
	 */
	protected void initialize(byte[] algID, TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(this.getClass(), algID))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

		FHashAlg = 0x7101;
	}

	protected void initialize(int alg, TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(this.getClass(), alg))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

		FHashAlg = 0x7101;
	}

	/**
	 * Delegates to the int form with algorithm 14.
	 */
	protected void initialize(TElCustomCryptoProvider provider)
	{
		initialize(14, provider);
	}

	protected void initialize(byte[] algID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super.initialize(manager, provider);
		if (!isAlgorithmSupported(this.getClass(), algID))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

		FHashAlg = 0x7101;
	}

	protected void initialize(int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		super.initialize(manager, provider);
		if (!isAlgorithmSupported(this.getClass(), alg))
			throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");

		FHashAlg = 0x7101;
	}

	protected void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		initialize(14, manager, provider);
	}

	/**
	 * Adds nothing of its own to the base Destroy.
	 */
	public void Destroy() /*override*/
	{
		super.Destroy();
	}


	/**
	 * Packs r and s into outBuf at dstpos through SBElgamal.encodeResult. len[0] is the capacity
	 * on entry and the required size on exit. Bytes are copied only when the capacity is large
	 * enough, so calling with len[0] = 0 copies nothing and reports the size needed.
	 */
	public final void encodeResult(byte[] r, int roffset, int rcount, byte[] s, int soffset, int scount, byte[][] outBuf, int dstpos, int[] len)
	{
		byte[] result = new byte[] {};
		// Works on copies of the given slices, so the caller's arrays are not touched. The copies
		// are passed to releaseArrays at the end.
		r = SBBufferUtils.cloneArray(r, roffset, rcount);
		s = SBBufferUtils.cloneArray(s, soffset, scount);
		// The scratch buffer has the caller's stated capacity, and encodeResult reports the real
		// length in resultLen.
		result = (byte[])system.fpc_setlength_dynarr_generic(result, new byte[len[0]], false, true);
		byte[][] resultBuf = new byte[][] {result};
		int[] resultLen = new int[] {len[0]};
		SBElgamal.encodeResult(r, s, resultBuf, resultLen);
		result = resultBuf[0];

		// If the capacity is too small, outBuf is left untouched, but len[0] is still updated
		// below.
		if (len[0] >= resultLen[0])

			SBBufferUtils.sbMove(result, 0, outBuf[0], dstpos, resultLen[0]);

		len[0] = resultLen[0];
		SBUtils.releaseArrays(new byte[][] {r}, new byte[][] {s}, new byte[][] {result});
	}

	/**
	 * Splits an encoded pair into r and s at rpos and spos. r_len[0] and s_len[0] are capacities
	 * on entry and the decoded lengths on exit. Both values are copied only when both fit; if
	 * either is too small, neither is copied.
	 */
	public final void decodeResult(byte[] result, int offset, int srcLen, byte[][] r, int rpos, int[] r_len, byte[][] s, int spos, int[] s_len)
	{
		byte[] rTemp = new byte[] {};
		byte[] sTemp = new byte[] {};
		result = SBBufferUtils.cloneArray(result, offset, srcLen);
		rTemp = (byte[])system.fpc_setlength_dynarr_generic(rTemp, new byte[r_len[0]], false, true);
		sTemp = (byte[])system.fpc_setlength_dynarr_generic(sTemp, new byte[s_len[0]], false, true);
		byte[][] rBuf = new byte[][] {rTemp};
		int[] r_tempLen = new int[] {r_len[0]};
		byte[][] sBuf = new byte[][] {sTemp};
		int[] s_tempLen = new int[] {s_len[0]};
		SBElgamal.decodeResult(result, rBuf, r_tempLen, sBuf, s_tempLen);
		rTemp = rBuf[0];
		sTemp = sBuf[0];

		// Both capacities are checked together, so one undersized buffer also blocks the copy into
		// the other.
		if ((r_len[0] >= r_tempLen[0]) && (s_len[0] >= s_tempLen[0]))
		{
			SBBufferUtils.sbMove(rTemp, 0, r[0], rpos, r_tempLen[0]);
			SBBufferUtils.sbMove(sTemp, 0, s[0], spos, s_tempLen[0]);
		}
		// Both lengths are always updated, which lets a caller retry with buffers of the reported
		// sizes.
		r_len[0] = r_tempLen[0];
		s_len[0] = s_tempLen[0];
		SBUtils.releaseArrays(new byte[][] {rTemp}, new byte[][] {sTemp}, new byte[][] {result});
	}

	/**
	 * Delegates to the base class's static getName. The fixed name for this class comes from
	 * getName__fpcvirtualclassmethod__ below.
	 */
	protected static String getName(Class<? extends TElPublicKeyCrypto> clazz)
	{
		return TElPublicKeyCrypto.getName(clazz);
	}

	/**
	 * Returns this class's fixed display name; getDescription__fpcvirtualclassmethod__ does the
	 * same for the description.
	 */
	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz)
	{
		return "Elgamal";
	}

	protected static String getDescription(Class<? extends TElPublicKeyCrypto> clazz)
	{
		return TElPublicKeyCrypto.getDescription(clazz);
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz)
	{
		return "Implements Elgamal signing and encryption operations.";
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> clazz, int alg)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(clazz, alg);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> clazz, byte[] algID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(clazz, algID);
	}

	/**
	 * The integer form accepts only 14 and 0x7403, the two values the constructors and the Init
	 * methods use.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, int alg)
	{
		return alg == 14 || alg == 0x7403;
	}

	/**
	 * Returns false for every byte-array algorithm ID.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, byte[] algID)
	{
		return false;
	}

	/**
	 * Each create overload builds an invoker that looks up create__fpcvirtualclassmethod__ on
	 * clazz by name and by the listed parameter types, then invokes it with the remaining
	 * arguments.
	 */
	public /*overload*/ static TElElGamalPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz)
	{
		return (new VirtualClassMethodProc1999(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).invoke();
	}

	/**
	 * Unlike the int-based overloads, this byte-array form and its manager variant declare
	 * ClassNotFoundException.
	 */
	public /*overload*/ static TElElGamalPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, byte[] algID, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return (new VirtualClassMethodProc1939(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, (new byte[0]).getClass(), TElCustomCryptoProvider.class})).invoke(algID, provider);
	}

	public /*overload*/ static TElElGamalPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, int alg, TElCustomCryptoProvider provider)
	{
		return (new VirtualClassMethodProc1949(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProvider.class})).invoke(alg, provider);
	}

	public /*overload*/ static TElElGamalPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProvider provider)
	{
		return (new VirtualClassMethodProc1959(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class})).invoke(provider);
	}

	public /*overload*/ static TElElGamalPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, byte[] algID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return (new VirtualClassMethodProc1969(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, (new byte[0]).getClass(), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).invoke(algID, manager, provider);
	}

	public /*overload*/ static TElElGamalPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return (new VirtualClassMethodProc1979(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).invoke(alg, manager, provider);
	}

	public /*overload*/ static TElElGamalPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return (new VirtualClassMethodProc1989(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})).invoke(manager, provider);
	}

	/**
	 * The factory methods reached by name from create. Each one passes its arguments to the
	 * matching constructor; the clazz argument is not used.
	 */
	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz)
	{
		return new TElElGamalPublicKeyCrypto();
	}

	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, byte[] algID, TElCustomCryptoProvider provider)
	{
		return new TElElGamalPublicKeyCrypto(algID, provider);
	}

	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, int alg, TElCustomCryptoProvider provider)
	{
		return new TElElGamalPublicKeyCrypto(alg, provider);
	}

	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProvider provider)
	{
		return new TElElGamalPublicKeyCrypto(provider);
	}

	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, byte[] algID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElElGamalPublicKeyCrypto(algID, manager, provider);
	}

	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElElGamalPublicKeyCrypto(alg, manager, provider);
	}

	public static TElElGamalPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElElGamalPublicKeyCrypto(manager, provider);
	}

	/**
	 * Always reports support for both encryption and, below, signing.
	 */
	public boolean getSupportsEncryption() /*override*/
	{
		return true;
	}

	public boolean getSupportsSigning() /*override*/
	{
		return true;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Runs the empty constant helper once, when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Each invoker class wraps invokeObjectFunc for one create signature. It packs the arguments
	 * into an Object array in declared order and casts the result to this class.
	 */
	private final static class VirtualClassMethodProc1939 extends FpcBaseProcVarType
	{
		public /*constructor*/ VirtualClassMethodProc1939()
		{
		}

		public /*constructor*/ VirtualClassMethodProc1939(Object instance, String methodName, Class[] methodParams)
		{
			super(instance, methodName, methodParams);
		}

		public /*constructor*/ VirtualClassMethodProc1939(TMethod method)
		{
			super(method);
		}

		public final TElElGamalPublicKeyCrypto invoke(byte[] algID, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto)this.invokeObjectFunc(new Object[] {algID, provider});
		}
	}

	private final static class VirtualClassMethodProc1949 extends FpcBaseProcVarType
	{
		public /*constructor*/ VirtualClassMethodProc1949()
		{
		}

		public /*constructor*/ VirtualClassMethodProc1949(Object instance, String methodName, Class[] methodParams)
		{
			super(instance, methodName, methodParams);
		}

		public /*constructor*/ VirtualClassMethodProc1949(TMethod method)
		{
			super(method);
		}

		public final TElElGamalPublicKeyCrypto invoke(int alg, TElCustomCryptoProvider provider)
		{
			// The int algorithm is boxed to Integer in the argument array, which matches the
			// Integer.TYPE entry given when the invoker is built.
			return (TElElGamalPublicKeyCrypto)this.invokeObjectFunc(new Object[] {alg, provider});
		}
	}

	private final static class VirtualClassMethodProc1959 extends FpcBaseProcVarType
	{
		public /*constructor*/ VirtualClassMethodProc1959()
		{
		}

		public /*constructor*/ VirtualClassMethodProc1959(Object instance, String methodName, Class[] methodParams)
		{
			super(instance, methodName, methodParams);
		}

		public /*constructor*/ VirtualClassMethodProc1959(TMethod method)
		{
			super(method);
		}

		public final TElElGamalPublicKeyCrypto invoke(TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto)this.invokeObjectFunc(new Object[] {provider});
		}
	}

	private final static class VirtualClassMethodProc1969 extends FpcBaseProcVarType
	{
		public /*constructor*/ VirtualClassMethodProc1969()
		{
		}

		public /*constructor*/ VirtualClassMethodProc1969(Object instance, String methodName, Class[] methodParams)
		{
			super(instance, methodName, methodParams);
		}

		public /*constructor*/ VirtualClassMethodProc1969(TMethod method)
		{
			super(method);
		}

		public final TElElGamalPublicKeyCrypto invoke(byte[] algID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto)this.invokeObjectFunc(new Object[] {algID, manager, provider});
		}
	}

	private final static class VirtualClassMethodProc1979 extends FpcBaseProcVarType
	{
		public /*constructor*/ VirtualClassMethodProc1979()
		{
		}

		public /*constructor*/ VirtualClassMethodProc1979(Object instance, String methodName, Class[] methodParams)
		{
			super(instance, methodName, methodParams);
		}

		public /*constructor*/ VirtualClassMethodProc1979(TMethod method)
		{
			super(method);
		}

		public final TElElGamalPublicKeyCrypto invoke(int alg, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto)this.invokeObjectFunc(new Object[] {alg, manager, provider});
		}
	}

	private final static class VirtualClassMethodProc1989 extends FpcBaseProcVarType
	{
		public /*constructor*/ VirtualClassMethodProc1989()
		{
		}

		public /*constructor*/ VirtualClassMethodProc1989(Object instance, String methodName, Class[] methodParams)
		{
			super(instance, methodName, methodParams);
		}

		public /*constructor*/ VirtualClassMethodProc1989(TMethod method)
		{
			super(method);
		}

		public final TElElGamalPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElElGamalPublicKeyCrypto)this.invokeObjectFunc(new Object[] {manager, provider});
		}
	}

	private final static class VirtualClassMethodProc1999 extends FpcBaseProcVarType
	{
		public /*constructor*/ VirtualClassMethodProc1999()
		{
		}

		public /*constructor*/ VirtualClassMethodProc1999(Object instance, String methodName, Class[] methodParams)
		{
			super(instance, methodName, methodParams);
		}

		public /*constructor*/ VirtualClassMethodProc1999(TMethod method)
		{
			super(method);
		}

		public final TElElGamalPublicKeyCrypto invoke()
		{
			return (TElElGamalPublicKeyCrypto)this.invokeObjectFunc(new Object[] {});
		}
	}
}
