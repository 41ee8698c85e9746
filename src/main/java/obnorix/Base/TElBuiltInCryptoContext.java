/*
 * Wraps one cryptographic engine from the built-in provider behind the generic context interface:
 * a symmetric cipher, a public key engine, or a hash function that also serves MAC algorithms.
 * init picks the engine from the category of the algorithm number, records the choice in
 * FContextType, and then feeds every supplied parameter through setContextProp. Nearly every other
 * method switches on FContextType to reach the live engine, and throws when the requested feature
 * does not belong to that category. Properties travel as byte buffers keyed by OID-like names, and
 * getContextProp and setContextProp convert them to and from the engines' typed getters and
 * setters. Destroy frees whichever engine FContextType names, and clone works only for hash
 * contexts.
 */
package obnorix.Base;

/**
 * FProvider is inherited from the base class; both argument-taking constructors assign it before
 * init runs, because init casts it and reads its options.
 */
class TElBuiltInCryptoContext extends TElCustomCryptoContext
{

	// Internal fields declaration.
	protected TSBBuiltInCryptoContextOperation FOperation;
	/**
	 * Names which of FPKICrypto, FHashFunction or FSymCrypto is live; init starts it at
	 * cctUndefined and moves it to exactly one category, and Destroy, the getters and the property
	 * methods all dispatch on it.
	 */
	protected TSBBuiltInCryptoContextType FContextType;
	
	/**
	 * Set only by the public key branch of init, and read only while FContextType is cctPKICrypto.
	 */
	protected TElBuiltInPublicKeyCrypto FPKICrypto;
	/**
	 * Serves both plain hash and MAC algorithms; the MAC form is built with the key and the
	 * parameters, the plain form with neither.
	 */
	protected TElBuiltInHashFunction FHashFunction;
	/**
	 * Created through a factory from the provider in the symmetric branch of init; it carries the
	 * key, mode, padding and AEAD settings.
	 */
	protected TElBuiltInSymmetricCrypto FSymCrypto;
	
	protected byte [] FSpool;
	/**
	 * Written at the end of init, once a branch has accepted the algorithm; getAlgorithm returns
	 * it and clone passes it to hashInit to build the copy.
	 */
	protected int FAlgorithm;
	protected int FMacAlgorithm;

	static {
		// Runs once when the class loads and calls the static helper declared at the end, whose
		// body is empty.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Builds the context from a numeric algorithm and a mode in the provider's numbering; every
	 * setting and parameter is handled by init.
	 */
	public TElBuiltInCryptoContext(int algorithm,
	int mode, 
	TElCustomCryptoKey key,
	TElCustomCryptoProvider provider,
	TElCPParameters parameters)
	{
		super();
		// Assigned first because init checks, casts and reads FProvider before it does anything
		// else.
		FProvider = provider;
		init(algorithm, mode, key, parameters);
	}

	/**
	 * Builds the context from an algorithm OID rather than a number; the OID is turned into an
	 * algorithm number and then handled exactly like the numeric constructor.
	 */
	public TElBuiltInCryptoContext(byte[] oid,
	byte[] ivector,
	int mode,
	TElCustomCryptoKey key,
	TElCustomCryptoProvider provider,
	TElCPParameters parameters)
	{
		super();
		FProvider = provider;
		
		int algorithm = SBConstants.getAlgorithmByOID(oid, true);
		// A lookup result of 32767 counts as unsupported, and the error message carries the OID
		// converted to text.
		if (algorithm == 32767)
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%s)", SBStrUtils.oidToStr(oid));
		
		SBConstants.isSymmetricKeyAlgorithm(algorithm);
		
		init(algorithm, mode, key, parameters);
	}

	/**
	 * Leaves every field at its Java default and runs no init, so FContextType stays null; init
	 * has to run before Destroy or any method that switches on the context type.
	 */
	public TElBuiltInCryptoContext()
	{
	}

