/*
 * Signs and verifies data with ECDSA on EC key material, handing the actual work to a crypto
 * provider chosen for each operation. Construction validates a signature OID, stores it in FOID
 * and derives FHashAlg from it. adjustContextProps turns FOID and FHashAlg into context
 * properties, which signInit or verifyInit use to pick a provider and open FContext. Each update
 * call appends the provider's output to FSpool; signFinal or verifyFinal appends the last bytes,
 * writes the whole spool out and releases the context. So an init call must come before any update
 * and before the final call.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElECDSAPublicKeyCrypto extends obnorix.Base.TElPublicKeyCrypto
{
	/**
	 * Signature OID fixed by initialize; adjustContextProps compares it against the recommended
	 * and plain OID constants to set the hash algorithm and the plain flag.
	 */
	protected byte[] FOID;
	
	/**
	 * Output gathered from the provider over one sign or verify run; the init methods reset it to
	 * empty, the update and final methods append to it, and the final methods write it out.
	 */
	protected byte[] FSpool;

	static {
		// fpc_init_typed_consts_helper has an empty body, so loading the class runs no setup here.
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void setKeyMaterial(TElPublicKeyMaterial Value) {
		// While FBusy is set the new material is dropped without an error, so a running operation
		// keeps the key it started with.
		if (!FBusy) {
			// The type is checked only when not busy; a non-EC material passed during an operation
			// is ignored rather than rejected.
			if (!(Value instanceof TElECKeyMaterial)) {
				throw new EElPublicKeyCryptoError("Bad key material");
			}
			
			FKeyMaterial = Value;
		}
	}

	@Override
	public void loadParameters(TElAlgorithmIdentifier Params) {
		// Only the hash algorithm is copied over; any other kind of identifier is rejected instead
		// of being ignored.
		if (!(Params instanceof TElECDSAAlgorithmIdentifier)) {
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		}

		setHashAlgorithm(((TElECDSAAlgorithmIdentifier)Params).getHashAlgorithm());
	}

	@Override
	public void saveParameters(TElAlgorithmIdentifier Params) {
		// The mirror of loadParameters: writes this object's hash algorithm into an ECDSA
		// identifier and rejects any other identifier type.
		if (!(Params instanceof TElECDSAAlgorithmIdentifier)) {
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		}

		((TElECDSAAlgorithmIdentifier)Params).setHashAlgorithm(getHashAlgorithm());
	}

	@Override
	protected void signInit(boolean one_pass) {
		// Signing needs EC key material that holds the secret key; both checks throw the same
		// error, so the message does not say which one failed.
		if (!(FKeyMaterial instanceof TElECKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FKeyMaterial.getSecretKey()) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// Clears output left over from an earlier run before any new bytes are appended.
		FSpool = new byte[0];
		TElCPParameters Params = new TElCPParameters();
		try {
			// Properties are filled before provider selection, so the plain flag and hash OID can
			// affect which provider is picked. The same constant 29702 is passed to provider
			// selection and to signInit.
			adjustContextProps(Params);
			TElCustomCryptoProvider Provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29702, Params);
			FContext = Provider.signInit(29702, FKeyMaterial.FCryptoKey, one_pass, Params, new TSBProgressFunc(), null);
		}
		finally {
			// Runs even when provider lookup or signInit throws, so the parameter list is released
			// on every path.
			Object[] ParamsRef = {Params};
			SBUtils.freeAndNil(ParamsRef);
		}
	}

	@Override
	protected void signUpdate(byte[] buffer, int offset, int count) {
		TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[] readyBytes = new byte[0];
		int[] readyBytesCount = {0};
		byte[][] OutBlock = {readyBytes};

		// the first call only reports how many bytes will be produced
		Provider.signUpdate(FContext, buffer, offset, count, OutBlock, 0, readyBytesCount, null, new TSBProgressFunc(), null);
		// Two-pass append: the first call gives the size, the spool grows by it, and the second
		// call writes at the old end. Example: spool 10 bytes, size reported 4, so the array
		// becomes 14 and output starts at index 10. If the second call reports 3, the spool is
		// resized to 13.
		int PrevLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[PrevLen + readyBytesCount[0]], false, true);
		OutBlock[0] = FSpool;
		Provider.signUpdate(FContext, buffer, offset, count, OutBlock, PrevLen, readyBytesCount, null, new TSBProgressFunc(), null);
		// Resizes to the count from the second call, because the provider may write fewer bytes
		// than it first reported.
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(OutBlock[0], new byte[PrevLen + readyBytesCount[0]], false, true);
	}

	@Override
	protected void signFinal() {
		TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[] readyBytes = new byte[0];
		int[] readyBytesCount = {0};
		byte[][] OutBlock = {readyBytes};

		// the first call only reports how many bytes will be produced
		Provider.signFinal(FContext, OutBlock, 0, readyBytesCount, null, new TSBProgressFunc(), null);
		// Same two-pass append as signUpdate, here for the provider's final output, which becomes
		// the tail of the spool.
		int PrevLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[PrevLen + readyBytesCount[0]], false, true);
		OutBlock[0] = FSpool;
		Provider.signFinal(FContext, OutBlock, PrevLen, readyBytesCount, null, new TSBProgressFunc(), null);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(OutBlock[0], new byte[PrevLen + readyBytesCount[0]], false, true);

		// The whole spool, including bytes gathered by earlier updates, is written in one go only
		// after the final call.
		writeToOutput(FSpool, 0, (FSpool != null ? FSpool.length : 0));

		TElCustomCryptoProvider PFrom = FContext.getCryptoProvider();
		// The context goes in a one-slot array so the provider can replace it; FContext takes back
		// whatever value the provider leaves in that slot.
		TElCustomCryptoContext[] Contexts = {FContext};
		PFrom.releaseCryptoContext(Contexts);
		FContext = Contexts[0];
	}

	@Override
	protected void verifyInit(boolean one_pass, byte[] buffer, int offset, int count) {
		// Verification needs EC key material that holds the public key, rather than the secret key
		// that signing needs.
		if (!(FKeyMaterial instanceof TElECKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FKeyMaterial.getPublicKey()) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// Clears output from an earlier run so only this verification's bytes are written at the
		// end.
		FSpool = new byte[0];
		TElCPParameters Params = new TElCPParameters();
		try {
			adjustContextProps(Params);
			TElCustomCryptoProvider Provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29702, Params);
			// Unlike signInit, the caller's buffer slice is handed to the provider when the
			// context is opened; the later update calls feed further data.
			FContext = Provider.verifyInit(29702, FKeyMaterial.FCryptoKey, buffer, offset, count, Params, new TSBProgressFunc(), null);
		}
		finally {
			Object[] ParamsRef = {Params};
			SBUtils.freeAndNil(ParamsRef);
		}
	}

	@Override
	protected void verifyUpdate(byte[] buffer, int offset, int count) {
		TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		byte[] readyBytes = new byte[0];
		int[] readyBytesCount = {0};
		byte[][] OutBlock = {readyBytes};

		// the first call only reports how many bytes will be produced
		Provider.verifyUpdate(FContext, buffer, offset, count, OutBlock, 0, readyBytesCount, null, new TSBProgressFunc(), null);
		// Same two-pass append as signUpdate: grow by the reported size, write at the old end,
		// then resize to the count actually produced.
		int PrevLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[PrevLen + readyBytesCount[0]], false, true);
		OutBlock[0] = FSpool;
		Provider.verifyUpdate(FContext, buffer, offset, count, OutBlock, PrevLen, readyBytesCount, null, new TSBProgressFunc(), null);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(OutBlock[0], new byte[PrevLen + readyBytesCount[0]], false, true);
	}

	@Override
	protected obnorix.Base.TSBPublicKeyVerificationResult verifyFinal() {
		int err;
		byte[] readyBytes = new byte[0];
		int[] readyBytesCount = {0};
		byte[][] OutBlock = {readyBytes};
		TSBPublicKeyVerificationResult result = null;

		// The initial value is overwritten in every branch below; the provider's return code alone
		// decides the result.
		result = TSBPublicKeyVerificationResult.pkvrSuccess;
		TElCustomCryptoProvider Provider = FContext.getCryptoProvider();
		// the first call only reports how many bytes will be produced
		Provider.verifyFinal(FContext, OutBlock, 0, readyBytesCount, null, new TSBProgressFunc(), null);
		int PrevLen = (FSpool != null ? FSpool.length : 0);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[PrevLen + readyBytesCount[0]], false, true);
		OutBlock[0] = FSpool;
		// The value returned by the second call is the one that is kept; the return value of the
		// sizing call is discarded.
		err = Provider.verifyFinal(FContext, OutBlock, PrevLen, readyBytesCount, null, new TSBProgressFunc(), null);
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(OutBlock[0], new byte[PrevLen + readyBytesCount[0]], false, true);

		// Maps the provider code: any negative value or any value above 2 means failure; 0 means
		// success, 1 means invalid signature, 2 means key not found. Example: err = 2 gives
		// pkvrKeyNotFound.
		if (err < 0) {
			result = TSBPublicKeyVerificationResult.pkvrFailure;
		} else {
			switch (err) {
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

		// The output is written and the context released whatever the result was, so a failed
		// check still ends the run.
		writeToOutput(FSpool, 0, (FSpool != null ? FSpool.length : 0));

		TElCustomCryptoProvider PFrom = FContext.getCryptoProvider();
		TElCustomCryptoContext[] Contexts = {FContext};
		PFrom.releaseCryptoContext(Contexts);
		FContext = Contexts[0];

		return result;
	}

	@Override
	protected int estimateOutputSize(byte[] input, int offset, int count, obnorix.Base.TSBPublicKeyOperation operation) {
		// only the operations with ordinals 3 and 5 and above are supported
		int OpOrdinal = operation.fpcOrdinal();
		// Ordinals 0 to 2 and 4 throw; 3 and anything from 5 up pass this check.
		if ((OpOrdinal < 3) || (OpOrdinal == 4)) {
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}

		// Uses getKeyMaterial here but FKeyMaterial below; the code relies on both referring to
		// the same material.
		if (!(getKeyMaterial() instanceof TElECKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Invalid key material type");
		}

		// Only operation 3 requires the secret key; the other accepted operations skip this check.
		if ((operation.fpcOrdinal() == 3) && (!FKeyMaterial.getSecretKey())) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		int result = 0;
		// For operation 3 the estimate is twice the length of N plus 16. Example: a 32-byte N
		// gives 80. An empty or null N gives 16, which is replaced by 8192. Every other accepted
		// operation returns 0.
		if (operation.fpcOrdinal() == 3) {
			byte[] N = ((TElECKeyMaterial)FKeyMaterial).getN();
			result = (2 * (N != null ? N.length : 0)) + 16;
			if (result == 16) {
				result = 8192;
			}
		}

		return result;
	}

	/**
	 * Accepts only the OIDs listed here, matched by byte content: the ECDSA OIDs with various
	 * hashes, their plain variants, and the recommended, specified and EC key OIDs. Any other OID
	 * gives false.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, byte[] OID)
	{
		return (SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA1) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_RECOMMENDED) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA224) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA256) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA384) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA512) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA3_224_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA3_256_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA3_384_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SHA3_512_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2S_128_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2S_160_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2S_224_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2S_256_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2B_160_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2B_256_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2B_384_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_BLAKE2B_512_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_SPECIFIED) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_EC_KEY) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_224_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_256_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_384_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_512_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_128_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_160_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_224_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_256_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_160_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_256_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_384_INT) ||
		SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_512_INT) || SBBufferUtils.compareContent(OID, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160));
	}

	@Override
	protected void reset() {
		// Resets only the input-hash flag and the two encodings; FSpool, FContext and the key are
		// left untouched.
		FInputIsHash = false;
		FInputEncoding = obnorix.Base.TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = obnorix.Base.TSBPublicKeyCryptoEncoding.pkeBinary;
	}

	@Override
	protected void adjustContextProps(TElCPParameters Params) {
		// The base properties are added first, and the ECDSA-specific entries follow.
		super.adjustContextProps(Params);
		// For the recommended OID the hash comes from the key. This must happen before the hash
		// property is added below, and it is skipped while no key material is set.
		if ((SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_RECOMMENDED)) && (FKeyMaterial != null)) {
			FHashAlg = ((TElECKeyMaterial)FKeyMaterial).getRecommendedHashAlgorithm();
		}
		// The plain flag is always added, true for the plain OIDs and false for all others, so the
		// provider always receives an explicit value.
		if ((SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) ||
		(SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA512))
		|| (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_224_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_256_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_384_INT))
		|| (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_SHA3_512_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_128_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_160_INT))
		|| (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_224_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2S_256_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_160_INT))
		|| (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_256_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_384_INT)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_BLAKE2B_512_INT))
		|| (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160))) {
			Params.add(obnorix.Base.TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA), SBCryptoProvUtils.getBufferFromBool(true),(byte)0x00);
		} else {
			Params.add(obnorix.Base.TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA), SBCryptoProvUtils.getBufferFromBool(false),(byte)0x00);
		}

		// Uses FHashAlg as it stands after the recommended-OID update above.
		Params.add(obnorix.Base.TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByAlgorithm(FHashAlg),(byte)0x00);
	}

	@Override
	public void Destroy() {
		// Adds nothing beyond the base teardown.
		super.Destroy();
	}

	/**
	 * Delegates to the base class; the fixed text for this class comes from the
	 * __fpcvirtualclassmethod__ variant below.
	 */
	protected static String getDescription(Class<? extends TElPublicKeyCrypto> Self)
	{
		return TElPublicKeyCrypto.getDescription(Self);
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self)
	{
		return "Implements ECDSA signing functionality";
	}

	/**
	 * Delegates to the base class, just as getDescription does; the constant name is in the
	 * variant below.
	 */
	protected static String getName(Class<? extends TElPublicKeyCrypto> Self)
	{
		return TElPublicKeyCrypto.getName(Self);
	}

	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self)
	{
		return "ECDSA";
	}

	@Override
	public boolean getSupportsEncryption() {
	    return false;
	}

	@Override
	public boolean getSupportsSigning() {
	    return true;
	}

	/**
	 * Both plain isAlgorithmSupported overloads only pass through to the base class.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> Self, int Algorithm)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(Self, Algorithm);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> Self, byte[] OID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(Self, OID);
	}

	/**
	 * Accepts only numbers inside the listed ranges. Example: 16 and 22 are accepted; 21 and 33
	 * are not.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, int Algorithm)
	{
		return ((Algorithm >= 15) && (Algorithm <= 20))
			|| (Algorithm == 22)
			|| ((Algorithm >= 27) && (Algorithm <= 32))
			|| ((Algorithm >= 52) && (Algorithm <= 59))
			|| ((Algorithm >= 70) && (Algorithm <= 85));
	}

	/**
	 * OutputLen is in-out: on entry it is the caller's capacity, on exit the encoded length. Bytes
	 * are copied only when they fit, so a call with OutputLen 0 works as a size query.
	 */
	public final void encodeSignature(byte[] r, int rIndex, int rCount, byte[] s, int sIndex, int sCount, byte[][] Output, int OutputIndex, int[] OutputLen) {
		byte[] r1;
		byte[] s1;
		// Copies the r and s slices so the encoder receives whole arrays that start at index 0.
		r1 = SBBufferUtils.cloneArray(r, rIndex, rCount);
		s1 = SBBufferUtils.cloneArray(s, sIndex, sCount);
		// The scratch buffer is sized to the caller's capacity, and the encoder reports the length
		// it needs in EncodedLen.
		byte[][] Output1 = {new byte[OutputLen[0]]};
		int[] EncodedLen = {OutputLen[0]};
		SBDSA.encodeSignature(r1, s1, Output1, EncodedLen);
		// When the encoding does not fit, Output is left untouched, but OutputLen is still set to
		// the needed length below.
		if (OutputLen[0] >= EncodedLen[0]) {
			SBBufferUtils.sbMove(Output1[0], 0, Output[0], OutputIndex, EncodedLen[0]);
		}

		OutputLen[0] = EncodedLen[0];
		SBUtils.releaseArrays(new byte[][]{s1}, new byte[][]{r1}, Output1);
	}

	/**
	 * Works like encodeSignature in reverse: rLen and sLen are capacities on entry and decoded
	 * lengths on exit.
	 */
	public final void decodeSignature(byte[] Input, int InpIndex, int InpLen, byte[][] r, int rIndex, int[] rLen, byte[][] s, int sIndex, int[] sLen) {
		byte[] Input1;
		Input1 = SBBufferUtils.cloneArray(Input, InpIndex, InpLen);
		byte[][] r1 = {new byte[rLen[0]]};
		byte[][] s1 = {new byte[sLen[0]]};
		int[] DecodedRLen = {rLen[0]};
		int[] DecodedSLen = {sLen[0]};
		SBDSA.decodeSignature(Input1, r1, DecodedRLen, s1, DecodedSLen);
		// Copies only when both parts fit; if either is too large, neither r nor s is written.
		if ((rLen[0] >= DecodedRLen[0]) && (sLen[0] >= DecodedSLen[0])) {
			SBBufferUtils.sbMove(r1[0], 0, r[0], rIndex, DecodedRLen[0]);
			SBBufferUtils.sbMove(s1[0], 0, s[0], sIndex, DecodedSLen[0]);
		}

		// The required lengths are always reported, so a caller can retry with larger buffers.
		rLen[0] = DecodedRLen[0];
		sLen[0] = DecodedSLen[0];
		SBUtils.releaseArrays(r1, s1, new byte[][]{Input1});
	}

	/**
	 * The OID is checked in initialize, so an unsupported OID makes the constructor throw.
	 */
	public TElECDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider Provider) {
		super();
		initialize(OID, null, Provider);
	}

	/**
	 * The number is turned into an OID by initialize(int, ...) before the same OID check runs.
	 */
	public TElECDSAPublicKeyCrypto(int Algorithm, TElCustomCryptoProvider Provider) {
		super();
		initialize(Algorithm, null, Provider);
	}

	/**
	 * Without an OID the instance defaults to the ECDSA-SHA1 OID.
	 */
	public TElECDSAPublicKeyCrypto(TElCustomCryptoProvider provider) {
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), provider);
	}

	public TElECDSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		super();
		initialize(OID, Manager, Provider);
	}

	public TElECDSAPublicKeyCrypto(int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		super();
		initialize(Algorithm, Manager, Provider);
	}

	/**
	 * Like the provider-only constructor, this one defaults to the ECDSA-SHA1 OID.
	 */
	public TElECDSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), Manager, Provider);
	}

	public TElECDSAPublicKeyCrypto() {
		// Passes a null provider, which leads to the SHA-1 OID default through the one-argument
		// initialize.
		initialize(null);
	}

	@Override
	protected void initialize(byte[] OID, TElCustomCryptoProvider Provider) {
		initialize(OID, null, Provider);
	}

	@Override
	protected void initialize(int Algorithm, TElCustomCryptoProvider Provider) {
		initialize(Algorithm, null, Provider);
	}

	@Override
	protected void initialize(TElCustomCryptoProvider provider) {
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), provider);
	}

	@Override
	protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		// The base setup runs before the OID check, so the manager and provider are already set
		// when an unsupported OID throws.
		super.initialize(Manager, Provider);
		if (!isAlgorithmSupported(getClass(), OID)) {
			// The message shows the OID rendered as text, so the caller can see which OID was
			// rejected.
			throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(OID)}));
		}

		FOID = OID;
		// The hash follows from the signature algorithm that the OID maps to; adjustContextProps
		// may still replace it for the recommended OID.
		FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getSigAlgorithmByOID(OID));
	}

	@Override
	protected void initialize(int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		byte[] sigOid;
		// Tries the public-key algorithm mapping first and falls back to the signature algorithm
		// mapping when that yields null or an empty array.
		sigOid = SBConstants.getOIDByPKAlgorithm(Algorithm);
		
		if ((sigOid != null ? sigOid.length : 0) == 0) {
			sigOid = SBConstants.getOIDBySigAlgorithm(Algorithm);
		}
		
		// If neither mapping finds an OID, the OID check in the overload called here decides
		// whether initialization fails.
		initialize(sigOid, Manager, Provider);
	}

	@Override
	protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1), Manager, Provider);
	}

	/**
	 * Binds a wrapper by name to create__fpcvirtualclassmethod__ on the given class, copies that
	 * binding into Func and invokes it. A subclass passed as fpcvtcls therefore builds instances
	 * through its own method of that name.
	 */
	public static TElECDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> fpcvtcls)
	{
		TProvider Func = new TProvider();
		FpcBaseProcVarType Method = new TProvider(fpcvtcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		Method.fpcDeepCopy(Func);
		return Func.invoke();
	}

	public static TElECDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> fpcvtcls, int Algorithm, TElCustomCryptoProvider Provider)
	{
		TIntProvider Func = new TIntProvider();
		// The parameter types must match the target method exactly, including the leading Class
		// parameter, or the lookup by name finds nothing.
		FpcBaseProcVarType Method = new TIntProvider(fpcvtcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProvider.class});
		Method.fpcDeepCopy(Func);
		return Func.invoke(Algorithm, Provider);
	}

	public static TElECDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> fpcvtcls, int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		TIntManagerProvider Func = new TIntManagerProvider();
		FpcBaseProcVarType Method = new TIntManagerProvider(fpcvtcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		Method.fpcDeepCopy(Func);
		return Func.invoke(Algorithm, Manager, Provider);
	}

	public static TElECDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> fpcvtcls, TElCustomCryptoProvider provider) {
		TCryptoProvider Func = new TCryptoProvider();
		FpcBaseProcVarType Method = new TCryptoProvider(fpcvtcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class});
		Method.fpcDeepCopy(Func);
		return Func.invoke(provider);
	}

	public static TElECDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> fpcvtcls, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		TManagerProvider Func = new TManagerProvider();
		FpcBaseProcVarType Method = new TManagerProvider(fpcvtcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		Method.fpcDeepCopy(Func);
		return Func.invoke(Manager, Provider);
	}

	public static TElECDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> fpcvtcls, byte[] OID, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
		TBytesProvider Func = new TBytesProvider();
		// Class.forName("[B") is the runtime class of byte[], needed to match the OID parameter;
		// this is why these two overloads declare ClassNotFoundException.
		FpcBaseProcVarType Method = new TBytesProvider(fpcvtcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class});
		Method.fpcDeepCopy(Func);
		return Func.invoke(OID, Provider);
	}

	public static TElECDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> fpcvtcls, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
		TBytesManagerProvider Func = new TBytesManagerProvider();
		FpcBaseProcVarType Method = new TBytesManagerProvider(fpcvtcls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		Method.fpcDeepCopy(Func);
		return Func.invoke(OID, Manager, Provider);
	}

	/**
	 * The targets of the lookups above; each one only calls the constructor with the matching
	 * arguments.
	 */
	public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self) {
		return new TElECDSAPublicKeyCrypto();
	}

	public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, int Algorithm, TElCustomCryptoProvider Provider) {
		return new TElECDSAPublicKeyCrypto(Algorithm, Provider);
	}

	public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		return new TElECDSAPublicKeyCrypto(Algorithm, Manager, Provider);
	}

	public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, TElCustomCryptoProvider Provider) {
		return new TElECDSAPublicKeyCrypto(Provider);
	}

	public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		return new TElECDSAPublicKeyCrypto(Manager, Provider);
	}

	public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, byte[] OID, TElCustomCryptoProvider Provider) {
		return new TElECDSAPublicKeyCrypto(OID, Provider);
	}

	public static TElECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> Self, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
		return new TElECDSAPublicKeyCrypto(OID, Manager, Provider);
	}

	/**
	 * Empty body; it returns at once.
	 */
	public static void fpc_init_typed_consts_helper() {
		return;
	}

	/**
	 * Each of these nested wrappers binds to one create__fpcvirtualclassmethod__ signature. Its
	 * invoke packs the arguments into an Object array and casts the result back to this class.
	 */
	private static final class TBytesProvider extends FpcBaseProcVarType
	{
		public TBytesProvider() {}

		public TBytesProvider(Object Obj, String MethodName, Class[] ParamTypes) {
			super(Obj, MethodName, ParamTypes);
		}

		public TBytesProvider(TMethod Method) {
			super(Method);
		}

		public final TElECDSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider Provider) {
			return (TElECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{OID, Provider});
		}
	}

	private static final class TIntProvider extends FpcBaseProcVarType
	{
		public TIntProvider() {}

		public TIntProvider(Object Obj, String MethodName, Class[] ParamTypes) {
			super(Obj, MethodName, ParamTypes);
		}

		public TIntProvider(TMethod Method) {
			super(Method);
		}

		public final TElECDSAPublicKeyCrypto invoke(int Algorithm, TElCustomCryptoProvider Provider) {
			// The int argument is boxed to Integer when placed in the argument array.
			return (TElECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{Algorithm, Provider});
		}
	}

	private static final class TCryptoProvider extends FpcBaseProcVarType
	{
		public TCryptoProvider() {}

		public TCryptoProvider(Object Obj, String MethodName, Class[] ParamTypes) {
			super(Obj, MethodName, ParamTypes);
		}

		public TCryptoProvider(TMethod Method) {
			super(Method);
		}

		public final TElECDSAPublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
			return (TElECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{provider});
		}
	}

	private static final class TBytesManagerProvider extends FpcBaseProcVarType
	{
		public TBytesManagerProvider() {}

		public TBytesManagerProvider(Object Obj, String MethodName, Class[] ParamTypes) {
			super(Obj, MethodName, ParamTypes);
		}

		public TBytesManagerProvider(TMethod Method) {
			super(Method);
		}

		public final TElECDSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
			return (TElECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{OID, Manager, Provider});
		}
	}

	private static final class TIntManagerProvider extends FpcBaseProcVarType
	{
		public TIntManagerProvider() {}

		public TIntManagerProvider(Object Obj, String MethodName, Class[] ParamTypes) {
			super(Obj, MethodName, ParamTypes);
		}

		public TIntManagerProvider(TMethod Method) {
			super(Method);
		}

		public final TElECDSAPublicKeyCrypto invoke(int Algorithm, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) {
			return (TElECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{Algorithm, Manager, Provider});
		}
	}

	private static final class TManagerProvider extends FpcBaseProcVarType
	{
		public TManagerProvider() {}

		public TManagerProvider(Object Obj, String MethodName, Class[] ParamTypes) {
			super(Obj, MethodName, ParamTypes);
		}

		public TManagerProvider(TMethod Method) {
			super(Method);
		}

		public final TElECDSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
			return (TElECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{manager, provider});
		}
	}

	private static final class TProvider extends FpcBaseProcVarType
	{
		public TProvider() {}

		public TProvider(Object Obj, String MethodName, Class[] ParamTypes) {
			super(Obj, MethodName, ParamTypes);
		}

		public TProvider(TMethod Method) {
			super(Method);
		}

		public final TElECDSAPublicKeyCrypto invoke() {
			// The empty argument array matches the overload whose only parameter is the Class.
			return (TElECDSAPublicKeyCrypto)invokeObjectFunc(new Object[0]);
		}
	}
}
