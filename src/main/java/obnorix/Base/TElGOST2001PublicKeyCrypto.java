/*
 * Wraps a crypto provider's GOST R 34.10-2001 context behind the base public-key engine's sign,
 * verify, encrypt and decrypt steps. Each operation follows the same order: an Init checks the key
 * material, builds a property list (hash OID plus any non-empty UKM, ephemeral key and CEK MAC)
 * and opens FContext. Each Update appends provider output to FSpool. A Final appends the last
 * output, may write FSpool out, and releases FContext. The static create methods build instances
 * through reflective method wrappers bound to the create__fpcvirtualclassmethod__ overloads, which
 * always construct this class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * FKeyMaterial, FContext, FBusy, FHashAlg, FWorkingThread and the encoding flags are not declared
 * here, so they come from the superclass. Only one operation's context can be open at a time
 * because every Init overwrites FContext.
 */
public class TElGOST2001PublicKeyCrypto extends obnorix.Base.TElPublicKeyCrypto
{
	/**
	 * Returns the stored array itself, not a copy. It is empty after reset and holds the
	 * provider's value after encryptFinal.
	 */
	public byte[] getUKM()
	{
		return FUKM;
	}

	public byte[] getEphemeralKey()
	{
		return FEphemeralKey;
	}

	public byte[] getCEKMAC()
	{
		return FCEKMAC;
	}

	/**
	 * Collects the output of every Update and Final call since the last Init. Each Init resets it
	 * to an empty array.
	 */
	protected byte[] FSpool;
	/**
	 * These three values reach the provider only through adjustContextProps during an Init.
	 * encryptFinal replaces them with what the provider reports.
	 */
	protected byte[] FUKM;
	protected byte[] FEphemeralKey;
	protected byte[] FCEKMAC;

	/**
	 * Runs the class-level constant setup once when the class loads. The helper it calls has an
	 * empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * While FBusy is true the call does nothing, so the old key stays in place without an error.
	 * Otherwise only GOST 2001 key material is accepted, and it is stored by reference.
	 */
	public void  setKeyMaterial( obnorix.Base.TElPublicKeyMaterial keyVal)
	{
		if (!FBusy)
		{
			if (keyVal instanceof obnorix.Base.TElGOST2001KeyMaterial)
			{
				FKeyMaterial = keyVal;
			}
			else
			{
				throw new obnorix.Base.EElPublicKeyCryptoError("Invalid key material type");
			}
		}
	}

	public boolean getSupportsEncryption()
	{
		return true;
	}

	public boolean getSupportsSigning()
	{
		return true;
	}

	/**
	 * Clones the array, so later edits to the caller's buffer do not change the stored value. It
	 * must be called before an Init, because the value is read only when the context is opened.
	 */
	public final void setUKM( byte[] bytesVal)
	{
		FUKM = SBBufferUtils.cloneArray(bytesVal);
	}

	public final void setEphemeralKey( byte[] bytesVal)
	{
		FEphemeralKey = SBBufferUtils.cloneArray(bytesVal);
	}

	public final void setCEKMAC( byte[] bytesVal)
	{
		FCEKMAC = SBBufferUtils.cloneArray(bytesVal);
	}