	/**
	 * Tests the algorithm against the categories in a fixed order, symmetric first, then public
	 * key, hash and MAC, builds the matching engine, and finally replays the parameters as
	 * properties; an algorithm in none of them throws.
	 */
	protected final void init(int algorithm, 
	int mode, 
	TElCustomCryptoKey key, 
	TElCPParameters parameters) 
	{
		// Both start undefined; only the hash and MAC branches move FOperation on, so symmetric
		// and public key contexts leave init with ccoUndefined.
		FContextType = TSBBuiltInCryptoContextType.cctUndefined;
		FOperation = TSBBuiltInCryptoContextOperation.ccoUndefined;

		if (SBConstants.isSymmetricKeyAlgorithm(algorithm)) {
			// The symmetric factory comes from the built-in provider, so any other provider type
			// is refused here, before a factory is created.
			if (!(FProvider instanceof TElBuiltInCryptoProvider))
				throw new EElBuiltInCryptoProviderError(88075, "Invalid cryptographic provider");
			
			// The factory exists only for this call; the finally block frees it even when
			// createInstance or setKeyMaterial throws.
			TElBuiltInSymmetricCryptoFactory fact = (TElBuiltInSymmetricCryptoFactory)((TElBuiltInCryptoProvider)FProvider).createSymmetricCryptoFactory();
			try {
				// -1 marks "no size given". The loop takes the first parameter whose name equals
				// SB_CTXPROP_MACALGORITHM and reads its integer value as the key size, and the
				// break keeps any later duplicate from overriding it.
				int keySize = -1;
				if (parameters != null) {
					int cnt = parameters.getCount();
					for (int i = 0; i < cnt; i++) {
						if (SBBufferUtils.compareContent(parameters.getOID(i), SBCryptoProv.SB_CTXPROP_MACALGORITHM)) {
							keySize = SBCryptoProvUtils.getIntegerPropFromBuffer(parameters.getValue(i), 0);
							break;
						}
					}
				}
				
				// The mode is converted from the provider's numbering to the built-in enum in both
				// calls; the explicit size goes in only when the scan above found one.
				if (keySize != -1)
					FSymCrypto = fact.createInstance(algorithm, keySize, SBCryptoProvBuiltIn.convertSymmetricCipherMode(mode));
				else
					FSymCrypto = fact.createInstance(algorithm, SBCryptoProvBuiltIn.convertSymmetricCipherMode(mode));

				// The type is set before the key is loaded, so if setKeyMaterial throws, Destroy
				// still finds and frees FSymCrypto.
				FContextType = TSBBuiltInCryptoContextType.cctSymCrypto;
				FSymCrypto.setKeyMaterial(key);
			}
			finally {
				Object[] holder = {fact};
				// freeAndNil works on this one-element array as a by-reference slot; the slot is
				// not read back because fact is a local that goes out of scope.
				SBUtils.freeAndNil(holder);
			}
		}
		else if (SBConstants.isPublicKeyAlgorithm(algorithm)) {
			// The size limit is checked before any engine is built, so an oversized key fails
			// without allocating one.
			checkKeyLength(key);
			
			// Each listed algorithm value maps to one engine class; -1 and unlisted values create
			// no engine here.
			switch (algorithm) {
				case 29697:
					FPKICrypto = new TElBuiltInRSAPublicKeyCrypto();
					break;
				case 29698:
					FPKICrypto = new TElBuiltInDSAPublicKeyCrypto();
					break;
				case 29699:
					FPKICrypto = new TElBuiltInElgamalPublicKeyCrypto();
					break;
				case 29700:
					FPKICrypto = new TElBuiltInGOST94PublicKeyCrypto();
					break;
				case 29702:
					FPKICrypto = new TElBuiltInECDSAPublicKeyCrypto();
					break;
				case 29703:
					FPKICrypto = new TElBuiltInDHPublicKeyCrypto();
					break;
				case 29705:
					FPKICrypto = new TElBuiltInECDHPublicKeyCrypto();
					break;
				case 29706:
					FPKICrypto = new TElBuiltInGOST2001PublicKeyCrypto();
					break;
				case 29707:
					FPKICrypto = new TElBuiltInEdDSAPublicKeyCrypto();
					break;
				case -1:
					break;
				default: 
					FPKICrypto = null;
					break;
			}
			
			// As in the symmetric branch, the type is recorded before the key is loaded so that
			// Destroy can free the engine if the key is rejected.
			FContextType = TSBBuiltInCryptoContextType.cctPKICrypto;
			FPKICrypto.setKeyMaterial(key);

			// Only the RSA engine takes the provider's auto-verify and hardware options. The casts
			// require FProvider to be a TElBuiltInCryptoProvider whose options are
			// TElBuiltInCryptoProviderOptions, otherwise a ClassCastException is raised.
			if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto) {
				((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setAutoVerifyCreatedSignatures(
				((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FProvider).getOptions()).getAutoVerifyCreatedSignatures());
				((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setHardwareCryptoUsePolicy(
				((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FProvider).getOptions()).getHardwareCryptoUsePolicy());
			}
		} 
		else if (SBConstants.isHashAlgorithm(algorithm)) {
			// A plain hash gets neither key nor parameters, and its operation is set to ccoHash at
			// once because hashing needs no separate start step in this class.
			FHashFunction = new TElBuiltInHashFunction(algorithm, 
			((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FProvider).getOptions()).getHardwareCryptoUsePolicy(), null, null);
			FContextType = TSBBuiltInCryptoContextType.cctHash;
			FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
		} 
		else if (SBConstants.isMACAlgorithm(algorithm)) {
			// MAC algorithms need TElBuiltInMACKey material; any other key type is refused before
			// a hash function is built.
			if (!(key instanceof TElBuiltInMACKey)) {
				throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
			}
			// The parameters go to the MAC hash function here and are also replayed through
			// setContextProp at the end of init, so that function receives them twice.
			FHashFunction = new TElBuiltInHashFunction(
			algorithm, 
			((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FProvider).getOptions()).getHardwareCryptoUsePolicy(), parameters,
			key);
			FContextType = TSBBuiltInCryptoContextType.cctHash;
			FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
		}
		else
		{
			// Reached by an algorithm in none of the four categories; the message shows the number
			// itself.
			throw new EElCryptoProviderError(88081, "Unsupported algorithm (%d)", algorithm);
		}

		// Recorded only after a branch has accepted the algorithm, so an unsupported algorithm
		// never reaches this point.
		FAlgorithm = algorithm;
		
		// Parameters are applied in list order once the engine exists, so a later entry with the
		// same name overwrites an earlier one. Names that setContextProp does not recognise are
		// skipped without error, while recognised names on the wrong engine throw and abort init.
		if (parameters != null) {
			for (int i = 0, ub = parameters.getCount() - 1; i <= ub; i++) 
				setContextProp(parameters.getOID(i), parameters.getValue(i));
		}
	}

	/**
	 * Frees only the engine field named by FContextType; other fields are left as they are, and
	 * the base class cleanup runs afterwards.
	 */
	@Override
	public void Destroy()
	{
		switch (FContextType)
		{
			case cctPKICrypto: {
				Object[] holder = {FPKICrypto};
				SBUtils.freeAndNil(holder);
				// The field is reloaded from the slot so that it holds whatever freeAndNil left
				// there.
				FPKICrypto = (TElBuiltInPublicKeyCrypto)holder[0];
		
				break;
			}
		
			case cctHash: {
				Object[] holder = {FHashFunction};
				SBUtils.freeAndNil(holder);
				FHashFunction = (TElBuiltInHashFunction)holder[0];
		
				break;
			}
		
			case cctSymCrypto: {
				Object[] holder = {FSymCrypto};
				SBUtils.freeAndNil(holder);
				FSymCrypto = (TElBuiltInSymmetricCrypto)holder[0];
		
				break;
			}
		
			default:
				break;
		}

		super.Destroy();
	}

	/**
	 * The provider classifies the stored algorithm number; this context keeps no class of its own.
	 */
	@Override
	public int getAlgorithmClass()
	{
		return FProvider.getAlgorithmClass(FAlgorithm);
	}

	@Override
	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	/**
	 * Returns a byte count for all three kinds of context; for hash contexts it is the digest
	 * length and does not depend on inSize.
	 */
	@Override
	public long estimateOutputSize(long inSize)
	{
		switch (FContextType)
		{
			case cctSymCrypto: {
				long BlockSize = FSymCrypto.getBlockSize();
				// Rounds inSize up to whole blocks using integer division. With a 16-byte block,
				// inSize 20 gives (19/16+1)*16 = 32, inSize 32 gives 32, and inSize 0 gives
				// (0+1)*16 = 16 because -1/16 truncates to 0 in Java.
				long outChunkSize = ((inSize - 1) / FSymCrypto.getBlockSize() + 1) * BlockSize;
				// The extra block is added only when FOperation is ccoEncrypt and the padding is 1
				// or 2, so inSize 32 then becomes 48; decrypt estimates keep the rounded size.
				if (FOperation == TSBBuiltInCryptoContextOperation.ccoEncrypt) {
					// padding 1 = PKCS#5, 2 = ANSI X9.23
					if (getPadding() == 1 ||
					getPadding() == 2) {
						outChunkSize += FSymCrypto.getBlockSize();
					}
				}
				return outChunkSize;
			}
			case cctHash: {
				Class hashClass = FHashFunction.getClass(); 
				// getDigestSizeBits gives bits, and the unsigned shift by 3 turns them into bytes,
				// so 256 bits become 32.
				return TElBuiltInHashFunction.getDigestSizeBits(hashClass, FHashFunction.getAlgorithm()) >>> 3;
			}
			case cctPKICrypto: {
				// The context operation is mapped one to one onto the engine's operation enum, and
				// the engine does the sizing; an undefined operation throws.
				switch (FOperation) {
					case ccoEncrypt: 
						return FPKICrypto.estimateOutputSize(inSize, TSBBuiltInPublicKeyOperation.pkoEncrypt);
					case ccoDecrypt: 
						return FPKICrypto.estimateOutputSize(inSize, TSBBuiltInPublicKeyOperation.pkoDecrypt);
					case ccoSign: 
						return FPKICrypto.estimateOutputSize(inSize, TSBBuiltInPublicKeyOperation.pkoSign);
					case ccoVerify: 
						return FPKICrypto.estimateOutputSize(inSize, TSBBuiltInPublicKeyOperation.pkoVerify);
					case ccoSignDetached: 
						return FPKICrypto.estimateOutputSize(inSize, TSBBuiltInPublicKeyOperation.pkoSignDetached);
					case ccoVerifyDetached: 
						return FPKICrypto.estimateOutputSize(inSize, TSBBuiltInPublicKeyOperation.pkoVerifyDetached);
					default: 
						throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
				}
			}
			default: 
				throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		}
	}

	/**
	 * Symmetric contexts report the engine's key size and public key contexts the bit length of
	 * the key material, or 0 when there is none; hash and MAC contexts report 0.
	 */
	@Override
	public int getKeySize()
	{
		switch (FContextType) {
			case cctSymCrypto: return FSymCrypto.getKeySize();
			case cctPKICrypto: 
				if (FPKICrypto.getKeyMaterial() != null) {
					return FPKICrypto.getKeyMaterial().getBits();
				} else {
					return 0;
				}
			default: return 0;
		}
	}

	/**
	 * Key size is fixed once init has built the engine, so every write is refused.
	 */
	@Override
	public void setKeySize(int value)
	{
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property");
	}

	/**
	 * Defined only for symmetric contexts; other context types throw.
	 */
	@Override
	public int getBlockSize()
	{
		if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
			throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		
		return FSymCrypto.getBlockSize();
	}

	@Override
	public void setBlockSize(int value)
	{
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property");
	}

	/**
	 * Returns bits, unlike estimateOutputSize, which returns bytes for the same hash: 256 here, 32
	 * there.
	 */
	@Override
	public int getDigestSize()
	{
		if (FContextType != TSBBuiltInCryptoContextType.cctHash)
			throw new EElBuiltInCryptoProviderError(88092, "Not a hash context");
		
		Class hashClass = FHashFunction.getClass(); 
		return TElBuiltInHashFunction.getDigestSizeBits(hashClass, FHashFunction.getAlgorithm());
	}

	@Override
	public void setDigestSize(int value)
	{
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property");
	}

	/**
	 * convertSymmetricCipherMode is also used in the other direction, turning the engine's enum
	 * back into the provider's numbering that the constructor accepted.
	 */
	@Override
	public int getMode()
	{
		if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
			throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		
		return SBCryptoProvBuiltIn.convertSymmetricCipherMode(FSymCrypto.getMode());
	}

	@Override
	public void setMode(int value)
	{
		throw new EElBuiltInCryptoProviderError(88091, "Cannot change read-only property");
	}

	/**
	 * Returns padding in the provider numbering, where 1 and 2 are the values estimateOutputSize
	 * and the PADDING_TYPE property test for.
	 */
	@Override
	public int getPadding()
	{
		switch (FContextType)
		{
			case cctSymCrypto: return SBCryptoProvBuiltIn.convertSymmetricCipherPadding(FSymCrypto.getPadding());
			default: throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}
	}

	/**
	 * Converts from the provider numbering to the engine's padding; setContextProp reaches this
	 * method for the PADDING_TYPE property.
	 */
	@Override
	public void setPadding(int value)
	{
		switch (FContextType)
		{
			case cctSymCrypto: FSymCrypto.setPadding(SBCryptoProvBuiltIn.convertSymmetricCipherPadding(value));
		
				break;
		
			default: throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
		}
	}

	/**
	 * Hash and MAC contexts pass every name and the default to the hash function. Other contexts
	 * compare the name against each known property in turn; an unknown name returns defValue, and
	 * a known name on the wrong kind of engine usually throws.
	 */
	@Override
	public byte[] getContextProp(byte[] name, byte[] defValue)
	{
		// Stays empty for the HASH_ALGORITHM and HASH_FUNC_OID branches when no engine matches, so
		// those names return an empty array rather than defValue or an error.
		byte[] result = SBUtils.emptyArray();
		switch (FContextType)
		{
			case cctHash:
				result = FHashFunction.getHashFunctionProp(name, defValue);
				break;
			
			default:
			// The engine must report support for skipping keystream bytes itself; a symmetric
			// context whose engine does not support it is refused as well.
			if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES)))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RC4 context");

				result = FSymCrypto.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), SBUtils.emptyArray());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");

