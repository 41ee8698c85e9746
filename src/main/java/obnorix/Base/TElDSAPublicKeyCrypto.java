/*
 * Adapts DSA signing and verification to a pluggable crypto provider and converts DSA signatures
 * between their encoded form and separate r and s values through SBDSA. A call to signInit or
 * verifyInit checks the key material, builds context parameters that carry the hash algorithm OID,
 * picks a provider and stores the new context in FContext. Each update call then appends the
 * provider's output to FSpool. The matching final call writes FSpool out and releases the context.
 * The calls must come in the order init, update, final, because update and final read FContext and
 * FSpool without checking them. The constructors and initialize overloads resolve FOID and
 * FHashAlg from an OID or an algorithm code, and the static create overloads forward to matching
 * create__fpcvirtualclassmethod__ factories.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Implements DSA signing.
 */
public class TElDSAPublicKeyCrypto extends TElPublicKeyCrypto 
{
	/**
	 * Algorithm OID stored by initialize. The integer-based initialize leaves it empty when the
	 * code cannot be mapped, and then throws.
	 */
	protected byte[] FOID;
	
	/**
	 * Output collected across the update and final calls. signInit and verifyInit reset it to
	 * empty, each update grows it, and the final call writes all of it out.
	 */
	protected byte[] FSpool;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Always false: this class has only sign and verify paths.
	 */
	public boolean getSupportsEncryption() {
		return false;
	}
	
	public boolean getSupportsSigning() {
		return true;
	}
	