	/**
	 * Requires key material that reports a secret key. Both a null key and a key without a secret
	 * part raise the same "Bad key material" error before any provider work begins.
	 */
	protected void signInit( boolean detached)
	{
		// This starting value is always replaced by one of the two sign operations before it is
		// used.
		obnorix.Base.TSBPublicKeyOperation Operation = obnorix.Base.TSBPublicKeyOperation.pkoEncrypt;
		if (FKeyMaterial == null)
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
		}
		else
		{
			if (!FKeyMaterial.getSecretKey())
			{
				throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
			}
		}
		// Clears output left over from an earlier operation so it cannot mix with this signature.
		FSpool = new byte[0];
		obnorix.Base.TElCPParameters Props = new obnorix.Base.TElCPParameters();
		// The property list is freed in the finally block even if provider selection or signInit
		// throws, so the list never outlives this call.
		try
		{
			adjustContextProps(Props);
			if (detached)
			{
				Operation = obnorix.Base.TSBPublicKeyOperation.pkoSignDetached;
			}
			else
			{
				Operation = obnorix.Base.TSBPublicKeyOperation.pkoSign;
			}
			// The same property list is used both to choose a provider and to open the context. A
			// provider that rejects these properties is never asked to sign.
			obnorix.Base.TElCustomCryptoProvider Provider = getSuitableCryptoProvider(Operation, 29706, Props);
			// The context stays open in FContext until signFinal releases it. Calling signUpdate
			// before this point fails, because FContext.getCryptoProvider() would be called on
			// null.
			FContext = Provider.signInit(29706, FKeyMaterial.FCryptoKey, detached, Props, new TSBProgressFunc(), null);
		}
		finally
		{
                  {
                    // freeAndNil receives a one-element array so it can clear the reference. The
                    // cleared value is then copied back into Props.
                    Object[] TempObject = {Props};
                    SBUtils.freeAndNil(TempObject);
                    Props = (TElCPParameters)TempObject[0];
                  }
		}
	}

	/**
	 * Uses a two-pass call to the provider: query the size, then grow FSpool and write into it.
	 * For example, with 10 spooled bytes, the first call reporting 64 grows FSpool to 74. If the
	 * second call then reports 32, FSpool is trimmed to 42.
	 */
	protected void signUpdate( byte[] data, int datLen, int maxDatLen)
	{
		obnorix.Base.TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[][] Buf = {new byte[0]};
		int[] BufLen = {0};
	int TotalDatLen;
		// the first call only queries the output size
		Provider.signUpdate(FContext, data, datLen, maxDatLen, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
		// The current spool length is where the new output starts, and FSpool is treated as empty
		// when null.
		TotalDatLen = (FSpool != null ? FSpool.length : 0);
		// Grows FSpool to the queried size while keeping the bytes already there.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
		byte[][] Spool = {FSpool};
		// The array is wrapped so the provider can replace it. BufLen is updated by this call to
		// the number of bytes actually produced.
		Provider.signUpdate(FContext, data, datLen, maxDatLen, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
		// Trims to old length plus the count from the second call, dropping any unused space left
		// over from the size query.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
	}

	/**
	 * Finishes signing with the same query-grow-write-trim pattern, then emits everything spooled
	 * since signInit. All signature output therefore appears only here, never during signUpdate.
	 */
	protected void signFinal()
	{
		obnorix.Base.TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[][] Buf = {new byte[0]};
		int[] BufLen = {0};
		int TotalDatLen;
		Provider.signFinal(FContext, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
		TotalDatLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
		byte[][] Spool = {FSpool};
		Provider.signFinal(FContext, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
		// Writes the whole spool, including bytes produced by earlier signUpdate calls.
		writeToOutput(FSpool, 0, (FSpool != null ? FSpool.length : 0));
		// The context goes to releaseCryptoContext inside an array, and the slot's value
		// afterwards becomes FContext. A new signInit is needed before signing again.
		obnorix.Base.TElCustomCryptoProvider provider1 = FContext.getCryptoProvider();
		obnorix.Base.TElCustomCryptoContext[] p1_1 = {FContext};
		provider1.releaseCryptoContext(p1_1);
		FContext = p1_1[0];
	}

	/**
	 * Mirrors signInit but requires a public key, and passes data, datLen and maxDatLen unchanged
	 * to the provider's verifyInit.
	 */
	protected void verifyInit( boolean detached, byte[] data, int datLen, int maxDatLen)
	{
		obnorix.Base.TSBPublicKeyOperation Operation = obnorix.Base.TSBPublicKeyOperation.pkoEncrypt;
		if (FKeyMaterial == null)
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
		}
		else
		{
			if (!FKeyMaterial.getPublicKey())
			{
				throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
			}
		}
		FSpool = new byte[0];
		obnorix.Base.TElCPParameters Props = new obnorix.Base.TElCPParameters();
		try
		{
			adjustContextProps(Props);
			if (detached)
			{
				Operation = obnorix.Base.TSBPublicKeyOperation.pkoVerifyDetached;
			}
			else
			{
				Operation = obnorix.Base.TSBPublicKeyOperation.pkoVerify;
			}
			obnorix.Base.TElCustomCryptoProvider Provider = getSuitableCryptoProvider(Operation, 29706, Props);
			FContext = Provider.verifyInit(29706, FKeyMaterial.FCryptoKey, data, datLen, maxDatLen, Props, new TSBProgressFunc(), null);
		}
		finally
		{
                  {
                    Object[] TempObject = {Props};
                    SBUtils.freeAndNil(TempObject);
                    Props = (TElCPParameters)TempObject[0];
                  }
		}
	}

	/**
	 * Uses the same two-pass spool growth as signUpdate. Output is appended to FSpool after
	 * whatever earlier verifyUpdate calls produced.
	 */
	protected void verifyUpdate( byte[] data, int datLen, int maxDatLen)
	{
		obnorix.Base.TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[][] Buf = {new byte[0]};
	int[] BufLen = {0};
	int TotalDatLen;
		Provider.verifyUpdate(FContext, data, datLen, maxDatLen, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
		TotalDatLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
		byte[][] Spool = {FSpool};
		Provider.verifyUpdate(FContext, data, datLen, maxDatLen, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
	}

	/**
	 * Maps the provider's integer result to a verification result and always releases the context
	 * before returning. Callers must start again with verifyInit.
	 */
	protected obnorix.Base.TSBPublicKeyVerificationResult verifyFinal()
	{
		obnorix.Base.TSBPublicKeyVerificationResult result = obnorix.Base.TSBPublicKeyVerificationResult.pkvrSuccess;
		obnorix.Base.TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[][] Buf = {new byte[0]};
		int[] BufLen = {0};
    int TotalDatLen;
    int ErrorCode;
    // The return value of this size query is ignored. Only the code from the second call decides
    // the result.
    Provider.verifyFinal(FContext, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
    TotalDatLen = (FSpool != null ? FSpool.length : 0);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
    byte[][] Spool = {FSpool};
    ErrorCode = Provider.verifyFinal(FContext, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
    // Mapping: a negative value or anything above 2 gives failure, 0 gives success, 1 gives
    // invalid signature and 2 gives key not found. For example, -1 or 3 both yield pkvrFailure.
    if (ErrorCode < 0)
    {
    	result = obnorix.Base.TSBPublicKeyVerificationResult.pkvrFailure;
    }
    else
    {
    	if (ErrorCode == 0)
    	{
    		result = obnorix.Base.TSBPublicKeyVerificationResult.pkvrSuccess;
    	}
    	else
    	{
    		if (ErrorCode == 1)
    		{
    			result = obnorix.Base.TSBPublicKeyVerificationResult.pkvrInvalidSignature;
    		}
    		else
    		{
    			if (ErrorCode == 2)
    			{
    				result = obnorix.Base.TSBPublicKeyVerificationResult.pkvrKeyNotFound;
    			}
    			else
    			{
    				result = obnorix.Base.TSBPublicKeyVerificationResult.pkvrFailure;
    			}
    		}
    	}
    }
    // Release happens after the mapping, so the result is already fixed when FContext is replaced.
    obnorix.Base.TElCustomCryptoProvider provider1 = FContext.getCryptoProvider();
    obnorix.Base.TElCustomCryptoContext[] p1_1 = {FContext};
    provider1.releaseCryptoContext(p1_1);
    FContext = p1_1[0];
    return result;
	}

	/**
	 * Accepts only GOST 2001 key material that has a secret key; any other case throws before
	 * FSpool or FContext changes. The provider is chosen for the encrypt operation with the
	 * current UKM, ephemeral key and CEK MAC.
	 */
	protected void encryptInit()
	{
		if (!(FKeyMaterial instanceof obnorix.Base.TElGOST2001KeyMaterial))
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
		}
		else
		{
			if (!FKeyMaterial.getSecretKey())
			{
				throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
			}
		}
		// Resets the spool so encrypted output starts from an empty buffer.
		FSpool = new byte[0];
		obnorix.Base.TElCPParameters Props = new obnorix.Base.TElCPParameters();
		try
		{
			adjustContextProps(Props);
			obnorix.Base.TElCustomCryptoProvider Provider = getSuitableCryptoProvider(obnorix.Base.TSBPublicKeyOperation.pkoEncrypt, 29706, Props);
			FContext = Provider.encryptInit(29706, 0, FKeyMaterial.FCryptoKey, Props, new TSBProgressFunc(), null);
		}
		finally
		{
                  {
                    Object[] TempObject = {Props};
                    SBUtils.freeAndNil(TempObject);
                    Props = (TElCPParameters)TempObject[0];
                  }
		}
	}

	/**
	 * Appends ciphertext with the same query-grow-write-trim steps as signUpdate. Nothing is
	 * written out until encryptFinal.
	 */
	protected void encryptUpdate( byte[] data, int datLen, int maxDatLen)
	{
		obnorix.Base.TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[][] Buf = {new byte[0]};
    int[] BufLen = {0};
    int TotalDatLen;
    Provider.encryptUpdate(FContext, data, datLen, maxDatLen, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
    TotalDatLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
    byte[][] Spool = {FSpool};
    Provider.encryptUpdate(FContext, data, datLen, maxDatLen, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
	}

	/**
	 * Completes encryption, writes the full spool, reads back the provider's GOST properties, and
	 * only then releases the context.
	 */
	protected void encryptFinal()
	{
		TSBProgressFunc ProgressProc = new TSBProgressFunc();
		obnorix.Base.TElCustomCryptoProvider Provider;
		byte[][] Buf = {new byte[0]};
    int[] BufLen = {0};
    int TotalDatLen;
    // The progress wrapper built here depends only on whether a working thread exists. The
    // provider calls below are each given a fresh empty wrapper.
    if (FWorkingThread == null)
    {
    	new TSBProgressFunc().fpcDeepCopy(ProgressProc);
    }
    else
    {
    	new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class<?>[] {long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(ProgressProc);
    }
    Provider = FContext.getCryptoProvider();
    Provider.encryptFinal(FContext, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
    TotalDatLen = (FSpool != null ? FSpool.length : 0);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
    byte[][] Spool = {FSpool};
    Provider.encryptFinal(FContext, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
    // TotalDatLen + BufLen[0] equals the trimmed spool length, so exactly the collected ciphertext
    // is written.
    writeToOutput(FSpool, 0, TotalDatLen + BufLen[0]);
    // Must run before the context is released, because saveContextProps reads UKM, ephemeral key
    // and CEK MAC from FContext.
    saveContextProps();
    obnorix.Base.TElCustomCryptoProvider provider1 = FContext.getCryptoProvider();
    obnorix.Base.TElCustomCryptoContext[] p1_1 = {FContext};
    provider1.releaseCryptoContext(p1_1);
    FContext = p1_1[0];
	}

	/**
	 * Applies the same checks as encryptInit and selects a provider for the decrypt operation,
	 * using whatever UKM, ephemeral key and CEK MAC were set beforehand.
	 */
	protected void decryptInit()
	{
		if (!(FKeyMaterial instanceof obnorix.Base.TElGOST2001KeyMaterial))
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
		}
		else
		{
			if (!FKeyMaterial.getSecretKey())
			{
				throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
			}
		}
		FSpool = new byte[0];
		obnorix.Base.TElCPParameters Props = new obnorix.Base.TElCPParameters();
		try
		{
			adjustContextProps(Props);
			obnorix.Base.TElCustomCryptoProvider Provider = getSuitableCryptoProvider(obnorix.Base.TSBPublicKeyOperation.pkoDecrypt, 29706, Props);
			FContext = Provider.decryptInit(29706, 0, FKeyMaterial.FCryptoKey, Props, new TSBProgressFunc(), null);
		}
		finally
		{
                  {
                    Object[] TempObject = {Props};
                    SBUtils.freeAndNil(TempObject);
                    Props = (TElCPParameters)TempObject[0];
                  }
		}
	}

	/**
	 * Appends plaintext with the same two-pass spool growth used by the other Update methods.
	 */
	protected void decryptUpdate( byte[] data, int datLen, int maxDatLen)
	{
		obnorix.Base.TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[][] Buf = {new byte[0]};
    int[] BufLen = {0};
    int TotalDatLen;
    Provider.decryptUpdate(FContext, data, datLen, maxDatLen, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
    TotalDatLen = (FSpool != null ? FSpool.length : 0);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
    byte[][] Spool = {FSpool};
    Provider.decryptUpdate(FContext, data, datLen, maxDatLen, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
	}

	/**
	 * Same sequence as encryptFinal except that provider properties are not saved back. FUKM,
	 * FEphemeralKey and FCEKMAC therefore keep the values they had before decryptInit.
	 */
	protected void decryptFinal()
	{
		TSBProgressFunc ProgressProc = new TSBProgressFunc();
		obnorix.Base.TElCustomCryptoProvider Provider;
		byte[][] Buf = {new byte[0]};
		int[] BufLen = {0};
    int TotalDatLen;
    if (FWorkingThread == null)
    {
    	new TSBProgressFunc().fpcDeepCopy(ProgressProc);
    }
    else
    {
    	new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class<?>[] {long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(ProgressProc);
    }
    Provider = FContext.getCryptoProvider();
    Provider.decryptFinal(FContext, Buf, 0, BufLen, null, new TSBProgressFunc(), null);
    TotalDatLen = (FSpool != null ? FSpool.length : 0);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[TotalDatLen + BufLen[0]], false, true);
    byte[][] Spool = {FSpool};
    Provider.decryptFinal(FContext, Spool, TotalDatLen, BufLen, null, new TSBProgressFunc(), null);
    FSpool = (byte[]) system.fpc_setlength_dynarr_generic(Spool[0], new byte[TotalDatLen + BufLen[0]], false, true);
    // Writes all plaintext collected since decryptInit in one call.
    writeToOutput(FSpool, 0, TotalDatLen + BufLen[0]);
    obnorix.Base.TElCustomCryptoProvider provider1 = FContext.getCryptoProvider();
    obnorix.Base.TElCustomCryptoContext[] p1_1 = {FContext};
    provider1.releaseCryptoContext(p1_1);
    FContext = p1_1[0];
	}

	/**
	 * Gives a fixed size based only on the operation's ordinal. The data and length arguments do
	 * not affect the result, but the key material must still be GOST 2001.
	 */
	protected int estimateOutputSize( byte[] data, int datLen, int maxDatLen, obnorix.Base.TSBPublicKeyOperation operation)
	{
		int result = 0;
		if (!(getKeyMaterial() instanceof obnorix.Base.TElGOST2001KeyMaterial))
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Bad key material");
		}
		switch (operation.fpcOrdinal())
		{
			// Ordinals 0 and 1 give 32, 3 gives 64, 4 gives 0, and any other ordinal, 2 included,
			// throws "Unsupported operation".
			case 0:
			case 1:
				result = 32;
				break;
			case 3:
				result = 64;
				break;
			case 4:
				result = 0;
				break;
			default:
				throw new obnorix.Base.EElPublicKeyCryptoError("Unsupported operation");
		}
		return result;
	}

	/**
	 * Converts the OID to an algorithm id with getAlgorithmByOID, then applies the integer check.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> type, byte[] oidValue)
	{
		return isAlgorithmSupported(type, obnorix.Base.SBConstants.getAlgorithmByOID(oidValue, false));
	}

	/**
	 * Restores defaults: input treated as a hash, binary input and output encodings, the fixed
	 * hash id, and empty GOST properties. After this call, an Init passes only the hash property.
	 */
	protected void reset()
	{
		FInputIsHash = true;
		FInputEncoding = obnorix.Base.TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = obnorix.Base.TSBPublicKeyCryptoEncoding.pkeBinary;
		FHashAlg = 28940;
		FUKM = new byte[0];
		FEphemeralKey = new byte[0];
		FCEKMAC = new byte[0];
	}

	/**
	 * Adds the base properties first, then the hash algorithm OID. Each GOST value is added only
	 * when non-empty, so a null or zero-length array simply leaves that property out.
	 */
	protected void adjustContextProps( obnorix.Base.TElCPParameters props)
	{
		super.adjustContextProps(props);
		props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), obnorix.Base.SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte)0);
		if ((FUKM != null ? FUKM.length : 0) > 0)
		{
			props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM), FUKM, (byte)0);
		}
		if ((FEphemeralKey != null ? FEphemeralKey.length : 0) > 0)
		{
			props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY), FEphemeralKey, (byte)0);
		}
		if ((FCEKMAC != null ? FCEKMAC.length : 0) > 0)
		{
			props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC), FCEKMAC, (byte)0);
		}
	}

	/**
	 * Copies the three GOST properties out of the open context, with null as the default when a
	 * property is absent. The arrays are cloned, so releasing the context does not touch the
	 * stored copies.
	 */
	protected void saveContextProps()
	{
		super.saveContextProps();
		FUKM = SBBufferUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_UKM), null));
		FEphemeralKey = SBBufferUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY), null));
		FCEKMAC = SBBufferUtils.cloneArray(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC), null));
	}

	/**
	 * Each constructor calls super() and then the matching initialize overload. The forms without
	 * an algorithm argument use 29706.
	 */
	public TElGOST2001PublicKeyCrypto(byte[] oidValue, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super();
		initialize(oidValue, provider);
	}

	public TElGOST2001PublicKeyCrypto(int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super();
		initialize(algorithm, provider);
	}

	public TElGOST2001PublicKeyCrypto(obnorix.Base.TElCustomCryptoProvider provider)
	{
		super();
		initialize(29706, provider);
	}

	public TElGOST2001PublicKeyCrypto(byte[] oidValue, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
	{
		super();
		initialize(oidValue, anOwner, aProvider);
	}

	public TElGOST2001PublicKeyCrypto(int algorithm, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
	{
		super();
		initialize(algorithm, anOwner, aProvider);
	}

	public TElGOST2001PublicKeyCrypto(obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
	{
		super();
		initialize(29706, anOwner, aProvider);
	}

	/**
	 * Passes a null provider into the single-argument initialize path.
	 */
	public TElGOST2001PublicKeyCrypto()
	{
		super();
		initialize(null);
	}

	/**
	 * The base initialize runs before the algorithm check, so an unsupported OID throws after the
	 * base setup is done. FHashAlg is set only when the check passes.
	 */
	protected void initialize(byte[] oidValue, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(getClass(), oidValue))
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}

	/**
	 * Like the OID form but checks the integer id directly. Only ids accepted by
	 * isAlgorithmSupported get past the error.
	 */
	protected void initialize(int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
	{
		super.initialize(provider);
		if (!isAlgorithmSupported(getClass(), algorithm))
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}

	/**
	 * Supplies 29706 as the algorithm, so this path always passes the algorithm check below.
	 */
	protected void initialize(obnorix.Base.TElCustomCryptoProvider provider)
	{
		initialize(29706, provider);
	}

	/**
	 * Same order as the provider-only forms: base setup with manager and provider, then the OID
	 * check, then the hash id.
	 */
	protected void initialize(byte[] oidValue, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
	{
		super.initialize(anOwner, aProvider);
		if (!isAlgorithmSupported(getClass(), oidValue))
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}

	protected void initialize(int algorithm, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
	{
		super.initialize(anOwner, aProvider);
		if (!isAlgorithmSupported(getClass(), algorithm))
		{
			throw new obnorix.Base.EElPublicKeyCryptoError("Unsupported algorithm: %s");
		}
		FHashAlg = 28940;
	}

	/**
	 * Defaults the algorithm to 29706 and forwards the manager and provider unchanged.
	 */
	protected void initialize(obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
	{
		initialize(29706, anOwner, aProvider);
	}

	/**
	 * Adds nothing to the base destructor.
	 */
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Wraps a call target so create(cls) can invoke it and get back a typed instance. It can be
	 * built empty, bound by target, method name and parameter types, or built from a TMethod.
	 * invoke casts whatever invokeObjectFunc returns.
	 */
	static private final class CreateNoArgs extends FpcBaseProcVarType
	{
		public CreateNoArgs()
		{
		}
		public CreateNoArgs(Object self, String handlerName, Class<?>[] argTypes)
		{
			super(self, handlerName, argTypes);
		}
		public CreateNoArgs(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElGOST2001PublicKeyCrypto invoke()
		{
			return (TElGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[0]);
		}
	}

	/**
	 * Same wrapper shape as CreateNoArgs. invoke passes algorithm and provider in that order, so
	 * the bound method's parameter list must match.
	 */
	static private final class CreateIntProvider extends FpcBaseProcVarType
	{
		public CreateIntProvider()
		{
		}
		public CreateIntProvider(Object self, String handlerName, Class<?>[] argTypes)
		{
			super(self, handlerName, argTypes);
		}
		public CreateIntProvider(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElGOST2001PublicKeyCrypto invoke(int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{algorithm, provider});
		}
	}

	/**
	 * Passes only the provider to the bound method and casts the result to this class.
	 */
	static private final class CreateProvider extends FpcBaseProcVarType
	{
		public CreateProvider()
		{
		}
		public CreateProvider(Object self, String handlerName, Class<?>[] argTypes)
		{
			super(self, handlerName, argTypes);
		}
		public CreateProvider(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElGOST2001PublicKeyCrypto invoke(obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{provider});
		}
	}

	/**
	 * Passes OID bytes, manager and provider in that order to the bound method.
	 */
	static private final class CreateBytesManagerProvider extends FpcBaseProcVarType
	{
		public CreateBytesManagerProvider()
		{
		}
		public CreateBytesManagerProvider(Object self, String handlerName, Class<?>[] argTypes)
		{
			super(self, handlerName, argTypes);
		}
		public CreateBytesManagerProvider(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElGOST2001PublicKeyCrypto invoke(byte[] oidValue, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
		{
			return (TElGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{oidValue, anOwner, aProvider});
		}
	}

	/**
	 * Passes the algorithm id, manager and provider, matching the three-argument integer create
	 * overload.
	 */
	static private final class CreateIntManagerProvider extends FpcBaseProcVarType
	{
		public CreateIntManagerProvider()
		{
		}
		public CreateIntManagerProvider(Object self, String handlerName, Class<?>[] argTypes)
		{
			super(self, handlerName, argTypes);
		}
		public CreateIntManagerProvider(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElGOST2001PublicKeyCrypto invoke(int algorithm, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
		{
			return (TElGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{algorithm, anOwner, aProvider});
		}
	}

	/**
	 * Passes manager and provider. It is used by the create overload that defaults the algorithm.
	 */
	static private final class CreateManagerProvider extends FpcBaseProcVarType
	{
		public CreateManagerProvider()
		{
		}
		public CreateManagerProvider(Object self, String handlerName, Class<?>[] argTypes)
		{
			super(self, handlerName, argTypes);
		}
		public CreateManagerProvider(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElGOST2001PublicKeyCrypto invoke(obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
		{
			return (TElGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{anOwner, aProvider});
		}
	}

	/**
	 * Passes OID bytes and provider to the bound method and casts the result to this class.
	 */
	static private final class CreateBytesProvider extends FpcBaseProcVarType
	{
		public CreateBytesProvider()
		{
		}
		public CreateBytesProvider(Object self, String handlerName, Class<?>[] argTypes)
		{
			super(self, handlerName, argTypes);
		}
		public CreateBytesProvider(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElGOST2001PublicKeyCrypto invoke(byte[] oidValue, obnorix.Base.TElCustomCryptoProvider provider)
		{
			return (TElGOST2001PublicKeyCrypto)invokeObjectFunc(new Object[]{oidValue, provider});
		}
	}
/**
 * Binds a wrapper to cls and the name create__fpcvirtualclassmethod__, deep-copies it into method,
 * then invokes it. The type list starts with Class.class to match the first parameter of the
 * static overloads.
 */
public static TElGOST2001PublicKeyCrypto create(Class<? extends  TElPublicKeyCrypto> cls)
{
CreateNoArgs method = new CreateNoArgs();
((FpcBaseProcVarType)new CreateNoArgs(cls, "create__fpcvirtualclassmethod__",new Class<?>[]{Class.class})).fpcDeepCopy(method);
return method.invoke();
}
/**
 * Same steps as create(cls). The listed types must line up exactly with the int and provider
 * overload, or the named method is not found.
 */
public static TElGOST2001PublicKeyCrypto create(Class<? extends  TElPublicKeyCrypto> cls, int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
{
CreateIntProvider method = new CreateIntProvider();
((FpcBaseProcVarType)new CreateIntProvider(cls, "create__fpcvirtualclassmethod__",new Class<?>[]{Class.class, int.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(method);
return method.invoke(algorithm, provider);
}
/**
 * Uses the four-type list for the int, manager and provider overload.
 */
public static TElGOST2001PublicKeyCrypto create(Class<? extends  TElPublicKeyCrypto> cls, int algorithm, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
{
CreateIntManagerProvider method = new CreateIntManagerProvider();
((FpcBaseProcVarType)new CreateIntManagerProvider(cls, "create__fpcvirtualclassmethod__",new Class<?>[]{Class.class, int.class, obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(method);
return method.invoke(algorithm, anOwner, aProvider);
}
/**
 * Uses the provider-only overload. Its instance gets algorithm 29706 through the constructor.
 */
public static TElGOST2001PublicKeyCrypto create(Class<? extends  TElPublicKeyCrypto> cls, obnorix.Base.TElCustomCryptoProvider provider)
{
CreateProvider method = new CreateProvider();
((FpcBaseProcVarType)new CreateProvider(cls, "create__fpcvirtualclassmethod__",new Class<?>[]{Class.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(method);
return method.invoke(provider);
}
/**
 * Uses the manager and provider overload, which also defaults the algorithm to 29706.
 */
public static TElGOST2001PublicKeyCrypto create(Class<? extends  TElPublicKeyCrypto> cls, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
{
CreateManagerProvider method = new CreateManagerProvider();
((FpcBaseProcVarType)new CreateManagerProvider(cls, "create__fpcvirtualclassmethod__",new Class<?>[]{Class.class, obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(method);
return method.invoke(anOwner, aProvider);
}
/**
 * Class.forName("[B") yields the byte[] class, which is why this method declares
 * ClassNotFoundException.
 */
public static TElGOST2001PublicKeyCrypto create(Class<? extends  TElPublicKeyCrypto> cls, byte[] oidValue, obnorix.Base.TElCustomCryptoProvider provider) throws java.lang.ClassNotFoundException
{
CreateBytesProvider method = new CreateBytesProvider();
((FpcBaseProcVarType)new CreateBytesProvider(cls, "create__fpcvirtualclassmethod__",new Class<?>[]{Class.class, Class.forName("[B"), obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(method);
return method.invoke(oidValue, provider);
}
/**
 * Uses the byte[] class lookup as well, for the OID, manager and provider overload.
 */
public static TElGOST2001PublicKeyCrypto create(Class<? extends  TElPublicKeyCrypto> cls, byte[] oidValue, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider) throws java.lang.ClassNotFoundException
{
CreateBytesManagerProvider method = new CreateBytesManagerProvider();
((FpcBaseProcVarType)new CreateBytesManagerProvider(cls, "create__fpcvirtualclassmethod__",new Class<?>[]{Class.class, Class.forName("[B"), obnorix.Base.TElCustomCryptoProviderManager.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(method);
return method.invoke(oidValue, anOwner, aProvider);
}
/**
 * The cls argument is ignored; these targets always construct TElGOST2001PublicKeyCrypto with the
 * given arguments.
 */
public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends  TElPublicKeyCrypto> cls)
{
return new TElGOST2001PublicKeyCrypto();
}
public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends  TElPublicKeyCrypto> cls, int algorithm, obnorix.Base.TElCustomCryptoProvider provider)
{
return new TElGOST2001PublicKeyCrypto(algorithm, provider);
}
public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends  TElPublicKeyCrypto> cls, int algorithm, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
{
return new TElGOST2001PublicKeyCrypto(algorithm, anOwner, aProvider);
}
public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends  TElPublicKeyCrypto> cls, obnorix.Base.TElCustomCryptoProvider provider)
{
return new TElGOST2001PublicKeyCrypto(provider);
}
public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends  TElPublicKeyCrypto> cls, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
{
return new TElGOST2001PublicKeyCrypto(anOwner, aProvider);
}
public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends  TElPublicKeyCrypto> cls, byte[] oidValue, obnorix.Base.TElCustomCryptoProvider provider)
{
return new TElGOST2001PublicKeyCrypto(oidValue, provider);
}
public static TElGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends  TElPublicKeyCrypto> cls, byte[] oidValue, obnorix.Base.TElCustomCryptoProviderManager anOwner, obnorix.Base.TElCustomCryptoProvider aProvider)
{
return new TElGOST2001PublicKeyCrypto(oidValue, anOwner, aProvider);
}
/**
 * Has an empty body; the static initializer calls it once.
 */
static public void fpc_init_typed_consts_helper()
{
}
/**
 * Delegates to the base class lookup instead of returning this class's text directly.
 */
static protected String getDescription(Class<? extends TElPublicKeyCrypto> cls)
{
return TElPublicKeyCrypto.getDescription(cls);
}
/**
 * Returns this class's fixed description text.
 */
static protected String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls)
{
return "Implements GOST 34.10-2001 digital signature and key derivation operations.";
}
static protected String getName(Class<? extends TElPublicKeyCrypto> cls)
{
return TElPublicKeyCrypto.getName(cls);
}
/**
 * Returns this class's fixed display name.
 */
static protected String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls)
{
return "GOST R 34.10-2001";
}
/**
 * Both overloads delegate to the base class with the same arguments. initialize reaches the
 * algorithm check through them.
 */
static protected boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, int algorithm)
{
return TElPublicKeyCrypto.isAlgorithmSupported(cls, algorithm);
}
static protected boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, byte[] oidValue)
{
return TElPublicKeyCrypto.isAlgorithmSupported(cls, oidValue);
}
/**
 * Accepts exactly three ids: 26, 24 and 29706. Any other id returns false.
 */
static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int algorithm)
{
return algorithm == 26 || algorithm == 24 || algorithm == 29706;
}
}
