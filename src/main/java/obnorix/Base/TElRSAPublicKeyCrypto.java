/*
 * Provides RSA encryption, decryption, signing and verification by handing the work to a crypto
 * provider context chosen from the settings kept here. One of the initialize overloads fixes the
 * scheme (PKCS1, PSS or OAEP), the algorithm OID, the hash algorithm and which operations are
 * allowed. Scheme parameters are cached in fields and mirrored into the live context when one
 * exists. Each operation runs as an Init, Update..., Final sequence. Init picks a provider and
 * creates FContext, the updates append provider output to FSpool, and Final flushes FSpool to the
 * output (except verification) and releases the context. Static create methods dispatch by class
 * to the matching constructor.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Shares FBusy, FContext, FKeyMaterial, FHashAlg and the encodings with TElPublicKeyCrypto; every
 * setter here ignores calls while FBusy is set.
 */
public class TElRSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	/**
	 * Set together with FSupportsSigning by the initialize overloads and setCryptoType; Init
	 * methods refuse operations the pair does not allow.
	 */
	protected boolean FSupportsEncryption;
	protected boolean FSupportsSigning;
	/**
	 * Selects which scheme adjustContextProps and setCryptoType push to the provider; reset leaves
	 * it at PKCS1.
	 */
	protected TSBRSAPublicKeyCryptoType FCryptoType;
	/**
	 * Reset to true; sent to the provider under SB_CTXPROP_USE_ALGORITHM_PREFIX when a context is
	 * built or updated.
	 */
	protected boolean FUseAlgorithmPrefix;
	/**
	 * Sent to the provider as SB_CTXPROP_HASH_FUNC_OID on every context built by
	 * adjustContextProps.
	 */
	protected byte[] FHashFuncOID;
	/**
	 * PSS parameter; zero means adjustContextProps omits it from the context properties.
	 */
	protected int FSaltSize;
	protected String FStrLabel;
	/**
	 * PSS parameter; zero means it is not passed to the provider.
	 */
	protected int FTrailerField;
	/**
	 * Algorithm ID for the mask generation function, converted to an OID before it reaches the
	 * provider; zero means omitted.
	 */
	protected int FMGFAlgorithm;
	/**
	 * Algorithm OID chosen during initialization; the int overload throws if it ends up with
	 * nothing matched.
	 */
	protected byte[] FOID;

	/**
	 * Accumulates provider output across the Update and Final calls of one operation; each Init
	 * clears it.
	 */
	protected byte[] FSpool;

	/**
	 * Delegates with no provider manager; the OID decides the scheme and supported operations.
	 */
	protected void initialize(byte[] oid, TElCustomCryptoProvider provider){
		initialize(oid, (TElCustomCryptoProviderManager)null, provider);
	}

	/**
	 * Delegates with no provider manager; the numeric algorithm ID decides the scheme.
	 */
	protected void initialize(int algorithm, TElCustomCryptoProvider provider){
		initialize(algorithm, (TElCustomCryptoProviderManager)null, provider);
	}

	/**
	 * Defaults to the plain RSA encryption OID, which selects PKCS1 with both signing and
	 * encryption enabled.
	 */
	protected void initialize(TElCustomCryptoProvider provider){
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), provider);
		FHashFuncOID = SBUtils.emptyArray();
	}

	/**
	 * Runs the base initialization first so the base fields exist, then reset clears every scheme
	 * setting before the OID decides the new ones.
	 */
	protected void initialize(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		super.initialize(manager, provider);

		reset();
		FHashFuncOID = SBUtils.emptyArray();
		FOID = oid;
		FSaltSize = 0;
		FMGFAlgorithm = 0;
		FTrailerField = 0;

		// Every OID in this chain is a PKCS1-style RSA OID, so a match on any of them falls to the
		// else branch that enables both signing and encryption.
		if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD2_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSA) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA224_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA256_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA384_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA512_RSAENCRYPTION) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796) && !SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160)) {
			// The PSS OID allows signing only.
			if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS)) {
				// Only the OAEP OID is left as a valid choice; anything else raises an error that
				// shows the OID in text form.
				if (!SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP)) {
					throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(oid)}));
				}

				FSupportsSigning = false;
				FSupportsEncryption = true;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
			}
			else {
				FSupportsSigning = true;
				FSupportsEncryption = false;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
			}
		}
		else {
			// PKCS1 supports both operations, so any of the listed hash-specific RSA OIDs can be
			// used to sign or to encrypt.
			FSupportsSigning = true;
			FSupportsEncryption = true;
			FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
		}

		// Derives the hash from the OID, e.g. a SHA-256 RSA OID gives the SHA-256 hash algorithm,
		// via its signature algorithm ID; the plain RSA OID is passed the same way.
		FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getAlgorithmByOID(oid, false));
	}

	/**
	 * Same outcome as the OID overload, keyed by a numeric algorithm ID; FOID starts out empty and
	 * serves as the "not recognised" marker.
	 */
	protected void initialize(int algorithm, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		super.initialize(manager, provider);

		reset();
		FHashFuncOID = SBUtils.emptyArray();

		FOID = SBUtils.emptyArray();

		// IDs in this bit set are treated as PKCS1 variants.
		if (system.fpc_bitset_from_string("\uf1e4\0\u4000\uf003\ufc00").contains(algorithm)) {
			FSupportsSigning = true;
			FSupportsEncryption = true;
			// Tries the public key algorithm table first and falls back to the signature algorithm
			// table when that yields a zero-length OID.
			FOID = SBConstants.getOIDByPKAlgorithm(algorithm);

			if ((FOID != null ? FOID.length : 0) == 0) {
				FOID = SBConstants.getOIDBySigAlgorithm(algorithm);
			}
			FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
		}
		else if (algorithm == 11) {
			// Algorithm ID 11 maps to the PSS OID and allows signing only.
			FSupportsSigning = true;
			FSupportsEncryption = false;
			FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
			FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
		}
		else if (algorithm == 12) {
			// Algorithm ID 12 maps to the OAEP OID and allows encryption only.
			FSupportsSigning = false;
			FSupportsEncryption = true;
			FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
			FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
		}

		// FOID still equals its starting value when the ID is outside all three branches, or when
		// neither table lookup found an OID; both cases are rejected here.
		if (SBBufferUtils.compareContent(FOID, SBUtils.emptyArray())) {
			throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %d", new Object[]{algorithm}));
		}

		// The hash is derived from the numeric ID directly, not from the OID found above.
		FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(algorithm);
	}

	/**
	 * Defaults to the plain RSA encryption OID, giving PKCS1 with both operations, but keeps the
	 * supplied manager.
	 */
	protected void initialize(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), manager, provider);
		FHashFuncOID = SBUtils.emptyArray();
	}

	/**
	 * Copies the scheme parameters that the identifier subclass carries: only the hash for plain
	 * RSA, hash, label and MGF for OAEP, and hash, salt size, trailer field and MGF for PSS. The
	 * setters used ignore the values while FBusy is set.
	 */
	public void loadParameters(TElAlgorithmIdentifier algorithmID){
		if (algorithmID instanceof TElRSAAlgorithmIdentifier) {
			setHashAlgorithm(((TElRSAAlgorithmIdentifier)algorithmID).getHashAlgorithm());
		}
		else if (algorithmID instanceof TElRSAOAEPAlgorithmIdentifier) {
			setHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier)algorithmID).getHashAlgorithm());
			setStrLabel(((TElRSAOAEPAlgorithmIdentifier)algorithmID).getStrLabel());
			setMGFAlgorithm(((TElRSAOAEPAlgorithmIdentifier)algorithmID).getMGF());
		}
		else if (algorithmID instanceof TElRSAPSSAlgorithmIdentifier) {
			setHashAlgorithm(((TElRSAPSSAlgorithmIdentifier)algorithmID).getHashAlgorithm());
			setSaltSize(((TElRSAPSSAlgorithmIdentifier)algorithmID).getSaltSize());
			setTrailerField(((TElRSAPSSAlgorithmIdentifier)algorithmID).getTrailerField());
			setMGFAlgorithm(((TElRSAPSSAlgorithmIdentifier)algorithmID).getMGF());
		}
		else {
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		}
	}

	/**
	 * Reverse of loadParameters: writes the current values, read through the getters so a live
	 * context's values win, into the matching identifier subclass.
	 */
	public void saveParameters(TElAlgorithmIdentifier algorithmID){
		if (algorithmID instanceof TElRSAAlgorithmIdentifier) {
			((TElRSAAlgorithmIdentifier)algorithmID).setHashAlgorithm(getHashAlgorithm());
		}
		else if (algorithmID instanceof TElRSAOAEPAlgorithmIdentifier) {
			((TElRSAOAEPAlgorithmIdentifier)algorithmID).setHashAlgorithm(getHashAlgorithm());
			((TElRSAOAEPAlgorithmIdentifier)algorithmID).setStrLabel(getStrLabel());
			((TElRSAOAEPAlgorithmIdentifier)algorithmID).setMGF(getMGFAlgorithm());
		}
		else if (algorithmID instanceof TElRSAPSSAlgorithmIdentifier) {
			((TElRSAPSSAlgorithmIdentifier)algorithmID).setHashAlgorithm(getHashAlgorithm());
			((TElRSAPSSAlgorithmIdentifier)algorithmID).setSaltSize(getSaltSize());
			((TElRSAPSSAlgorithmIdentifier)algorithmID).setTrailerField(getTrailerField());
			((TElRSAPSSAlgorithmIdentifier)algorithmID).setMGF(getMGFAlgorithm());
		}
		else {
			// Any other identifier type is rejected, just as in loadParameters.
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		}
	}

	/**
	 * Restores the defaults: no operation allowed, PKCS1, algorithm prefix on, binary input and
	 * output, empty hash function OID, zero PSS/MGF values and an empty label. The initialize
	 * overloads call this before setting the scheme.
	 */
	protected void reset(){
		FSupportsEncryption = false;
		FSupportsSigning = false;
		FInputIsHash = false;
		// Defaults to true, unlike the other flags, so the provider is told to use an algorithm
		// prefix unless a caller turns it off.
		FUseAlgorithmPrefix = true;
		FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FHashFuncOID = SBUtils.emptyArray();
		FSaltSize = 0;
		FMGFAlgorithm = 0;
		FTrailerField = 0;
		FStrLabel = "";
	}

	/**
	 * Adds nothing to the base teardown.
	 */
	public void Destroy(){
		super.Destroy();
	}

	/**
	 * While busy the call is ignored entirely, even for non-RSA material; otherwise only
	 * TElRSAKeyMaterial is accepted.
	 */
	public void setKeyMaterial(TElPublicKeyMaterial material){
		if (!FBusy) {
			if (material instanceof TElRSAKeyMaterial) {
				FKeyMaterial = material;
			}
			else {
				throw new EElPublicKeyCryptoError("Bad key material");
			}
		}
	}

	/**
	 * Switches the scheme and recomputes the allowed operations. Both start enabled, OAEP then
	 * drops signing and PSS drops encryption. When a context exists the scheme is pushed into it
	 * immediately.
	 */
	public final void setCryptoType(TSBRSAPublicKeyCryptoType value){
		if (!FBusy) {
			FCryptoType = value;
			FSupportsEncryption = true;
			FSupportsSigning = true;

			switch (FCryptoType)
			{
				case rsapktOAEP:
						FSupportsSigning = false;
						break;

				case rsapktPSS:
						FSupportsEncryption = false;
						break;

				// Any other type keeps both operations enabled.
				default:
						// SSL3 scheme uses the SSL3 hash
						if (FCryptoType.fpcOrdinal() == 3 && FContext != null) {
							FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TByteArrayConst.assign(SBConstants.SB_OID_SSL3));
						}
						break;
			}
			// Only the three named schemes send an algorithm scheme property; the ordinal-3 type
			// gets only the SSL3 hash set above.
			if (FContext != null) {
				switch (FCryptoType)
				{
					case rsapktPKCS1:
							FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1));
							break;

					case rsapktOAEP:
							FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP));
							break;

					case rsapktPSS:
							FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PSS));
							break;
				}
			}
		}
	}

	/**
	 * Stores the flag and, when a context exists, also writes it there as a boolean buffer.
	 */
	public final void setUseAlgorithmPrefix(boolean value){
		if (!FBusy) {
			FUseAlgorithmPrefix = value;

			if (FContext != null) {
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(value));
			}

		}
	}

	/**
	 * The field takes the cloneArray result, while the context receives the caller's array as
	 * given.
	 */
	public final void setHashFuncOID(byte[] oid){
		if (!FBusy) {
			FHashFuncOID = SBBufferUtils.cloneArray(oid);

			if (FContext != null) {
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), oid);
			}

		}
	}

	/**
	 * Returns the cached value unless a context exists and no operation is running; in that case
	 * the context's value is read, 0 when absent, and also stored back into the cache.
	 */
	public final int getSaltSize(){
		int result;

		result = FSaltSize;

		// Reading the context is skipped while busy, so the cached value is returned during an
		// operation.
		if (!FBusy) {
			if (FContext != null) {
				result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), null), 0);
				FSaltSize = result;
			}
		}


		return result;
	}

	/**
	 * Ignored while busy; otherwise updates the cache and, if a context exists, the context as an
	 * integer buffer.
	 */
	public final void setSaltSize(int value){
		if (!FBusy) {
			FSaltSize = value;

			if (FContext != null) {
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(FSaltSize));
			}

		}
	}

	/**
	 * Same read-through rule as getSaltSize: the context's label bytes are converted to a string
	 * and cached when not busy and a context exists.
	 */
	public final String getStrLabel(){
		String result;

		result = FStrLabel;

		if (!FBusy) {
			if (FContext != null) {
				result = SBUtils.stringOfBytes(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_STR_LABEL), null));
				FStrLabel = result;
			}
		}


		return result;
	}

	/**
	 * The label is kept as a string and sent to the context as its bytes.
	 */
	public final void setStrLabel(String value){
		if (!FBusy) {
			FStrLabel = value;

			if (FContext != null) {
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_STR_LABEL), SBUtils.bytesOfString(FStrLabel));
			}

		}
	}

	/**
	 * Read-through like getSaltSize, defaulting to 0 when the context has no trailer field.
	 */
	public final int getTrailerField(){
		int result;

		result = FTrailerField;

		if (!FBusy) {
			if (FContext != null) {
				result = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), null), 0);
				FTrailerField = result;
			}
		}


		return result;
	}

	/**
	 * Ignored while busy; otherwise caches the value and mirrors it into any live context.
	 */
	public final void setTrailerField(int value){
		if (!FBusy) {
			FTrailerField = value;

			if (FContext != null) {
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(FTrailerField));
			}

		}
	}

	/**
	 * The context stores the MGF as an OID, so it is converted back to an algorithm ID before it
	 * is cached and returned.
	 */
	public final int getMGFAlgorithm(){
		int result;

		result = FMGFAlgorithm;

		if (!FBusy) {
			if (FContext != null) {
				result = SBConstants.getAlgorithmByOID(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), null), false);
				FMGFAlgorithm = result;
			}
		}


		return result;
	}

	/**
	 * The algorithm ID is cached as given and stored in the context as the OID for that ID.
	 */
	public final void setMGFAlgorithm(int value){
		if (!FBusy) {
			FMGFAlgorithm = value;

			if (FContext != null) {
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(FMGFAlgorithm));
			}

		}
	}

	/**
	 * Builds the property list used both to pick a provider and to create the context, so every
	 * Init method depends on it. Base properties come first, then the prefix flag, the hash
	 * function OID, the hash and the scheme.
	 */
	protected void adjustContextProps(TElCPParameters props){
		super.adjustContextProps(props);
		props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix), (byte)0);
		props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), FHashFuncOID, (byte)0);
		// SSL3 scheme uses the SSL3 hash
		if (FCryptoType.fpcOrdinal() == 3) {
			props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TByteArrayConst.assign(SBConstants.SB_OID_SSL3), (byte)0);
		}
		else {
			// For every type except ordinal 3 the hash comes from FHashAlg, which initialization
			// derived from the OID or algorithm ID.
			props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte)0);
			switch (FCryptoType)
			{
				case rsapktPKCS1:
						props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1), (byte)0);
						break;

				case rsapktOAEP:
						props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP), (byte)0);
						break;

				case rsapktPSS:
						props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PSS), (byte)0);
						// PSS extras are added only when non-zero, so a zero salt size, trailer
						// field or MGF is left out of the properties altogether.
						if (FSaltSize != 0) {
							props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(FSaltSize), (byte)0);
						}

						if (FTrailerField != 0) {
							props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(FTrailerField), (byte)0);
						}

						if (FMGFAlgorithm != 0) {
							props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(FMGFAlgorithm), (byte)0);
						}

						break;
			}		}
	}

	/**
	 * Checks run in this order: signing allowed, RSA key material, secret key present, detached
	 * mode. Any failure throws before FSpool or FContext is touched.
	 */
	protected void signInit(boolean detached){
		TElCPParameters parms;
		TElCustomCryptoProvider provider;
		TSBProgressFunc progr;

		if (!FSupportsSigning) {
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}

		if (!(FKeyMaterial instanceof TElRSAKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FKeyMaterial.getSecretKey()) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// Non-detached signing is refused, so callers must pass true.
		if (!detached) {
			throw new EElPublicKeyCryptoError("Only detached signatures are supported");
		}


		// Clears output left by any earlier operation, since signUpdate and signFinal append to
		// FSpool.
		FSpool = new byte[0];
		parms = new TElCPParameters();
		try {
			adjustContextProps(parms);
			// The provider is chosen for detached signing with algorithm ID 29697 and the
			// properties built above; the same parms then configure the new context.
			provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29697, parms);

			progr = new TSBProgressFunc();
			FContext = provider.signInit(29697, FKeyMaterial.FCryptoKey, detached, parms, progr, null);


		} finally {
			// Runs in finally so parms is freed even if provider lookup or context creation
			// throws; freeAndNil takes a holder array and parms is reloaded from it.
			Object TempObj0[] = {parms};
			SBUtils.freeAndNil(TempObj0);
			parms = (TElCPParameters)TempObj0[0];
		}
	}

	/**
	 * Feeds a chunk of data to the signing context and appends any provider output to FSpool.
	 * Requires a prior signInit, because FContext must be set.
	 */
	protected void signUpdate(byte[] data, int offset, int count){
		TElCustomCryptoProvider provider;
		byte[] outbuf;
		int outln;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		int originallen;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;


		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		// First pass with a zero-length output buffer; the provider reports the output size it
		// needs through the int holder TempVar2.
		provider.signUpdate(TempVar0, data, offset, count, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		originallen = FSpool != null ? FSpool.length : 0;
		// Grows FSpool by that reported size, keeping existing bytes, so the second pass can write
		// after them. Example: a 10-byte spool and a report of 5 give 15 bytes.
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[originallen + outln], false, true);

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		// Second pass writes at offset originallen and reports the bytes it actually wrote through
		// TempVar6.
		provider.signUpdate(TempVar4, data, offset, count, TempVar5, originallen, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		// Trims the spool to old length plus bytes written. Continuing the example, 3 written
		// bytes give a 13-byte spool.
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[originallen + outln], false, true);
	}

	/**
	 * Completes the signature with the same two-pass pattern as signUpdate, writes the whole spool
	 * to the output and releases the context. Call it only after signInit and any signUpdate
	 * calls.
	 */
	protected void signFinal(){
		TElCustomCryptoProvider provider;
		TElCustomCryptoContext[] ctx;
		byte[] outbuf;
		int outln;
		byte[] buf;
		int spooloffset;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;
		TSBProgressFunc progr;
		

		progr = new TSBProgressFunc();
		if (FWorkingThread == null) {
			new TSBProgressFunc().fpcDeepCopy(progr);
		}
		else {
			new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(progr);
		}

		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		// Size query: empty buffer, offset 0, with the needed length returned in TempVar2.
		provider.signFinal(TempVar0, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		// buf keeps the pre-growth spool so its length can mark where the final output begins.
		buf = FSpool;
		{
			FSpool = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[(buf != null ? buf.length : 0) + outln], false, true);
		}

		// Offset into FSpool at which the final signature bytes are written.
		spooloffset = buf != null ? buf.length : 0;

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		// The real signFinal writes into the grown spool at spooloffset and reports the byte count
		// actually produced.
		provider.signFinal(TempVar4, TempVar5, spooloffset, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		// Drops any unused tail reserved by the size query.
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[spooloffset + outln], false, true);





		// Everything spooled during the operation goes out in one call, starting from index 0.
		writeToOutput(FSpool, 0, spooloffset + outln);

		// releaseCryptoContext takes the context through a one-element holder, and FContext is set
		// from whatever the holder contains afterwards.
		ctx = new TElCustomCryptoContext[1];
		ctx[0] = FContext;
		FContext.getCryptoProvider().releaseCryptoContext(ctx);
		FContext = ctx[0];
	}

	/**
	 * Unlike decryptInit, it does not require the secret key, only RSA key material and a scheme
	 * that allows encryption. The checks run before FSpool is cleared.
	 */
	protected void encryptInit(){
		TElCPParameters parms;
		TElCustomCryptoProvider provider;
		int usage;
		TSBProgressFunc progr;

		if (!(FKeyMaterial instanceof TElRSAKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FSupportsEncryption) {
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}


		FSpool = new byte[0];

		parms = new TElCPParameters();
		try {
			adjustContextProps(parms);
			provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29697, parms);
			// No usage flags are passed to the provider.
			usage = 0;


			progr = new TSBProgressFunc();
			// The context is created for algorithm ID 29697 with the key from FKeyMaterial and the
			// properties from adjustContextProps.
			FContext = provider.encryptInit(29697, usage, FKeyMaterial.FCryptoKey, parms, progr, null);


		} finally {
			Object TempObj0[] = {parms};
			SBUtils.freeAndNil(TempObj0);
			parms = (TElCPParameters)TempObj0[0];
		}
	}

	/**
	 * Same two-pass append as signUpdate: size query, grow FSpool, write at the old end, trim to
	 * the bytes written.
	 */
	protected void encryptUpdate(byte[] data, int offset, int count){
		TElCustomCryptoProvider provider;
		byte[] outbuf;
		int outln;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		int originallen;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;


		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		provider.encryptUpdate(TempVar0, data, offset, count, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		originallen = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[originallen + outln], false, true);

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		provider.encryptUpdate(TempVar4, data, offset, count, TempVar5, originallen, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[originallen + outln], false, true);
	}

	/**
	 * Completes encryption with the two-pass pattern, writes the full spool (earlier update output
	 * plus the final bytes) to the output and releases the context.
	 */
	protected void encryptFinal(){
		TElCustomCryptoProvider provider;
		TElCustomCryptoContext[] ctx;
		byte[] outbuf;
		int outln;
		int spooloffset;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;
		TSBProgressFunc progr;
		

		progr = new TSBProgressFunc();
		if (FWorkingThread == null) {
			new TSBProgressFunc().fpcDeepCopy(progr);
		}
		else {
			new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(progr);
		}

		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		provider.encryptFinal(TempVar0, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		// Recorded before growth so the final ciphertext lands after the bytes already spooled.
		spooloffset = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + outln], false, true);

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		provider.encryptFinal(TempVar4, TempVar5, spooloffset, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[spooloffset + outln], false, true);





		// Output length is spooloffset plus the final byte count, which equals the trimmed spool
		// length.
		writeToOutput(FSpool, 0, spooloffset + outln);

		ctx = new TElCustomCryptoContext[1];
		ctx[0] = FContext;
		FContext.getCryptoProvider().releaseCryptoContext(ctx);
		FContext = ctx[0];
	}

	/**
	 * Requires a scheme that allows encryption, RSA key material and the secret key, in that
	 * order, then clears FSpool and creates a decrypt context.
	 */
	protected void decryptInit(){
		TElCPParameters parms;
		TElCustomCryptoProvider provider;
		int usage;
		TSBProgressFunc progr;

		if (!FSupportsEncryption) {
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}

		if (!(FKeyMaterial instanceof TElRSAKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// Decryption needs the private part of the key, unlike encryptInit.
		if (!FKeyMaterial.getSecretKey()) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}


		FSpool = new byte[0];

		parms = new TElCPParameters();
		try {
			adjustContextProps(parms);
			provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29697, parms);
			usage = 0;


			progr = new TSBProgressFunc();
			FContext = provider.decryptInit(29697, usage, FKeyMaterial.FCryptoKey, parms, progr, null);


		} finally {
			Object TempObj0[] = {parms};
			SBUtils.freeAndNil(TempObj0);
			parms = (TElCPParameters)TempObj0[0];
		}
	}

	/**
	 * Same two-pass append as signUpdate, applied to decrypted bytes.
	 */
	protected void decryptUpdate(byte[] data, int offset, int count){
		TElCustomCryptoProvider provider;
		byte[] outbuf;
		int outln;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		int originallen;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;


		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		provider.decryptUpdate(TempVar0, data, offset, count, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		originallen = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + outln], false, true);

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		provider.decryptUpdate(TempVar4, data, offset, count, TempVar5, originallen, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[originallen + outln], false, true);
	}

	/**
	 * Completes decryption with the two-pass pattern, emits the whole spool and releases the
	 * context.
	 */
	protected void decryptFinal(){
		TElCustomCryptoProvider provider;
		TElCustomCryptoContext[] ctx;
		byte[] outbuf;
		int outln;
		int spooloffset;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;
		TSBProgressFunc progr;
		

		progr = new TSBProgressFunc();
		if (FWorkingThread == null) {
			new TSBProgressFunc().fpcDeepCopy(progr);
		}
		else {
			new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(progr);
		}

		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		provider.decryptFinal(TempVar0, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		spooloffset = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + outln], false, true);

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		provider.decryptFinal(TempVar4, TempVar5, spooloffset, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[spooloffset + outln], false, true);





		// The plaintext written includes everything the update calls already produced.
		writeToOutput(FSpool, 0, spooloffset + outln);

		ctx = new TElCustomCryptoContext[1];
		ctx[0] = FContext;
		FContext.getCryptoProvider().releaseCryptoContext(ctx);
		FContext = ctx[0];
	}

	/**
	 * The signature is handed to the provider here, at context creation, so the updates supply
	 * only the signed data. Checks run in this order: RSA key material, public key present,
	 * signing allowed.
	 */
	protected void verifyInit(boolean detached, byte[] signature, int offset, int count){
		TElCPParameters parms;
		TElCustomCryptoProvider provider;
		TSBProgressFunc progr;

		if (!(FKeyMaterial instanceof TElRSAKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// Verification needs the public part of the key.
		if (!FKeyMaterial.getPublicKey()) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FSupportsSigning) {
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}


		// Cleared so output spooled by verifyUpdate starts empty for this operation.
		FSpool = new byte[0];
		parms = new TElCPParameters();
		try {
			adjustContextProps(parms);
			provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29697, parms);

			progr = new TSBProgressFunc();
			FContext = provider.verifyInit(29697, FKeyMaterial.FCryptoKey, signature, offset, count, parms, progr, null);


		} finally {
			Object TempObj0[] = {parms};
			SBUtils.freeAndNil(TempObj0);
			parms = (TElCPParameters)TempObj0[0];
		}
	}

	/**
	 * Same two-pass append as signUpdate, feeding data to the verification context.
	 */
	protected void verifyUpdate(byte[] data, int offset, int count){
		TElCustomCryptoProvider provider;
		byte[] outbuf;
		int outln;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		int originallen;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;


		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		provider.verifyUpdate(TempVar0, data, offset, count, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		originallen = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + outln], false, true);

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		provider.verifyUpdate(TempVar4, data, offset, count, TempVar5, originallen, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[originallen + outln], false, true);
	}

	/**
	 * Finishes verification and turns the provider's integer code into a
	 * TSBPublicKeyVerificationResult. Unlike the other Final methods it writes nothing to the
	 * output. The context is released in every case that returns.
	 */
	protected TSBPublicKeyVerificationResult verifyFinal(){
		TSBPublicKeyVerificationResult result;
		TElCustomCryptoProvider provider;
		TElCustomCryptoContext[] ctx;
		byte[] outbuf;
		int outln;
		int spooloffset;
		int verret;
		TElCustomCryptoContext TempVar0;
		byte[][] TempVar1;
		int[] TempVar2;
		TSBProgressFunc TempVar3;
		TElCustomCryptoContext TempVar4;
		byte[][] TempVar5;
		int[] TempVar6;
		TSBProgressFunc TempVar7;
		TSBProgressFunc progr;
		

		// Overwritten on every path below; the initial value only satisfies definite assignment.
		result = TSBPublicKeyVerificationResult.pkvrSuccess;

		progr = new TSBProgressFunc();
		if (FWorkingThread == null) {
			new TSBProgressFunc().fpcDeepCopy(progr);
		}
		else {
			new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class, TSBBoolean.class}).fpcDeepCopy(progr);
		}

		outbuf = new byte[0];

		provider = FContext.getCryptoProvider();

		TempVar0 = FContext;
		TempVar1 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar1,0);
		TempVar1[0] = outbuf;
		TempVar2 = new int[1];
		TempVar2[0] = 0;
		TempVar3 = new TSBProgressFunc();
		provider.verifyFinal(TempVar0, TempVar1, 0, TempVar2, null, TempVar3, null);
		outbuf = TempVar1[0];
		outln = TempVar2[0];

		spooloffset = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool != null ? FSpool.length : 0) + outln], false, true);

		TempVar4 = FContext;
		TempVar5 = new byte[1][];
		system.fpc_initialize_array_dynarr(TempVar5,0);
		TempVar5[0] = FSpool;
		TempVar6 = new int[1];
		TempVar6[0] = outln;
		TempVar7 = new TSBProgressFunc();
		// The second call's return value is the verification code; the first call's return value
		// is ignored.
		verret = provider.verifyFinal(TempVar4, TempVar5, spooloffset, TempVar6, null, TempVar7, null);
		FSpool = TempVar5[0];
		outln = TempVar6[0];

		// Negative codes and any code above 2 mean failure; 0 means success, 1 an invalid
		// signature and 2 a key that was not found.
		if (verret < 0) {
			result = TSBPublicKeyVerificationResult.pkvrFailure;
		}
		else {
			switch (verret)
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
			}		}

		ctx = new TElCustomCryptoContext[1];
		ctx[0] = FContext;
		FContext.getCryptoProvider().releaseCryptoContext(ctx);
		FContext = ctx[0];

		return result;
	}

	/**
	 * Returns the buffer size an operation needs, rounding the key size in bits up to whole bytes,
	 * after rejecting inputs the key cannot handle.
	 */
	protected int estimateOutputSize(byte[] inBuf, int inOffset, int inCount, TSBPublicKeyOperation operation){
		int result;

		// Operations with ordinals 2 and 4 are refused for PKCS1 and PSS with the detached-only
		// error.
		if (operation.fpcOrdinal() == 2 || operation.fpcOrdinal() == 4) {
			if (getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktPKCS1 || getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktPSS) {
				throw new EElPublicKeyCryptoError("Only detached signatures are supported");
			}
		}

		if (!(getKeyMaterial() instanceof TElRSAKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// For ordinals 0 and 1 the input may not exceed the key size in whole bytes. A 2048-bit
		// key allows 256 bytes.
		if (operation.fpcOrdinal() >= 0 && operation.fpcOrdinal() < 2 && (getKeyMaterial().getBits() >>> 3) < inCount) {
			throw new EElPublicKeyCryptoError("Input is too long");
		}
		// For ordinal 2 with a pre-computed hash, 11 bytes of the key size are reserved. A
		// 2048-bit key allows 256 - 11 = 245 bytes of hash input.
		if (operation.fpcOrdinal() == 2 && getInputIsHash() && ((getKeyMaterial().getBits() >>> 3) - 11) < inCount) {
			throw new EElPublicKeyCryptoError("Input is too long");
		}

		// Rounds up: 2048 bits give (2048+7)>>>3 = 256 bytes, and 2047 bits also give 256, whereas
		// the check above uses 2047>>>3 = 255.
		result = (getKeyMaterial().getBits() + 7) >>> 3;


		return result;
	}


	/**
	 * Delegates to the base class's static of the same name.
	 */
	protected static String getName(Class<? extends TElPublicKeyCrypto> clazz){
		return TElPublicKeyCrypto.getName(clazz);
	}

	protected static String getDescription(Class<? extends TElPublicKeyCrypto> clazz){
		return TElPublicKeyCrypto.getDescription(clazz);
	}

	/**
	 * Delegates to the base class with the numeric algorithm ID.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> clazz, int algorithmID){
		return TElPublicKeyCrypto.isAlgorithmSupported(clazz, algorithmID);
	}

	/**
	 * Delegates to the base class with the OID.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> clazz, byte[] oid){
		return TElPublicKeyCrypto.isAlgorithmSupported(clazz, oid);
	}

	/**
	 * Reports this class's algorithm name.
	 */
	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz){
		return "RSA";
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz){
		return "Implements base RSA encrypting and signing functionality";
	}

	/**
	 * Accepts 23 numeric IDs: the ranges 0 to 3, 7 to 12, 48 to 51 and 62 to 69, plus 29697, the
	 * ID this class passes to the provider for every operation.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, int algorithmID){
		return (algorithmID >= 0 && algorithmID <= 3) ||
		(algorithmID >= 7 && algorithmID <= 12) ||
		(algorithmID >= 48 && algorithmID <= 51) ||
		(algorithmID >= 62 && algorithmID <= 69) ||
		algorithmID == 29697;
	}

	/**
	 * Accepts the PKCS1-style RSA OIDs together with the PSS and OAEP OIDs, matching them by
	 * content.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, byte[] oid){
		return SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD2_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_MD5_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA1_RSAENCRYPTION2) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA224_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA256_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA384_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA512_RSAENCRYPTION) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_224_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_256_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_384_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_SHA3_512_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_128_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_160_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_224_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2S_256_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_160_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_256_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_384_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_BLAKE2B_512_RSAENCRYPTION_INT) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAPSS) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSAOAEP) ||
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796) || 
		SBBufferUtils.compareContent(oid, SBConstants.SB_OID_RSASIGNATURE_RIPEMD160);
	}

	/**
	 * Unwraps a key with the provider chosen for key decryption, passing the RSA key's algorithm
	 * OID. The result is accepted only when the provider puts the unwrapped key in algorithm class
	 * 1 or 2, and is then wrapped as symmetric key material.
	 */
	public TElKeyMaterial decryptKey(byte[] input, int inputOffset, int inputCount, byte[] IV, byte[] AAD){
		TElKeyMaterial result;
		TElCustomCryptoProvider provider;
		TElCustomCryptoKey key;
		TElCustomCryptoKey[] keys;
		int algClass;

		// No context properties are passed here, so the scheme settings from adjustContextProps do
		// not affect provider choice.
		provider = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecryptKey, 29697, null);

		key = getKeyMaterial().FCryptoKey;
		// The unwrapped key replaces the local reference to the RSA key; the RSA key itself stays
		// owned by the key material.
		key = provider.decryptKey(input, inputOffset, inputCount, IV, AAD, key, SBConstants.getOIDByAlgorithm(getKeyMaterial().FCryptoKey.getAlgorithm()), SBUtils.emptyArray(), null, new TSBProgressFunc(), null);
		result = null;

		// The class is looked up on the provider that owns the unwrapped key, which need not be
		// the provider chosen above.
		algClass = key.getCryptoProvider().getAlgorithmClass(key.getAlgorithm());
		if (algClass == 1 || algClass == 2) {
			result = new TElSymmetricKeyMaterial(key, null);
		}
		else {
			// The unwrapped key is released before throwing, so callers never receive a key of
			// another class.
			keys = new TElCustomCryptoKey[] {key};
			key.getCryptoProvider().releaseKey(keys);
			throw new EElPublicKeyCryptoError("Unsupported key material");
		}


		return result;
	}


	/* virtual class method */
	public static TElRSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls){
		// Virtual class constructor: finds a create__fpcvirtualclassmethod__ with the given
		// parameter types on cls and invokes it, so the class passed decides which constructor
		// runs. The overloads below follow the same pattern with more arguments.
		CreateNoArgs virtualMethod = null;

		virtualMethod = new CreateNoArgs( cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class } );
		return virtualMethod.invoke();
	}

	/* virtual class method */
	public static TElRSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int algorithmID, TElCustomCryptoProvider provider){
		CreateIntProvider virtualMethod = null;

		virtualMethod = new CreateIntProvider( cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProvider.class } );
		return virtualMethod.invoke(algorithmID, provider);
	}

	/* virtual class method */
	public static TElRSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int algorithmID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		CreateIntManagerProvider virtualMethod = null;

		virtualMethod = new CreateIntManagerProvider( cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class } );
		return virtualMethod.invoke(algorithmID, manager, provider);
	}

	/* virtual class method */
	public static TElRSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProvider provider){
		CreateProvider virtualMethod = null;

		virtualMethod = new CreateProvider( cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class } );
		return virtualMethod.invoke(provider);
	}

	/* virtual class method */
	public static TElRSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		CreateManagerProvider virtualMethod = null;

		virtualMethod = new CreateManagerProvider( cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class } );
		return virtualMethod.invoke(manager, provider);
	}

	/* virtual class method */
	public static TElRSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		CreateBytesProvider virtualMethod = null;

		// Class.forName("[B") resolves to byte[].class; the method declares the checked
		// ClassNotFoundException that forName can throw.
		virtualMethod = new CreateBytesProvider( cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class } );
		return virtualMethod.invoke(oid, provider);
	}

	/* virtual class method */
	public static TElRSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		CreateBytesManagerProvider virtualMethod = null;

		virtualMethod = new CreateBytesManagerProvider( cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class } );
		return virtualMethod.invoke(oid, manager, provider);
	}


	/**
	 * Target of the dispatching create overloads for this class; each target forwards its
	 * arguments to the matching constructor.
	 */
	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls){
		return new TElRSAPublicKeyCrypto();
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int algorithmID, TElCustomCryptoProvider provider){
		return new TElRSAPublicKeyCrypto(algorithmID, provider);
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int algorithmID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		return new TElRSAPublicKeyCrypto(algorithmID, manager, provider);
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProvider provider){
		return new TElRSAPublicKeyCrypto(provider);
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		return new TElRSAPublicKeyCrypto(manager, provider);
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProvider provider){
		return new TElRSAPublicKeyCrypto(oid, provider);
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		return new TElRSAPublicKeyCrypto(oid, manager, provider);
	}

	/**
	 * The no-argument constructor uses no provider, which gives the plain RSA OID, PKCS1 and both
	 * operations enabled.
	 */
	public TElRSAPublicKeyCrypto(){
		initialize((TElCustomCryptoProvider)null);
	}

	public TElRSAPublicKeyCrypto(TElCustomCryptoProvider provider){
		initialize(provider);
	}

	public TElRSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProvider provider){
		initialize(oid, provider);
	}

	public TElRSAPublicKeyCrypto(int algorithmID, TElCustomCryptoProvider provider){
		initialize(algorithmID, provider);
	}

	public TElRSAPublicKeyCrypto(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		initialize(manager, provider);
	}

	public TElRSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		initialize(oid, manager, provider);
	}

	public TElRSAPublicKeyCrypto(int algorithmID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider){
		initialize(algorithmID, manager, provider);
	}

	/**
	 * Has an empty body; the static initializer still calls it when the class loads.
	 */
	public static void fpc_init_typed_consts_helper(){

	}
	/**
	 * Returns the field directly, so it reflects setCryptoType or initialization and is never read
	 * back from a context.
	 */
	public TSBRSAPublicKeyCryptoType getCryptoType() {
		return FCryptoType;
	}
	/**
	 * Returns the stored array itself, not a copy, and does not consult the context.
	 */
	public byte[] getHashFuncOID() {
		return FHashFuncOID;
	}
	public boolean getSupportsEncryption() {
		return FSupportsEncryption;
	}
	public boolean getSupportsSigning() {
		return FSupportsSigning;
	}
	public boolean getUseAlgorithmPrefix() {
		return FUseAlgorithmPrefix;
	}

	/**
	 * Wraps a method looked up by name and parameter types on the invoker. invoke passes the OID
	 * and provider as an Object array and casts the result to TElRSAPublicKeyCrypto. The other
	 * nested classes differ only in their argument lists.
	 */
	private static final class CreateBytesProvider extends FpcBaseProcVarType
	{
		public CreateBytesProvider() {
			super();
		}

		public CreateBytesProvider(Object invoker, String methodName, Class[] paramTypes) {
			super(invoker, methodName, paramTypes);
		}

		public CreateBytesProvider(TMethod m) {
			super(m);
		}

		public final TElRSAPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProvider provider)
		{
			Object result = invokeObjectFunc(new Object[] { oid, provider });
			return (TElRSAPublicKeyCrypto)result;
		}
	};

	/**
	 * Boxes the int algorithm ID into the argument array; the looked-up method was registered with
	 * Integer.TYPE.
	 */
	private static final class CreateIntProvider extends FpcBaseProcVarType
	{
		public CreateIntProvider() {
			super();
		}

		public CreateIntProvider(Object invoker, String methodName, Class[] paramTypes) {
			super(invoker, methodName, paramTypes);
		}

		public CreateIntProvider(TMethod m) {
			super(m);
		}

		public final TElRSAPublicKeyCrypto invoke(int algorithmID, TElCustomCryptoProvider provider)
		{
			Object result = invokeObjectFunc(new Object[] { algorithmID, provider });
			return (TElRSAPublicKeyCrypto)result;
		}
	};

	/**
	 * Invoked with the provider as the only argument.
	 */
	private static final class CreateProvider extends FpcBaseProcVarType
	{
		public CreateProvider() {
			super();
		}

		public CreateProvider(Object invoker, String methodName, Class[] paramTypes) {
			super(invoker, methodName, paramTypes);
		}

		public CreateProvider(TMethod m) {
			super(m);
		}

		public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProvider provider)
		{
			Object result = invokeObjectFunc(new Object[] { provider });
			return (TElRSAPublicKeyCrypto)result;
		}
	};

	/**
	 * Invoked with the OID, manager and provider.
	 */
	private static final class CreateBytesManagerProvider extends FpcBaseProcVarType
	{
		public CreateBytesManagerProvider() {
			super();
		}

		public CreateBytesManagerProvider(Object invoker, String methodName, Class[] paramTypes) {
			super(invoker, methodName, paramTypes);
		}

		public CreateBytesManagerProvider(TMethod m) {
			super(m);
		}

		public final TElRSAPublicKeyCrypto invoke(byte[] oid, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			Object result = invokeObjectFunc(new Object[] { oid, manager, provider });
			return (TElRSAPublicKeyCrypto)result;
		}
	};

	/**
	 * Invoked with the boxed algorithm ID, manager and provider.
	 */
	private static final class CreateIntManagerProvider extends FpcBaseProcVarType
	{
		public CreateIntManagerProvider() {
			super();
		}

		public CreateIntManagerProvider(Object invoker, String methodName, Class[] paramTypes) {
			super(invoker, methodName, paramTypes);
		}

		public CreateIntManagerProvider(TMethod m) {
			super(m);
		}

		public final TElRSAPublicKeyCrypto invoke(int algorithmID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			Object result = invokeObjectFunc(new Object[] { algorithmID, manager, provider });
			return (TElRSAPublicKeyCrypto)result;
		}
	};

	/**
	 * Invoked with the manager and provider.
	 */
	private static final class CreateManagerProvider extends FpcBaseProcVarType
	{
		public CreateManagerProvider() {
			super();
		}

		public CreateManagerProvider(Object invoker, String methodName, Class[] paramTypes) {
			super(invoker, methodName, paramTypes);
		}

		public CreateManagerProvider(TMethod m) {
			super(m);
		}

		public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			Object result = invokeObjectFunc(new Object[] { manager, provider });
			return (TElRSAPublicKeyCrypto)result;
		}
	};

	/**
	 * Invoked with an empty argument array for the no-argument create.
	 */
	private static final class CreateNoArgs extends FpcBaseProcVarType
	{
		public CreateNoArgs() {
			super();
		}

		public CreateNoArgs(Object invoker, String methodName, Class[] paramTypes) {
			super(invoker, methodName, paramTypes);
		}

		public CreateNoArgs(TMethod m) {
			super(m);
		}

		public final TElRSAPublicKeyCrypto invoke()
		{
			Object result = invokeObjectFunc(new Object[] {  });
			return (TElRSAPublicKeyCrypto)result;
		}
	};

	static {
		// Runs once, when the class loads.
		fpc_init_typed_consts_helper();
	}

}