				result = SBCryptoProvUtils.getBufferFromBool(FSymCrypto.getCTRLittleEndian());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_PADDING_TYPE))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");

				// Maps the numeric padding back to a scheme name: 1 gives the PKCS5 scheme, 2 the
				// ANSI X9.23 one, and anything else an empty array.
				switch (getPadding()) {
					case 1: 
						result = SBBufferUtils.cloneArray(SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS5);
						break;
					case 2: 
						result = SBBufferUtils.cloneArray(SBCryptoProvBuiltIn.SB_ALGSCHEME_ANSIX923);
						break;
					default:
						result = SBUtils.emptyArray();
						break;
				}
			} 
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
			{
				// Readable when the engine's mode ordinal is 5 or 6, or when the engine reports
				// support for the nonce property itself.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6 &&
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE))) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					result = SBBufferUtils.cloneArray(FSymCrypto.getNonce());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6 &&
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				}
				else {
					result = SBCryptoProvUtils.getBufferFromInteger(FSymCrypto.getTagSize());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA))
			{
				// Returns a boolean flag encoded as a buffer rather than the data; unlike nonce
				// and tag size, there is no fallback on engine support, so only mode ordinals 5
				// and 6 qualify.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					result = SBCryptoProvUtils.getBufferFromBool(FSymCrypto.getAssociatedData());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE))
			{
				// The CCM size properties are tied to mode ordinal 5 alone, and the stored size is
				// narrowed to int before encoding.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				}
				else {
					result = SBCryptoProvUtils.getBufferFromInteger((int)FSymCrypto.getAssociatedDataSize());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				}
				else {
					result = SBCryptoProvUtils.getBufferFromInteger((int)FSymCrypto.getPayloadSize());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
			{
				// The counter needs only engine support, with no mode check; a failure reports the
				// generic symmetric context error.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				}
				else {
					result = FSymCrypto.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), SBUtils.emptyArray());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
			{
				// The ChaCha20-Poly1305 properties need both engine support and mode ordinal 7
				// when read.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 7) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					result = FSymCrypto.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), SBUtils.emptyArray());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 7) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					result = FSymCrypto.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG), SBUtils.emptyArray());
				}
			} else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 7) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					result = FSymCrypto.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE), SBUtils.emptyArray());
				}
			} else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
			{
				// Readable only from an RSA public key engine; any other context or engine throws.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto || !(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");

				result = SBCryptoProvUtils.getBufferFromBool(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getUseAlgorithmPrefix());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
			{
				// Applies to any public key engine, since the input-is-hash flag lives on the
				// common base engine.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88092, "Not a public key operation context");

				result = SBCryptoProvUtils.getBufferFromBool(FPKICrypto.getInputIsHash());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
			{
				// Only RSA, Elgamal and ECDSA engines report a hash here; other public key engines
				// and other context types give the empty result. An RSA engine in SSL3 mode
				// reports the SSL3 OID instead of its hash algorithm's OID.
				if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
				{
					if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
						if (!((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getCryptoType().equals(TSBBuiltInRSAPublicKeyCryptoType.rsapktSSL3))
							result = SBConstants.getOIDByHashAlgorithm(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getHashAlgorithm());
						else
							result = TByteArrayConst.assign(SBConstants.SB_OID_SSL3);
					else  if (FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto)
						result = SBConstants.getOIDByHashAlgorithm(((TElBuiltInElgamalPublicKeyCrypto)FPKICrypto).getHashAlgorithm());
					else  if (FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto)
						result = SBConstants.getOIDByHashAlgorithm(((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).getHashAlgorithm());				
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
			{
				// Non-public-key contexts return empty, while public key contexts whose engine is
				// not RSA throw.
				if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
				{
					if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
						throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");

					result = SBBufferUtils.cloneArray(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getHashFuncOID());
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
			{
				// OAEP and PSS map to their own scheme names; every other RSA type, SSL3 included,
				// reports PKCS1.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");

				if (((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getCryptoType().equals(TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP) )
					result = TByteArrayConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP);
				else if (((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getCryptoType().equals(TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS))
					result = TByteArrayConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS);
				else
					result = TByteArrayConst.assign(SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_SALT_SIZE))
			{
				// Salt size, trailer field and MGF algorithm below all require an RSA public key
				// engine, and the context type is checked before the engine type.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");

				result = SBCryptoProvUtils.getBufferFromInteger(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getSaltSize());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_TRAILER_FIELD))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");

				result = SBCryptoProvUtils.getBufferFromInteger(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getTrailerField());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");

				// The MGF algorithm is held as a number in the engine and returned here as its
				// OID.
				result = SBConstants.getOIDByAlgorithm(((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getMGFAlgorithm());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA))
			{
				// Reads the ECDSA plain-signature flag as a boolean buffer; only ECDSA engines
				// qualify.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a ECDSA context");

				result = SBCryptoProvUtils.getBufferFromBool(((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).getPlainECDSA());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST3410_UKM))
			{
				// The three GOST 34.10-2001 values are byte buffers returned through cloneArray
				// from the engine's getters.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");

				result = SBBufferUtils.cloneArray(((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).getUKM());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");

				result = SBBufferUtils.cloneArray(((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).getEphemeralKey());
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");

				result = SBBufferUtils.cloneArray(((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).getCEKMAC());
			}
			else
			{
				// unknown properties yield the supplied default value
				result = defValue;
			}
			break;
		}
 
		// Names that setContextProp accepts but this chain lacks, such as the GOST 28147-89 and
		// EdDSA ones, reach defValue through the final else.
		return result;
	}

	/**
	 * Hash and MAC contexts pass everything to the hash function. For other contexts, an unknown
	 * name falls out of the chain with no effect and no error, which init relies on when it
	 * replays parameters.
	 */
	@Override
	public void setContextProp(byte[] name, byte[] value)
	{
		switch (FContextType)
		{
			case cctHash:
				FHashFunction.setHashFunctionProp(name, value);
				break;
			
			default:
			// The engine must report support for this property, so symmetric engines without
			// keystream skipping are refused too.
			if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES)))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RC4 context");

				FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES), value);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");

				// The buffer is decoded as a boolean, with false given as the second argument to
				// getBoolFromBuffer.
				FSymCrypto.setCTRLittleEndian(SBCryptoProvUtils.getBoolFromBuffer(value, false));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET))
			{
				// Each GOST 28147-89 property is passed through unchanged, and only after the
				// engine reports support for that exact name.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET)))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 28147-89 context");
				FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET), value);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS)))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 28147-89 context");

				FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS), value);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING)))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 28147-89 context");

				FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING), value);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST3410_UKM))
			{
				// These three GOST 34.10-2001 settings require a public key context holding the
				// GOST 2001 engine; context type and engine type are checked together in one
				// condition.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto || !(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");

				((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setUKM(value);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto || !(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");

				((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setEphemeralKey(value);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto || !(FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a GOST 34.10-2001 context");

				((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setCEKMAC(value);
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEAD_NONCE))
			{
				// Uses the same rule as the getter, mode ordinal 5 or 6 or engine support, and
				// hands the engine the result of cloneArray rather than the caller's buffer.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6 &&
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_NONCE))) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					FSymCrypto.setNonce(SBBufferUtils.cloneArray(value));
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6 &&
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE))) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				}
				else {
					// The tag size is decoded as an integer, with 0 as the second argument to
					// getIntegerPropFromBuffer.
					FSymCrypto.setTagSize(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5 && FSymCrypto.getMode().fpcOrdinal() != 6) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					// Sets the associated-data flag; mode ordinals 5 and 6 are the only ones
					// accepted.
					FSymCrypto.setAssociatedData(SBCryptoProvUtils.getBoolFromBuffer(value, false));
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				}
				else {
					// Both CCM sizes are accepted only for mode ordinal 5, matching their getters.
					FSymCrypto.setAssociatedDataSize(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 5) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				}
				else {
					FSymCrypto.setPayloadSize(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_PADDING_TYPE)) {
				// The value is matched exactly against the byte strings "pkcs#5" and "ansix923". A
				// null or empty value selects padding 0, and any other text throws with the value
				// shown. The chosen number goes through setPadding, so "pkcs#5" becomes 1, and
				// getPadding then returns 1, which the getter maps to the PKCS5 scheme.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto)
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				
				if (SBBufferUtils.compareContent(value, SBUtils.bytesOfString("pkcs#5"))) {
					setPadding(1);
				}
				else if (SBBufferUtils.compareContent(value, SBUtils.bytesOfString("ansix923"))) {
					setPadding(2);
				}
				else if ((value != null ? value.length : 0) == 0) {
					setPadding(0);
				}
				else {
					throw new EElBuiltInCryptoProviderError(88082, "Unsupported property value (%s)", SBBufferUtils.binaryToString(value));
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))
			{
				// Like the getter, the counter needs engine support only, with no mode check.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				}
				else {
					FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), value);
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))
			{
				// Needs engine support and mode ordinal 7, like its getter.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 7) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), value);
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))
			{
				// The setter checks only engine support, while the matching getter also requires
				// mode ordinal 7.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else {
					FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG), value);
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))
			{
				// Needs engine support and mode ordinal 7, the same rule as its getter.
				if (FContextType != TSBBuiltInCryptoContextType.cctSymCrypto ||
				!FSymCrypto.supportsContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE))) {
					throw new EElBuiltInCryptoProviderError(88092, "Not a symmetric cipher context");
				} else if (FSymCrypto.getMode().fpcOrdinal() != 7) {
					throw new EElBuiltInCryptoProviderError(88076, "Invalid cipher mode of operation");
				} else {
					FSymCrypto.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE), value);
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX))
			{
				// RSA only; the value is decoded as a boolean before it reaches the engine.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto || !(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");
				((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setUseAlgorithmPrefix(SBCryptoProvUtils.getBoolFromBuffer(value, false));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH))
			{
				// Any public key engine accepts the flag, as with the getter.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88092, "Not a public key operation context");

				FPKICrypto.setInputIsHash(SBCryptoProvUtils.getBoolFromBuffer(value, false));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM))
			{
				// Non-public-key contexts ignore this name without error, and so do public key
				// engines outside the RSA, Elgamal, ECDSA and the two GOST classes. For RSA, the
				// SSL3 OID selects the SSL3 type without touching the hash algorithm, so an engine
				// set to PSS stays PSS when given a normal hash OID.
				if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
				{
					if (FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto)
					{
						// Any hash OID other than SSL3 switches an SSL3 RSA object back to PKCS1,
						// and keeps an earlier OAEP or PSS setting as it is.
						if (!SBBufferUtils.compareContent(value, SBConstants.SB_OID_SSL3)) {
							if (((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).getCryptoType().equals(TSBBuiltInRSAPublicKeyCryptoType.rsapktSSL3))
								((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);
							((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(value));
						} else {
							((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktSSL3);
						}
					}
					else
					if (FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto) {
						((TElBuiltInElgamalPublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(value));
					}
					else
					if (FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto){
						((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(value));
					}
					else
					if (FPKICrypto instanceof TElBuiltInGOST94PublicKeyCrypto) {
						((TElBuiltInGOST94PublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(value));
					}
					else
					if (FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto) {
						((TElBuiltInGOST2001PublicKeyCrypto)FPKICrypto).setHashAlgorithm(SBConstants.getHashAlgorithmByOID(value));
					}
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID))
			{
				// Other context types ignore the name without error; a public key engine that is
				// not RSA throws.
				if (FContextType == TSBBuiltInCryptoContextType.cctPKICrypto)
				{
					if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
						throw new EElBuiltInCryptoProviderError(88092, "Not a RSA context");

					((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setHashFuncOID(value);
				}
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME))
			{
				// Only PKCS1, OAEP and PSS can be chosen here; the SSL3 type is reachable only
				// through the HASH_ALGORITHM property with the SSL3 OID, and any other value
				// throws with its text.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");

				if (SBBufferUtils.compareContent(value, SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1))
					((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);
				else if (SBBufferUtils.compareContent(value, SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP))
					((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP);
				else if (SBBufferUtils.compareContent(value, SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS))
					((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setCryptoType(TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS);
				else
					throw new EElBuiltInCryptoProviderError(88082, "Unsupported property value (%s)", SBBufferUtils.binaryToString(value));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_SALT_SIZE))
			{
				// Salt size, trailer field and MGF algorithm check the context type first and the
				// RSA engine second, then decode the buffer to the engine's type.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");

				((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setSaltSize(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_TRAILER_FIELD))
			{
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");

				((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setTrailerField(SBCryptoProvUtils.getIntegerPropFromBuffer(value, 0));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM))
			{
				// The OID is turned into an algorithm number, with false as the second lookup
				// argument, and stored as the MGF algorithm.
				if (FContextType != TSBBuiltInCryptoContextType.cctPKICrypto)
					throw new EElBuiltInCryptoProviderError(88074, "Invalid context");

				if (!(FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88074, "Not a RSA context");

				((TElBuiltInRSAPublicKeyCrypto)FPKICrypto).setMGFAlgorithm(SBConstants.getAlgorithmByOID(value, false));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA))
			{
				// There is no context-type check here; for non-public-key contexts FPKICrypto is
				// null, instanceof yields false, and the call throws.
				if (!(FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88074, "Not a ECDSA context");

				((TElBuiltInECDSAPublicKeyCrypto)FPKICrypto).setPlainECDSA(SBCryptoProvUtils.getBoolFromBuffer(value, false));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_EDDSA_HASHED_EDDSA))
			{
				// The EdDSA settings depend only on the engine's class, so every other context or
				// engine throws.
				if (!(FPKICrypto instanceof TElBuiltInEdDSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88074, "Not a EdDSA context");

				((TElBuiltInEdDSAPublicKeyCrypto)FPKICrypto).setHashEdDSA(SBCryptoProvUtils.getBoolFromBuffer(value, false));
			}
			else if (SBBufferUtils.compareContent(name, SBCryptoProv.SB_CTXPROP_EDDSA_CONTEXT))
			{
				// The context data buffer is handed to the EdDSA engine as given.
				if (!(FPKICrypto instanceof TElBuiltInEdDSAPublicKeyCrypto))
					throw new EElBuiltInCryptoProviderError(88074, "Not a EdDSA context");

				((TElBuiltInEdDSAPublicKeyCrypto)FPKICrypto).setContextData(value); 
			}
			// Names matched by no branch end here with nothing changed.
			break;
		}
	}

	/**
	 * Only hash and MAC contexts can be cloned. The provider builds a fresh context for the same
	 * algorithm and key material, and that context's new hash function is then replaced by a clone
	 * of this object's hash function. The parameters argument is not read.
	 */
	@Override
	public TElCustomCryptoContext clone(TElCPParameters parameters)
	{
		TElCustomCryptoContext result;
		if (FContextType != TSBBuiltInCryptoContextType.cctHash) {
			throw new EElBuiltInCryptoProviderError(88093, "Cannot clone a context");
		}

		TSBProgressFunc progressFunc = new TSBProgressFunc();
		// The new context comes from the provider rather than a constructor, so it is set up
		// through the same path as any other hash context.
		result = FProvider.hashInit(FAlgorithm, FHashFunction.getKeyMaterial(), null, progressFunc, null);
		// The hash function swap below reaches the field directly, which only works on this class.
		if (!(result instanceof TElBuiltInCryptoContext)) {
			throw new EElBuiltInCryptoProviderError(88074, "Invalid context");
		}

		TElBuiltInCryptoContext impl = (TElBuiltInCryptoContext)result;
		// The fresh hash function made by hashInit is freed first, so only the clone of this
		// object's function remains attached to the result.
		Object[] holder = {impl.FHashFunction};
		SBUtils.freeAndNil(holder);
		impl.FHashFunction = (TElBuiltInHashFunction)holder[0];
		impl.FHashFunction = (TElBuiltInHashFunction)FHashFunction.clone();
		return result;
	}

	/**
	 * A maximum of 0 or less, or a null provider, turns the check off. With a maximum of 4096, an
	 * 8192-bit key throws and a 2048-bit key passes. The key must be non-null whenever a limit is
	 * in force.
	 */
	protected final void checkKeyLength(TElCustomCryptoKey key)
	{
		if (FProvider != null && FProvider.getOptions().getMaxPublicKeySize() > 0 &&
		FProvider.getOptions().getMaxPublicKeySize() < key.getBits()) {
			throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