	/**
	 * While FBusy is set the call returns silently and the old material stays. Material that is
	 * not TElDSAKeyMaterial is rejected before the assignment, so FKeyMaterial never holds another
	 * key type through this setter.
	 */
	public void setKeyMaterial(TElPublicKeyMaterial aValue) {
		if (FBusy)
			return;
		
		if (!(aValue instanceof TElDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		
		FKeyMaterial = aValue;
	}
	
	/**
	 * Only the signature hash algorithm is taken from the identifier, and only after its type is
	 * checked.
	 */
	public void loadParameters(TElAlgorithmIdentifier method) 	{
		if (!(method instanceof TElDSAAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		
		setHashAlgorithm(method.getSignatureHashAlgorithm());
	}
	
	/**
	 * Only checks the identifier type and writes nothing into it.
	 */
	public void saveParameters(TElAlgorithmIdentifier method) 	{
		if (!(method instanceof TElDSAAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
	}
	
	/**
	 * Uses a capacity protocol: outSize[0] comes in as the room at output[0] from outOffset and
	 * goes out as the size SBDSA needed. Bytes are copied only when they fit. For example, a
	 * caller passing 0 gets no bytes, and if SBDSA reports 46 then outSize[0] becomes 46 so the
	 * call can be repeated with enough room.
	 */
	public final void encodeSignature(byte[] sig, int sigInOffset, int sigInSize, byte[] hash, int hashOffset, int hashSize, byte[][] output, int outOffset, int[] outSize) {
		 byte[] sigBuf = SBBufferUtils.cloneArray(sig, sigInOffset, sigInSize);
		 byte[] hashBuf = SBBufferUtils.cloneArray(hash, hashOffset, hashSize);
		 // The scratch buffer gets the caller's capacity so SBDSA writes into an array of that
		 // size rather than directly into the caller's array.
		 byte[] outBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[outSize[0]], false, true);
		 
		 int[] size = new int[] { outSize[0] };
		 byte[][] outRef = new byte[1][];
		 outRef[0] = outBuf;
		 SBDSA.encodeSignature(sigBuf, hashBuf, outRef, size);
		 // Read back from the holder because SBDSA may replace the array it was given.
		 outBuf = outRef[0];
		 if (outSize[0] >= size[0])
			SBBufferUtils.sbMove(outBuf, 0, output[0], outOffset, size[0]);
		 // Set even when nothing was copied, so the caller always learns the required size.
		 outSize[0] = size[0];
		 byte[][] sigRef = new byte[1][];
		 sigRef[0] = sigBuf;
		 byte[][] hashRef = new byte[1][];
		 hashRef[0] = hashBuf;
		 byte[][] outBufRef = new byte[1][];
		 outBufRef[0] = outBuf;
		 // The temporary copies go through SBUtils.releaseArrays, which takes holders so it can
		 // reset each reference.
		 SBUtils.releaseArrays(sigRef, hashRef, outBufRef);
	}
	
	/**
	 * sig is <r, s>
	 */
	public final void decodeSignature(byte[] sig, int sigInOffset, int sigInSize, byte[][] r, int rOffset, int[] rSize, byte[][] s, int sOffset, int[] sSize) {
		 // Works on a copy of the encoded signature and on scratch buffers sized to the caller's
		 // capacities for r and s.
		 byte[] inBuf = SBBufferUtils.cloneArray(sig, sigInOffset, sigInSize);
		 byte[] rBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[rSize[0]], false, true);
		 byte[] sBuf = (byte[]) system.fpc_setlength_dynarr_generic(new byte[0], new byte[sSize[0]], false, true);
		 
		 int[] prSize = new int[] {rSize[0]};
		 int[] psSize = new int[] {sSize[0]};
		 byte[][] rRef = new byte[1][];
		 rRef[0] = rBuf;
		 byte[][] sRef = new byte[1][];
		 sRef[0] = sBuf;
		 SBDSA.decodeSignature(inBuf, rRef, prSize, sRef, psSize);
		 rBuf = rRef[0];
		 sBuf = sRef[0];
		 // Both parts must fit before either is copied; if only one fits, the caller gets neither
		 // but still receives both required sizes below.
		 if (rSize[0] >= prSize[0] && sSize[0] >= psSize[0]) {
			SBBufferUtils.sbMove(rBuf, 0, r[0], rOffset, prSize[0]);
			SBBufferUtils.sbMove(sBuf, 0, s[0], sOffset, psSize[0]);
		 }
		 rSize[0] = prSize[0];
		 sSize[0] = psSize[0];
		 byte[][] rBufRef = new byte[1][];
		 rBufRef[0] = rBuf;
		 byte[][] sBufRef = new byte[1][];
		 sBufRef[0] = sBuf;
		 byte[][] inBufRef = new byte[1][];
		 inBufRef[0] = inBuf;
		 SBUtils.releaseArrays(rBufRef, sBufRef, inBufRef);
	}
	
	/**
	 * Needs DSA material that holds a secret key. The same algorithm code 29698 both selects the
	 * provider and opens the signing context, so the two must be kept equal.
	 */
	protected void signInit(boolean detached) {
		TSBPublicKeyOperation operation = detached ? TSBPublicKeyOperation.pkoSignDetached : TSBPublicKeyOperation.pkoSign;
		
		if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		
		if (!FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Bad key material");
		
		// Cleared here so output from an earlier operation is never prepended to this one.
		FSpool = new byte[0];
		
		TElCPParameters parameters = new TElCPParameters(); try {
			// The parameters must be filled before the provider lookup so it can take the hash
			// algorithm property into account.
			adjustContextProps(parameters);
			
			int pkAlgorithm = 29698;
			
			TElCustomCryptoProvider provider = getSuitableCryptoProvider(operation, pkAlgorithm, parameters);
			
			FContext = provider.signInit(pkAlgorithm, FKeyMaterial.FCryptoKey, detached, parameters, new TSBProgressFunc(), null);
		} finally {
			// Runs even if the lookup or signInit throws. freeAndNil takes a holder so it can
			// clear the reference it frees.
			Object[] paramsRef = new Object[1];
			paramsRef[0] = parameters;
			SBUtils.freeAndNil(paramsRef);
			parameters = (TElCPParameters) paramsRef[0];
		}
	}
	
	/**
	 * Grows FSpool in two provider calls: the first, with an empty buffer, gives the maximum size;
	 * the second writes at offset bufSize; the third step trims FSpool to what was written. For
	 * example, with 10 spooled bytes, a reported need of 8 and 0 bytes written, FSpool grows to 18
	 * and is trimmed back to 10.
	 */
	protected void signUpdate(byte[] input, int offset, int size) {
		int outSize = 0;
		int bufSize = 0;
		byte[] outBuf = new byte[0];
		
		TElCustomCryptoProvider provider = FContext.getCryptoProvider();
		
		// the first call only reports the required output size
		byte[][] outRef = new byte[1][]; outRef[0] = outBuf;
		int[] probeSize = new int[] {outSize};
		provider.signUpdate(FContext, input, offset, size, outRef, 0, probeSize, null, new TSBProgressFunc(), null);
		outBuf = outRef[0];
		outSize = probeSize[0];
		
		bufSize = (FSpool != null ? FSpool.length : 0);
		// Growing keeps the existing bytes, so the new output lands after earlier update output.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + outSize], false, true);
		
		int[] sizeRef = new int[] { outSize };
		byte[][] outSpool = new byte[1][];
		outSpool[0] = FSpool;
		provider.signUpdate(FContext, input, offset, size, outSpool, bufSize, sizeRef, null, new TSBProgressFunc(), null);
		FSpool = outSpool[0];
		
		// sizeRef now holds the count the provider actually wrote, which may be below the probed
		// size.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + sizeRef[0]], false, true);
	}
	
	/**
	 * Requires a context opened by signInit. The provider's final output is appended to the spool
	 * in the same way as in signUpdate, and then the whole spool is passed to writeToOutput in one
	 * call.
	 */
	protected void signFinal() {
		TSBProgressFunc progressFunc = new TSBProgressFunc();
		// Without a working thread a plain progress function is copied; with one, the progress
		// function is bound to the thread's progressHandler method with the listed parameter
		// types.
		if (FWorkingThread == null)
			new TSBProgressFunc().fpcDeepCopy(progressFunc);
		else
			new TSBProgressFunc((TElPublicKeyCryptoWorkingThread) FWorkingThread, "progressHandler", new Class[] {long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(progressFunc);
		
		int outSize = 0;
		int bufSize = 0;
		byte[] outBuf = new byte[0];
		
		TElCustomCryptoProvider localProvider = FContext.getCryptoProvider();
		
		// the first call only reports the required output size
		byte[][] outRef = new byte[1][]; outRef[0] = outBuf;
		int[] probeSize = new int[] {outSize};
		localProvider.signFinal(FContext, outRef, 0, probeSize, null, new TSBProgressFunc(), null);
		outBuf = outRef[0];
		outSize = probeSize[0];
		
		bufSize = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + outSize], false, true);
		
		int[] sizeRef = new int[] { outSize };
		byte[][] outSpool = new byte[1][];
		outSpool[0] = FSpool;
		localProvider.signFinal(FContext, outSpool, bufSize, sizeRef, null, new TSBProgressFunc(), null);
		FSpool = outSpool[0];
		
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + sizeRef[0]], false, true);
		
		// Signature bytes leave the object only here; update calls merely accumulate them.
		writeToOutput(FSpool, 0, (FSpool != null ? FSpool.length : 0));
		
		// releaseCryptoContext takes a holder, so FContext gets whatever value the release leaves
		// in it.
		TElCustomCryptoContext[] containerRef = new TElCustomCryptoContext[] { FContext };
		FContext.getCryptoProvider().releaseCryptoContext(containerRef);
		FContext = containerRef[0];
	}
	
	/**
	 * Mirrors signInit, but requires the public part of the key, and hands the input range to the
	 * provider's verifyInit along with the key.
	 */
	protected void verifyInit(boolean detached, byte[] input, int offset, int size) {
		TSBPublicKeyOperation operation = detached ? TSBPublicKeyOperation.pkoVerifyDetached : TSBPublicKeyOperation.pkoVerify;
		
		if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Bad key material");
		
		if (!FKeyMaterial.getPublicKey())
			throw new EElPublicKeyCryptoError("Bad key material");
		
		// A fresh spool per verification, so earlier data cannot leak into this result.
		FSpool = new byte[0];
		
		TElCPParameters parameters = new TElCPParameters(); try {
			adjustContextProps(parameters);
			
			TElCustomCryptoProvider provider = getSuitableCryptoProvider(operation, 29698, parameters);
			
			FContext = provider.verifyInit(29698, FKeyMaterial.FCryptoKey, input, offset, size, parameters, new TSBProgressFunc(), null);
		} finally {
			Object[] paramsRef = new Object[1];
			paramsRef[0] = parameters;
			SBUtils.freeAndNil(paramsRef);
			parameters = (TElCPParameters) paramsRef[0];
		}
	}
	
	/**
	 * Uses the same probe, grow, write and trim sequence as signUpdate, appending verification
	 * output to FSpool.
	 */
	protected void verifyUpdate(byte[] input, int offset, int size) {
		int outSize = 0;
		int bufSize = 0;
		byte[] outBuf = new byte[0];
		
		TElCustomCryptoProvider localProvider = FContext.getCryptoProvider();
		
		// the first call only reports the required output size
		byte[][] outRef = new byte[1][]; outRef[0] = outBuf;
		int[] probeSize = new int[] {outSize};
		localProvider.verifyUpdate(FContext, input, offset, size, outRef, 0, probeSize, null, new TSBProgressFunc(), null);
		outBuf = outRef[0];
		outSize = probeSize[0];
		
		bufSize = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + outSize], false, true);
		
		int[] sizeRef = new int[] { outSize };
		byte[][] outSpool = new byte[1][];
		outSpool[0] = FSpool;
		localProvider.verifyUpdate(FContext, input, offset, size, outSpool, bufSize, sizeRef, null, new TSBProgressFunc(), null);
		FSpool = outSpool[0];
		
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + sizeRef[0]], false, true);
	}
	
	/**
	 * Spools the provider's final output like signFinal, and also turns the integer code returned
	 * by the second verifyFinal call into a verification result.
	 */
	protected TSBPublicKeyVerificationResult verifyFinal() {
		TSBPublicKeyVerificationResult result;
		
		TSBProgressFunc progressFunc = new TSBProgressFunc();
		
		if (FWorkingThread == null)
			new TSBProgressFunc().fpcDeepCopy(progressFunc);
		else
			new TSBProgressFunc((TElPublicKeyCryptoWorkingThread) FWorkingThread, "progressHandler", new Class[] {long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(progressFunc);
		
		// A placeholder only; every branch below overwrites it.
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		int outSize = 0;
		int bufSize = 0;
		int dummy = 0;
		byte[] outBuf = new byte[0];
		
		TElCustomCryptoProvider localProvider = FContext.getCryptoProvider();
		
		// the first call only reports the required output size
		byte[][] outRef = new byte[1][]; outRef[0] = outBuf;
		int[] probeSize = new int[] {outSize};
		localProvider.verifyFinal(FContext, outRef, 0, probeSize, null, new TSBProgressFunc(), null);
		outBuf = outRef[0];
		outSize = probeSize[0];
		
		bufSize = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + outSize], false, true);
		
		int[] sizeRef = new int[] { outSize };
		byte[][] outSpool = new byte[1][];
		outSpool[0] = FSpool;
		dummy = localProvider.verifyFinal(FContext, outSpool, bufSize, sizeRef, null, new TSBProgressFunc(), null);
		FSpool = outSpool[0];
		
		// Mapping of the provider code: 0 gives success, 1 gives invalid signature, 2 gives key
		// not found, and any other value, negative or larger, gives failure. For example, 2 is
		// decremented to 1 and so yields pkvrKeyNotFound.
		if (dummy >= 0) {
			if (dummy == 0)
				result = TSBPublicKeyVerificationResult.pkvrSuccess;
			else {
				dummy -= 1;
				if (dummy == 0)
					result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
				else if (dummy == 1)
					result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
				else
					result = TSBPublicKeyVerificationResult.pkvrFailure;
			}
		} else
			result = TSBPublicKeyVerificationResult.pkvrFailure;
		
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[bufSize + sizeRef[0]], false, true);
		
		// Whatever the result, the spooled output is written out and the context released before
		// returning.
		writeToOutput(FSpool, 0, (FSpool != null ? FSpool.length : 0));
		
		TElCustomCryptoContext[] containerRef = new TElCustomCryptoContext[] { FContext };
		FContext.getCryptoProvider().releaseCryptoContext(containerRef);
		FContext = containerRef[0];
		
		return result;
	}
	
	/**
	 * Returns an upper bound for the output of the given operation. It takes the larger of a size
	 * computed from the key's q bit length and the estimate from a temporary detached-signing
	 * context, which is released again before returning.
	 */
	protected int estimateOutputSize(byte[] input, int offset, int size, TSBPublicKeyOperation operation) {
		int result;
		
		// only detached signing (ordinal 3) and ordinals above 4 are accepted
		int ordinal = operation.fpcOrdinal();
		if ((ordinal >= 0 && ordinal <= 2) || ordinal == 4)
			throw new EElPublicKeyCryptoError("Unsupported operation");
		
		if (!(getKeyMaterial() instanceof TElDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Invalid key material type");
		
		// A secret key is required only for ordinal 3; the other accepted ordinals pass with a
		// public-only key.
		if (operation.fpcOrdinal() == 3 && !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Bad key material");
		
		// For ordinal 3 the base is twice the byte length of q plus 16. For example, QBits 256
		// gives 256 >>> 3 = 32, then 32 << 1 = 64, plus 16 = 80. Other ordinals start at 0.
		result = (operation.fpcOrdinal() != 3) ? 0 : ((((TElDSAKeyMaterial) FKeyMaterial).getQBits() >>> 3 << 1) + 16);
		
		TElCPParameters parameters = new TElCPParameters(); try {
			adjustContextProps(parameters);
			
			int ps = 0;
			try {
				TElCustomCryptoProvider provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29698, parameters);
				
				// A throwaway detached-signing context, opened only to ask for its size estimate.
				TElCustomCryptoContext containerRef = provider.signInit(29698, FKeyMaterial.FCryptoKey, true, parameters, new TSBProgressFunc(), null);
				
				try {
					ps = (int) containerRef.estimateOutputSize(size);
				}
				finally {
					provider = containerRef.getCryptoProvider();
					TElCustomCryptoContext[] contextRef = new TElCustomCryptoContext[] { containerRef };
					provider.releaseCryptoContext(contextRef);
					containerRef = contextRef[0];
				}
			} catch (Exception e) {
				// defaultExceptionHandler decides whether the error propagates. If it does not, ps
				// stays 0 and the key-based size is returned.
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
					throw e;
			}
			
			// Keeps the larger of the two estimates.
			if (result < ps)
				result = ps;
		} finally {
			Object[] paramsRef = new Object[1];
			paramsRef[0] = parameters;
			SBUtils.freeAndNil(paramsRef);
			parameters = (TElCPParameters) paramsRef[0];
		}
		return result;
	}
	
	/**
	 * Matches the OID byte for byte against plain DSA and seven DSA-with-hash OIDs; true if any
	 * one matches.
	 */
	static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, byte[] oid) {
		boolean result;
		
		result =
		   SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA)
		|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA1)
		|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA224)
		|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA256)
		|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_224_INT)
		|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_SHA3_256_INT)
		|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_224_INT)
		|| SBBufferUtils.compareContent(oid, SBConstants.SB_OID_DSA_BLAKE2S_256_INT);
		
		return result;
	}

	/**
	 * Returns to defaults: binary input and output encodings, with input treated as data rather
	 * than as a ready hash.
	 */
	protected void reset() {
		FInputIsHash = false;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
	}
	
	/**
	 * Creates an instance for the algorithm given by its OID.
	 * @param oid OID of the DSA algorithm.
	 * @param cryptoProvider cryptographic provider to use.
	 */
	public  TElDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProvider cryptoProvider) {
		// initialize checks the OID and throws EElPublicKeyCryptoError when it is not one of the
		// DSA OIDs this class accepts.
		super();
		initialize(oid, null, cryptoProvider);
	}
	
	/**
	 * Creates an instance for the given algorithm.
	 * @param algorithm algorithm identifier.
	 * @param cryptoProvider cryptographic provider to use.
	 */
	public  TElDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProvider cryptoProvider) {
		super();
		initialize(algorithm, null, cryptoProvider);
	}
	
	/**
	 * Creates an instance for plain DSA.
	 * @param provider cryptographic provider to use.
	 */
	public  TElDSAPublicKeyCrypto(TElCustomCryptoProvider provider) {
		super();
		// FHashAlg is set after initialize, so 28929 replaces any hash algorithm that initialize
		// took from the OID.
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), provider);
		FHashAlg = 28929;
	}
	
	/**
	 * Creates an instance for the algorithm given by its OID.
	 * @param oid OID of the DSA algorithm.
	 * @param manager cryptographic provider manager to use.
	 * @param provider cryptographic provider to use.
	 */
	public  TElDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super();
		initialize(oid, manager, provider);
	}
	
	/**
	 * Creates an instance for the given algorithm.
	 * @param algorithm algorithm identifier.
	 * @param manager cryptographic provider manager to use.
	 * @param provider cryptographic provider to use.
	 */
	public  TElDSAPublicKeyCrypto(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super();
		initialize(algorithm, manager, provider);
	}
	
	/**
	 * Creates an instance for plain DSA.
	 * @param manager cryptographic provider manager to use.
	 * @param provider cryptographic provider to use.
	 */
	public  TElDSAPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super();
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), manager, provider);
		FHashAlg = 28929;
	}
	
	/**
	 * Creates an instance for plain DSA.
	 */
	public  TElDSAPublicKeyCrypto() {
		super();
		// The provider-only initialize sets the plain DSA OID and hash 28929.
		initialize((TElCustomCryptoProvider) null);
	}
	
	/**
	 * Shorthand overloads that pass a null manager or the plain DSA OID to the three-argument
	 * forms.
	 */
	protected void initialize(byte[] oid, TElCustomCryptoProvider cryptoProvider) {
		initialize(oid, null, cryptoProvider);
	}
	
	protected void initialize(int algorithm, TElCustomCryptoProvider cryptoProvider) {
		initialize(algorithm, null, cryptoProvider);
	}
	
	protected void initialize(TElCustomCryptoProvider provider) {
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), provider);
		FHashAlg = 28929;
	}
	
	protected void initialize(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		// The base is set up first. FOID is stored before the support check, so on an unsupported
		// OID it still holds that OID when the exception is thrown.
		super.initialize(manager, provider);
		FOID = oid;
		if (!isAlgorithmSupported(getClass(), oid))
			throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr(oid)}));
		
		// The OID becomes an algorithm code, and that code gives the hash algorithm to use, if
		// there is one.
		int algId = SBConstants.getAlgorithmByOID(oid, false);
		int hashAlgId = SBConstants.getHashAlgorithmBySigAlgorithm(algId);
		// 32767 means the signature algorithm implies no hash algorithm
		if (hashAlgId != 32767)
			FHashAlg = hashAlgId;
	}
	
	/**
	 * FOID starts empty and is filled only for a supported code, first through the public-key OID
	 * table and then, if that gives nothing, through the signature OID table. The hash is set
	 * before the final check, so it may already change FHashAlg when the call then throws. For
	 * example, a code not in the supported list leaves FOID empty and ends in an exception that
	 * names the code.
	 */
	protected void initialize(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super.initialize(manager, provider);
		FOID = SBUtils.emptyArray();
		if (isAlgorithmSupported(getClass(), algorithm)) {
			FOID = SBConstants.getOIDByPKAlgorithm(algorithm);
			if ((FOID != null ? FOID.length : 0) == 0)
				FOID = SBConstants.getOIDBySigAlgorithm(algorithm);
		}
		
		int hashAlgId = SBConstants.getHashAlgorithmBySigAlgorithm(algorithm);
		if (hashAlgId != 32767)
			FHashAlg = hashAlgId;
		
		if (SBBufferUtils.compareContent(FOID, SBUtils.emptyArray()))
			throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %d", new Object[] {algorithm}));
	}
	
	/**
	 * Same plain DSA default as the provider-only overload, with the given manager.
	 */
	protected void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_DSA), manager, provider);
		FHashAlg = 28929;
	}
	
	/**
	 * Adds the current hash algorithm's OID under the hash-algorithm property, after the base
	 * class has added its own properties. signInit, verifyInit and estimateOutputSize all call it
	 * before choosing a provider.
	 */
	protected void adjustContextProps(TElCPParameters props) {
		super.adjustContextProps(props);
		byte[] propName = TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM);
		byte[] hashOid = SBConstants.getOIDByAlgorithm(getHashAlgorithm());
		props.add(propName, hashOid, (byte) 0);
	}
	
	/**
	 * Only delegates to the base destructor; this class holds nothing else to release.
	 */
	public void Destroy() {
		super.Destroy();
	}
	
	/**
	 * Each create overload binds a proc var to Self and to the create__fpcvirtualclassmethod__
	 * overload whose parameter classes match the Class list given. The list must be kept in step
	 * with that overload's signature, including the leading Class parameter.
	 */
	public static TElDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> Self) {
		return new CreateDefaultProcVar(Self, "create__fpcvirtualclassmethod__", Class.class).invoke();
	}
	
	public static TElDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> Self, int algorithm, TElCustomCryptoProvider provider) {
		return new CreateFromIntProcVar(Self, "create__fpcvirtualclassmethod__", Class.class, int.class, TElCustomCryptoProvider.class).invoke(algorithm, provider);
	}
	
	public static TElDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> Self, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new CreateFromIntManagerProcVar(Self, "create__fpcvirtualclassmethod__", Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).invoke(algorithm, manager, provider);
	}
	
	public static TElDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> Self, TElCustomCryptoProvider provider) {
		return new CreateFromProviderProcVar(Self, "create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProvider.class).invoke(provider);
	}
	
	public static TElDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> Self, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new CreateFromManagerProcVar(Self, "create__fpcvirtualclassmethod__", Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).invoke(manager, provider);
	}
	
	public static TElDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> Self, byte[] oid, TElCustomCryptoProvider cryptoProvider) {
		return new CreateFromBytesProcVar(Self, "create__fpcvirtualclassmethod__", Class.class, byte[].class, TElCustomCryptoProvider.class).invoke(oid, cryptoProvider);
	}
	
	public static TElDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> Self, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new CreateFromBytesManagerProcVar(Self, "create__fpcvirtualclassmethod__", Class.class, byte[].class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class).invoke(oid, manager, provider);
	}
	
	/**
	 * Each factory ignores Self and always builds a TElDSAPublicKeyCrypto through the constructor
	 * with the same arguments.
	 */
	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self) {
		return new TElDSAPublicKeyCrypto();
	}
	
	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, int algorithm, TElCustomCryptoProvider provider) {
		return new TElDSAPublicKeyCrypto(algorithm, provider);
	}
	
	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElDSAPublicKeyCrypto(algorithm, manager, provider);
	}
	
	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, TElCustomCryptoProvider provider) {
		return new TElDSAPublicKeyCrypto(provider);
	}
	
	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElDSAPublicKeyCrypto(manager, provider);
	}
	
	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, byte[] oid, TElCustomCryptoProvider cryptoProvider) {
		return new TElDSAPublicKeyCrypto(oid, cryptoProvider);
	}
	
	public static TElDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider) {
		return new TElDSAPublicKeyCrypto(oid, manager, cryptoProvider);
	}
	
	/**
	 * Empty; it runs once from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Delegates to the base class, which receives the class object.
	 */
	static protected String getDescription(Class<? extends TElPublicKeyCrypto> aSelf) {
		return TElPublicKeyCrypto.getDescription(aSelf);
	}
	
	/**
	 * Fixed description for this class.
	 */
	static protected String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self) {
		return "Implements DSA signing functionality";
	}
	
	static protected String getName(Class<? extends TElPublicKeyCrypto> aSelf) {
		return TElPublicKeyCrypto.getName(aSelf);
	}
	
	/**
	 * Fixed short name for this class.
	 */
	static protected String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self) {
		return "DSA";
	}
	
	static protected boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> aSelf, int algorithm) {
		return TElPublicKeyCrypto.isAlgorithmSupported(aSelf, algorithm);
	}
	
	static protected boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> aSelf, byte[] oid) {
		return TElPublicKeyCrypto.isAlgorithmSupported(aSelf, oid);
	}
	
	/**
	 * Accepts exactly nine numeric algorithm codes. 29698 is the code that the sign and verify
	 * paths above pass to the provider.
	 */
	static protected boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, int algorithm) {
		boolean result;
		
		result = algorithm == 4
		|| algorithm == 5
		|| algorithm == 34
		|| algorithm == 35
		|| algorithm == 60
		|| algorithm == 61
		|| algorithm == 86
		|| algorithm == 87
		|| algorithm == 29698;
		
		return result;
	}

	
	/**
	 * Typed wrapper for a factory call with no extra arguments; invoke passes an empty argument
	 * array and casts the result.
	 */
	private static final class CreateDefaultProcVar extends FpcBaseProcVarType {
		public CreateDefaultProcVar() {
		}
		public CreateDefaultProcVar(Object aTarget, String name,  Class<?>... parameters) {
			super(aTarget, name, parameters);
		}
		
		public CreateDefaultProcVar(TMethod copyFrom) {
			super(copyFrom);
		}
		
		public TElDSAPublicKeyCrypto invoke() {
			return (TElDSAPublicKeyCrypto) invokeObjectFunc(new Object[] {});
		}
	}
	
	/**
	 * Passes the algorithm code, boxed as an Integer, together with the provider.
	 */
	private static final class CreateFromIntProcVar extends FpcBaseProcVarType {
		public CreateFromIntProcVar() {
		}
		public CreateFromIntProcVar(Object aTarget, String name,  Class<?>... parameters) {
			super(aTarget, name, parameters);
		}
		
		public CreateFromIntProcVar(TMethod copyFrom) {
			super(copyFrom);
		}
		
		public TElDSAPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProvider provider) {
			return (TElDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { algorithm, provider});
		}
	}
	
	/**
	 * Passes the algorithm code, the manager and the provider in declaration order.
	 */
	private static final class CreateFromIntManagerProcVar extends FpcBaseProcVarType {
		public CreateFromIntManagerProcVar() {
		}
		public CreateFromIntManagerProcVar(Object aTarget, String name,  Class<?>... parameters) {
			super(aTarget, name, parameters);
		}
		
		public CreateFromIntManagerProcVar(TMethod copyFrom) {
			super(copyFrom);
		}
		
		public TElDSAPublicKeyCrypto invoke(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
			return (TElDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { algorithm, manager, provider});
		}
	}
	
	/**
	 * Passes only the provider.
	 */
	private static final class CreateFromProviderProcVar extends FpcBaseProcVarType {
		public CreateFromProviderProcVar() {
		}
		public CreateFromProviderProcVar(Object aTarget, String name,  Class<?>... parameters) {
			super(aTarget, name, parameters);
		}
		
		public CreateFromProviderProcVar(TMethod copyFrom) {
			super(copyFrom);
		}
		
		public TElDSAPublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
			return (TElDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { provider});
		}
	}
	
	/**
	 * Passes the manager and then the provider.
	 */
	private static final class CreateFromManagerProcVar extends FpcBaseProcVarType {
		public CreateFromManagerProcVar() {
		}
		public CreateFromManagerProcVar(Object aTarget, String name,  Class<?>... parameters) {
			super(aTarget, name, parameters);
		}
		
		public CreateFromManagerProcVar(TMethod copyFrom) {
			super(copyFrom);
		}
		
		public TElDSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
			return (TElDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { manager, provider});
		}
	}
	
	/**
	 * Passes the OID array and the provider.
	 */
	private static final class CreateFromBytesProcVar extends FpcBaseProcVarType {
		public CreateFromBytesProcVar() {
		}
		public CreateFromBytesProcVar(Object aTarget, String name,  Class<?>... parameters) {
			super(aTarget, name, parameters);
		}
		
		public CreateFromBytesProcVar(TMethod copyFrom) {
			super(copyFrom);
		}
		
		public TElDSAPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProvider cryptoProvider) {
			return (TElDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { oid, cryptoProvider});
		}
	}
	
	/**
	 * Passes the OID array, the manager and the provider, matching the longest factory overload.
	 */
	private static final class CreateFromBytesManagerProcVar extends FpcBaseProcVarType {
		public CreateFromBytesManagerProcVar() {
		}
		public CreateFromBytesManagerProcVar(Object aTarget, String name,  Class<?>... parameters) {
			super(aTarget, name, parameters);
		}
		
		public CreateFromBytesManagerProcVar(TMethod copyFrom) {
			super(copyFrom);
		}
		
		public TElDSAPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider cryptoProvider) {
			return (TElDSAPublicKeyCrypto) invokeObjectFunc(new Object[] { oid, manager, cryptoProvider});
		}
	}
}
