/*
 * Holds an RSA key for the built-in crypto provider as modulus, public exponent and private
 * exponent byte arrays, plus an encoded secret key blob, an encoded public key blob and padding
 * settings (key format, hash, MGF, salt size, trailer field, label). generate and the two import
 * methods fill the component arrays through SBRSA in two calls, one to get the sizes and one to
 * fill. They then trim the components, rebuild the public blob and re-seed the anti-timing
 * parameters from the modulus and public exponent. setKeyProp can instead replace single
 * components. Export, cloning, comparison and property reads all work from these fields, and
 * getIsValid caches its result until the key material or a property changes.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElBuiltInRSACryptoKey extends TElBuiltInCryptoKey
{
  /**
   * Internal hash algorithm code; getKeyProp and setKeyProp convert it to and from an OID.
   */
  int FHashAlgorithm;
  boolean FPEMEncode;
  int FSaltSize;
  int FMGFAlgorithm;
  int FTrailerField;
  /**
   * Encoded secret key, either written by SBRSA.generate or copied verbatim by importSecret;
   * exportSecret returns it and getIsValid validates it.
   */
  byte[] FKeyBlob;
  /**
   * Holds the last result of SBRSA.isValidKey, but only while FKeyValidityIsCached is true.
   */
  boolean FCachedKeyValidity;
  TSBBuiltInRSACryptoKeyFormat FKeyFormat;
  boolean FKeyValidityIsCached;
  /**
   * Modulus, public exponent and private exponent bytes; getBits derives the key size from FM's
   * length, and FD is empty for public-only keys.
   */
  byte[] FM;
  byte[] FE;
  byte[] FD;
  String FPassphrase;
  byte[] FStrLabel;
  
  /**
   * Created in the provider constructor, re-seeded from FM and FE whenever they change, and
   * released in Destroy.
   */
  protected TElRSAAntiTimingParams FAntiTimingParams;
  
  /**
   * Encoded public key; recalculatePublicKeyBlob rebuilds it, except in importPublic, which stores
   * the input bytes.
   */
  byte[] FPublicKeyBlob;
  
  /**
   * FPublicKey and FSecretKey are what getIsPublic and getIsSecret report.
   */
  boolean FPublicKey;
  
  boolean FSecretKey;
  /**
   * When true, the public key is read and written in PKCS#1 form unless the standard-format
   * parameter is set; reset does not touch it.
   */
  boolean FRawPublicKey;

  static
  {
    // Calls the typed-constant initialiser, whose body is empty.
    fpc_init_typed_consts_helper();
  }

  public TElBuiltInRSACryptoKey(TElCustomCryptoProvider provider)
  {
    super(provider);
    // The anti-timing object must exist before reset runs, because reset calls its reset method.
    FAntiTimingParams = new TElRSAAntiTimingParams();
    reset();
    // Set explicitly because reset leaves this flag unchanged.
    FRawPublicKey = false;
  }
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array; the element is read back so the field receives
		// whatever value freeAndNil leaves there.
		Object[] antiTimingParamsRef = {FAntiTimingParams};
		SBUtils.freeAndNil(antiTimingParamsRef);
		FAntiTimingParams = (TElRSAAntiTimingParams) antiTimingParamsRef[0];
		super.Destroy();
	}

	@Override
	public void reset()
	{
		// Restores every key field to an empty, public-and-secret-free state; FPassphrase and
		// FRawPublicKey are not changed here.
		super.reset();
		FPublicKey = false;
		FSecretKey = false;
		FKeyBlob = new byte[0];
		FPublicKeyBlob = new byte[0];
		FM = new byte[0];
		FE = new byte[0];
		FD = new byte[0];
		FPEMEncode = false;
		// Default padding settings: salt size 20, trailer field 1 and PKCS#1 format, with fixed
		// hash and MGF codes.
		FHashAlgorithm = 28929;
		FStrLabel = SBUtils.emptyArray();
		FSaltSize = 20;
		FMGFAlgorithm = 513;
		FTrailerField = 1;
		FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;
		FAntiTimingParams.reset();
		// Any cached validity belongs to the discarded key, so it is dropped.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

	/**
	 * Must run only after FM and FE hold their final values, because the anti-timing data is built
	 * from them; each caller invokes it last.
	 */
	protected final void initAntiTimingParams()
	{
		FAntiTimingParams.init(FM, FE);
	}

	@Override
	public void generate(int keySize , TElCPParameters parameters , TSBProgressFunc progressFunc , TObject progressObj)
	{
		boolean externalGeneration = false;
		// the progress function is copied into a temporary that is not used further
		progressFunc.fpcDeepCopy(new TSBProgressFunc());
		
		// A positive maximum from the provider options caps keySize, while zero or less means no
		// cap; with a maximum of 2048, keySize 4096 throws 88071 and 2048 passes.
		if (FCryptoProvider != null)
		{
			if (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0)
			{
				if (FCryptoProvider.getOptions().getMaxPublicKeySize() < keySize)
				{
					throw new EElBuiltInCryptoProviderError(88071,"Public key is too long");
				}
			}
		}
		
		
		// Platform generation is chosen only for a built-in provider whose options request it, and
		// only when SBRSA supports it or rollback to built-in generation is disabled. With
		// rollback disabled, the external path is taken even if unsupported; every other provider
		// uses SBRSA.generate.
		if(FCryptoProvider instanceof TElBuiltInCryptoProvider)
			if(((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration() &&
			(SBRSA.externalGenerationSupported() ||
				!((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration()))
				externalGeneration = true;
				
		// Clears old material first, so the references below start from empty arrays.
		reset();
		// One-element arrays act as in/out parameters: SBRSA may replace each array and reports
		// each length through the matching int array.
		byte[][] modulusRef = {FM};
		int[] modulusLen = {0};
		byte[][] publicExponentRef = {FE};
		int[] publicExponentLen = {0};
		byte[][] privateExponentRef = {FD};
		int[] privateExponentLen = {0};
		byte[][] keyBlobRef = {FKeyBlob};
		int[] keyBlobLen = {0};
		// the first call only reports the required buffer lengths
		if (!externalGeneration)
		{
			SBRSA.generate( keySize, 
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				privateExponentRef,
				privateExponentLen,
				keyBlobRef,
				keyBlobLen,
				new TSBMathProgressFunc(),
				null);
		}
		else
		{
		 SBRSA.externalGenerate( keySize, 
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				privateExponentRef,
				privateExponentLen,
				keyBlobRef,
				keyBlobLen,
				new TSBMathProgressFunc(),
				null);
		}
		FM = modulusRef[0];
		FE = publicExponentRef[0];
		FD = privateExponentRef[0];
		FKeyBlob = keyBlobRef[0];
		// Each array is sized to the length reported by the first call before the second call
		// fills it.
		FM = (byte[]) system.fpc_setlength_dynarr_generic(FM, new byte[modulusLen[0]], false, true);
		FE = (byte[]) system.fpc_setlength_dynarr_generic(FE, new byte[publicExponentLen[0]], false, true);
		FD = (byte[]) system.fpc_setlength_dynarr_generic(FD, new byte[privateExponentLen[0]], false, true);
		FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[keyBlobLen[0]], false, true);
		boolean ret = true;
		// Repoints the references at the resized arrays so the second call writes into buffers of
		// the required size.
		modulusRef[0] = FM;
		publicExponentRef[0] = FE;
		privateExponentRef[0] = FD;
		keyBlobRef[0] = FKeyBlob;
		if (!externalGeneration)
		{
			ret = SBRSA.generate( keySize, 
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				privateExponentRef,
				privateExponentLen,
				keyBlobRef,
				keyBlobLen,
				new TSBMathProgressFunc(),
				null);
		}
		else
		{
		 ret = SBRSA.externalGenerate( keySize, 
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				privateExponentRef,
				privateExponentLen,
				keyBlobRef,
				keyBlobLen,
				new TSBMathProgressFunc(),
				null);
		}
		FM = modulusRef[0];
		FE = publicExponentRef[0];
		FD = privateExponentRef[0];
		FKeyBlob = keyBlobRef[0];
		// A false result from the fill call means generation failed, and nothing after this point
		// runs.
		if (!ret)
			throw new EElCryptoProviderError(88095,"Key generation failed");
		// Shrinks each array to the length actually written by the second call.
		FM = (byte[]) system.fpc_setlength_dynarr_generic(FM, new byte[modulusLen[0]], false, true);
		FE = (byte[]) system.fpc_setlength_dynarr_generic(FE, new byte[publicExponentLen[0]], false, true);
		FD = (byte[]) system.fpc_setlength_dynarr_generic(FD, new byte[privateExponentLen[0]], false, true);
		FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[keyBlobLen[0]], false, true);
		// Order matters: trimming settles FM and FE, the public blob is encoded from the trimmed
		// values, and the anti-timing data is seeded last.
		trimParams();
		FSecretKey = true;
		FPublicKey = true;
		recalculatePublicKeyBlob( false);
		initAntiTimingParams();
	}

	@Override
	public void importPublic( byte[] buffer, int offset , int size , TElCPParameters parameters )
	{
		byte[] DERPublicKey = new byte[0];
		byte[] blob = new byte[0];
		// The standard-format parameter forces non-PKCS#1 decoding; otherwise FRawPublicKey
		// decides. For example, raw flag true and no parameter gives PKCS#1, while parameter true
		// gives false whatever the flag.
		boolean usePKCS1 = ! SBCryptoProvUtils.getBoolParameter( parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)? FRawPublicKey : false;
		try
		{
			reset();
			// Decoding works on a private copy of the slice, so the finally block can release it
			// without touching the caller's buffer.
			blob = SBBufferUtils.cloneArray(buffer , offset , size);
			DERPublicKey = SBUtils.emptyArray();
			byte[][] modulusRef = {FM};
			int[] modulusLen = {0};
			byte[][] publicExponentRef = {FE};
			int[] publicExponentLen = {0};
			byte[][] DERPublicKeyRef = {DERPublicKey};
			// the first call only reports the required buffer lengths
			boolean ret = SBRSA.decodePublicKey( blob,
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				DERPublicKeyRef,
				usePKCS1);
			FM = modulusRef[0];
			FE = publicExponentRef[0];
			DERPublicKey = DERPublicKeyRef[0];
			// A zero length from the sizing call means the input could not be parsed, so it is
			// rejected before any buffer is allocated.
			if ((modulusLen[0] <= 0) || (publicExponentLen[0] <= 0))
				throw new EElCryptoKeyError(88070,"Invalid public key");
			FM = (byte[]) system.fpc_setlength_dynarr_generic(FM, new byte[modulusLen[0]], false, true);
			FE = (byte[]) system.fpc_setlength_dynarr_generic(FE, new byte[publicExponentLen[0]], false, true);
			modulusRef[0] = FM;
			publicExponentRef[0] = FE;
			DERPublicKeyRef[0] = DERPublicKey;
			ret = SBRSA.decodePublicKey( blob,
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				DERPublicKeyRef,
				usePKCS1);
			FM = modulusRef[0];
			FE = publicExponentRef[0];
			DERPublicKey = DERPublicKeyRef[0];
			if (!ret)
				throw new EElCryptoKeyError(88070,"Invalid public key");
			FPublicKey = true;
			// The public blob keeps the caller's bytes exactly as given, not a re-encoding of M
			// and E.
			FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[size], false, true);
			SBBufferUtils.sbMove(blob , 0 ,FPublicKeyBlob , 0 , FPublicKeyBlob != null ? FPublicKeyBlob.length:0);
			trimParams();
			initAntiTimingParams();
		}
		finally
		{
			// Releases the temporary arrays on both success and failure.
			SBUtils.releaseArray(new byte[][]{DERPublicKey});
			SBUtils.releaseArray(new byte[][]{blob});
		}
	}

	@Override
	public void importSecret( byte[] buffer, int offset , int size , TElCPParameters parameters )
	{
		byte[] blob = new byte[0];
		try
		{
			reset();
			blob = SBBufferUtils.cloneArray(buffer , offset , size);
			byte[][] modulusRef = {FM};
			int[] modulusLen = {0};
			byte[][] publicExponentRef = {FE};
			int[] publicExponentLen = {0};
			byte[][] privateExponentRef = {FD};
			int[] privateExponentLen = {0};
			// the first call only reports the required buffer lengths
			boolean ret = SBRSA.decodePrivateKey( blob,
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				privateExponentRef,
				privateExponentLen);
			FM = modulusRef[0];
			FE = publicExponentRef[0];
			FD = privateExponentRef[0];
			// All three components must be present; a blob lacking the private exponent is
			// rejected as an invalid secret key.
			if ((modulusLen[0] <= 0) || (publicExponentLen[0] <= 0) || (privateExponentLen[0] <= 0))
				throw new EElCryptoKeyError(88070,"Invalid secret key");
			FM = (byte[]) system.fpc_setlength_dynarr_generic(FM, new byte[modulusLen[0]], false, true);
			FE = (byte[]) system.fpc_setlength_dynarr_generic(FE, new byte[publicExponentLen[0]], false, true);
			FD = (byte[]) system.fpc_setlength_dynarr_generic(FD, new byte[privateExponentLen[0]], false, true);
			modulusRef[0] = FM;
			publicExponentRef[0] = FE;
			privateExponentRef[0] = FD;
			ret = SBRSA.decodePrivateKey( blob,
				modulusRef,
				modulusLen,
				publicExponentRef,
				publicExponentLen,
				privateExponentRef,
				privateExponentLen);
			FM = modulusRef[0];
			FE = publicExponentRef[0];
			FD = privateExponentRef[0];
			if (!ret)
				throw new EElCryptoKeyError(88070,"Invalid secret key");
			FPublicKey = true;
			FSecretKey = true;
			// FKeyBlob keeps the input bytes, and the public blob is then re-encoded from the
			// decoded M and E.
			FKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FKeyBlob, new byte[size], false, true);
			SBBufferUtils.sbMove(blob , 0 ,FKeyBlob , 0 , FKeyBlob != null ? FKeyBlob.length:0);
			trimParams();
			recalculatePublicKeyBlob( false);
			initAntiTimingParams();
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{blob});
		}
	}

	@Override
	public void exportPublic( byte[][] buffer, int offset , int[] size , TElCPParameters parameters )
	{
		boolean usePKCS1 = false;
		// Same encoding choice as importPublic: the standard-format parameter wins over
		// FRawPublicKey.
		usePKCS1 = ! SBCryptoProvUtils.getBoolParameter( parameters, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)? FRawPublicKey : false;
		// The blob is re-encoded on every export, so afterwards FPublicKeyBlob holds the encoding
		// that was just requested.
		recalculatePublicKeyBlob( usePKCS1);
		// A size of zero is a length query. A non-zero size is the buffer capacity: for a 300-byte
		// blob, size 0 returns 300, size 256 throws 88080, and size 512 copies 300 bytes and sets
		// size to 300.
		if (size[0] != 0)
		{
			if ((FPublicKeyBlob != null ? FPublicKeyBlob.length:0) > size[0])
				throw new EElCryptoKeyError(88080,"Buffer too small");
			size[0] = FPublicKeyBlob != null ? FPublicKeyBlob.length:0;
			SBBufferUtils.sbMove(FPublicKeyBlob , 0 ,buffer[0] , offset , size[0]);
		}
		else
			size[0] = FPublicKeyBlob != null ? FPublicKeyBlob.length:0;
	}

	@Override
	public void exportSecret( byte[][] buffer, int offset , int[] size , TElCPParameters parameters )
	{
		// Same size protocol as exportPublic, applied to the stored secret blob without
		// re-encoding it.
		if (size[0] != 0)
		{
			if ((FKeyBlob != null ? FKeyBlob.length:0) > size[0])
				throw new EElCryptoKeyError(88080,"Buffer too small");
			size[0] = FKeyBlob != null ? FKeyBlob.length:0;
			SBBufferUtils.sbMove(FKeyBlob , 0 ,buffer[0] , offset , size[0]);
		}
		else
			size[0] = FKeyBlob != null ? FKeyBlob.length:0;
	}

	@Override
	public TElCustomCryptoKey clone(TElCPParameters parameters )
	{
		TElCustomCryptoKey result;
		// Every array is copied, so the clone shares no buffers with this key.
		result = new TElBuiltInRSACryptoKey(FCryptoProvider);
		((TElBuiltInRSACryptoKey)result).FKeyBlob = SBBufferUtils.cloneArray(FKeyBlob);
		((TElBuiltInRSACryptoKey)result).FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
		((TElBuiltInRSACryptoKey)result).FM = SBBufferUtils.cloneArray(FM);
		((TElBuiltInRSACryptoKey)result).FE = SBBufferUtils.cloneArray(FE);
		((TElBuiltInRSACryptoKey)result).FD = SBBufferUtils.cloneArray(FD);
		((TElBuiltInRSACryptoKey)result).FPassphrase = FPassphrase;
		((TElBuiltInRSACryptoKey)result).FPEMEncode = FPEMEncode;
		((TElBuiltInRSACryptoKey)result).FStrLabel = SBBufferUtils.cloneArray(FStrLabel);
		((TElBuiltInRSACryptoKey)result).FSaltSize = FSaltSize;
		((TElBuiltInRSACryptoKey)result).FHashAlgorithm = FHashAlgorithm;
		((TElBuiltInRSACryptoKey)result).FMGFAlgorithm = FMGFAlgorithm;
		((TElBuiltInRSACryptoKey)result).FTrailerField = FTrailerField;
		((TElBuiltInRSACryptoKey)result).FPublicKey = FPublicKey;
		((TElBuiltInRSACryptoKey)result).FSecretKey = FSecretKey;
		((TElBuiltInRSACryptoKey)result).recalculatePublicKeyBlob( false);
		((TElBuiltInRSACryptoKey)result).initAntiTimingParams();
		((TElBuiltInRSACryptoKey)result).FKeyValidityIsCached = FKeyValidityIsCached;
		((TElBuiltInRSACryptoKey)result).FCachedKeyValidity = FCachedKeyValidity;
		return result;
	}

	@Override
	public boolean equals(TElCustomCryptoKey key , boolean privateOnly , TElCPParameters parameters )
	{
		boolean result = false;
		byte[] temp = new byte[0];
		result = false;
		try
		{
			// Keys of different algorithms are never equal. Otherwise the MGF and key format
			// properties must match, then M, E and D each by length and bytes; privateOnly and
			// parameters are not read.
			if (key.getAlgorithm() == getAlgorithm())
			{
				result = SBBufferUtils.compareContent( getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null),key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null));
				result = result && SBBufferUtils.compareContent( getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null),key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
				temp = key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				// The length check comes first, so compareMem only runs on arrays of equal length;
				// null and empty both count as length 0.
				result = result && ((temp != null ? temp.length:0) == (FM != null ? FM.length:0)) && SBBufferUtils.compareMem(FM , 0 ,temp , 0 , FM != null ? FM.length:0);
				temp = key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				result = result && ((temp != null ? temp.length:0) == (FE != null ? FE.length:0)) && SBBufferUtils.compareMem(FE , 0 ,temp , 0 , FE != null ? FE.length:0);
				temp = key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
				result = result && ((temp != null ? temp.length:0) == (FD != null ? FD.length:0)) && SBBufferUtils.compareMem(FD , 0 ,temp , 0 , FD != null ? FD.length:0);
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{temp});
		}
		return result;
	}

	@Override
	public boolean matches(TElCustomCryptoKey key , TElCPParameters parameters )
	{
		boolean result = false;
		byte[] temp = new byte[0];
		result = false;
		try
		{
			// Like equals but without the private exponent, so a public-only key matches the full
			// key it came from.
			if (key.getAlgorithm() == getAlgorithm())
			{
				result = SBBufferUtils.compareContent( getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null),key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null));
				result = result && SBBufferUtils.compareContent( getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null),key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null));
				temp = key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
				result = result && ((temp != null ? temp.length:0) == (FM != null ? FM.length:0)) && SBBufferUtils.compareMem(FM , 0 ,temp , 0 , FM != null ? FM.length:0);
				temp = key.getKeyProp( TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
				result = result && ((temp != null ? temp.length:0) == (FE != null ? FE.length:0)) && SBBufferUtils.compareMem(FE , 0 ,temp , 0 , FE != null ? FE.length:0);
			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{temp});
		}
		return result;
	}

	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters parameters )
	{
		TElCustomCryptoKey result;
		// Copies only the public part: the new key has an empty D, no secret blob, FSecretKey
		// false and an uncached validity.
		result = new TElBuiltInRSACryptoKey(FCryptoProvider);
		((TElBuiltInRSACryptoKey)result).FPublicKeyBlob = SBBufferUtils.cloneArray(FPublicKeyBlob);
		((TElBuiltInRSACryptoKey)result).FM = SBBufferUtils.cloneArray(FM);
		((TElBuiltInRSACryptoKey)result).FE = SBBufferUtils.cloneArray(FE);
		((TElBuiltInRSACryptoKey)result).FD = SBUtils.emptyArray();
		((TElBuiltInRSACryptoKey)result).FPassphrase = FPassphrase;
		((TElBuiltInRSACryptoKey)result).FPEMEncode = FPEMEncode;
		((TElBuiltInRSACryptoKey)result).FStrLabel = SBBufferUtils.cloneArray(FStrLabel);
		((TElBuiltInRSACryptoKey)result).FSaltSize = FSaltSize;
		((TElBuiltInRSACryptoKey)result).FHashAlgorithm = FHashAlgorithm;
		((TElBuiltInRSACryptoKey)result).FMGFAlgorithm = FMGFAlgorithm;
		((TElBuiltInRSACryptoKey)result).FTrailerField = FTrailerField;
		((TElBuiltInRSACryptoKey)result).FPublicKey = FPublicKey;
		((TElBuiltInRSACryptoKey)result).FSecretKey = false;
		((TElBuiltInRSACryptoKey)result).recalculatePublicKeyBlob( false);
		((TElBuiltInRSACryptoKey)result).initAntiTimingParams();
		return result;
	}

	@Override
	public boolean getIsValid()
	{
		boolean result = false;
		result = true;
		// Public-only keys report valid without any check; secret keys are checked once with
		// SBRSA.isValidKey on FKeyBlob, and the result is reused until setKeyProp, clearSecret or
		// reset drops it.
		if (FSecretKey)
		{
			if (!FKeyValidityIsCached)
			{
				result = SBRSA.isValidKey( FKeyBlob);
				FCachedKeyValidity = result;
				FKeyValidityIsCached = true;
			}
			else
				result = FCachedKeyValidity;
		}
		return result;
	}

	@Override
	public int getBits()
	{
		int result = 0;
		// Byte length times eight; for example, a 256-byte modulus gives 2048.
		result = (FM != null ? FM.length:0) << 3;
		return result;
	}

	/**
	 * Encodes FM and FE under the RSA encryption OID in two calls, sizing first and then filling,
	 * and throws 88094 if the filling call fails.
	 */
	final void recalculatePublicKeyBlob( boolean usePKCS1 )
	{
		byte[][] blobRef = {FPublicKeyBlob};
		int[] blobLen = {0};
		// the first call only reports the required buffer length
		SBRSA.encodePublicKey( FM,
			FE,
			TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION),
			blobRef,
			blobLen,
			false);
		FPublicKeyBlob = blobRef[0];
		FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobLen[0]], false, true);
		blobRef[0] = FPublicKeyBlob;
		boolean ret = SBRSA.encodePublicKey( FM,
			FE,
			TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION),
			blobRef,
			blobLen,
			usePKCS1);
		FPublicKeyBlob = blobRef[0];
		if (!ret)
			throw new EElCryptoKeyError(88094,"Primitive operation failed");
		FPublicKeyBlob = (byte[]) system.fpc_setlength_dynarr_generic(FPublicKeyBlob, new byte[blobLen[0]], false, true);
	}

	final void trimParams()
	{
		// M and E are always passed through trimParam, but D only when it is non-empty, so
		// public-only keys keep an empty D.
		FM = SBCryptoProvBuiltInPKI.trimParam( FM);
		FE = SBCryptoProvBuiltInPKI.trimParam( FE);
		if ((FD != null ? FD.length:0) > 0)
			FD = SBCryptoProvBuiltInPKI.trimParam( FD);
	}

	@Override
	public byte[] getKeyProp( byte[] id, byte[] param )
	{
		byte[] result = null;
		// Byte-array properties are returned as copies, so callers cannot change key state through
		// them; unknown ids go to the base class.
		if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_KEYFORMAT))
     switch (FKeyFormat.fpcOrdinal())
      {
        // Key format ordinals 0, 1 and 2 map to PKCS#1, OAEP and PSS; any other ordinal yields an
        // empty array.
        case 0: 
        {
            result = TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);
	        break;
        }
        
        case 1: 
        {
            result = TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP);
	        break;
        }
        
        case 2: 
        {
            result = TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS);
	        break;
        }
        		  
        default:
        {
	        result = SBUtils.emptyArray();
	    	break;
        }
      }
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
		  result =  SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM))
		  result =  SBConstants.getOIDByAlgorithm(FMGFAlgorithm);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_TRAILER_FIELD))
		  result =  SBCryptoProvUtils.getBufferFromInteger(FTrailerField);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_SALT_SIZE))
			result =  SBCryptoProvUtils.getBufferFromInteger(FSaltSize);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_STRLABEL))
		   result =  SBBufferUtils.cloneArray(FStrLabel);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
			result =  SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_M))
			result =  SBBufferUtils.cloneArray(FM);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_E))
			result =  SBBufferUtils.cloneArray(FE);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_D))
			result =  SBBufferUtils.cloneArray( FD);
		else 
		{
			result = super.getKeyProp( id, param);
			return result;
		}
		return result;
	}

	@Override
	public void setKeyProp( byte[] id 
                        , byte[] value )
	{
		// Every property write, even one for an unrelated id, drops the cached validity.
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
		if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_KEYFORMAT))
		{
			// An unrecognised format value falls back to PKCS#1 rather than failing.
			if (SBBufferUtils.compareContent(value,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1))
				FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;
			else if (SBBufferUtils.compareContent(value,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP))
				FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaOAEP;
			else if (SBBufferUtils.compareContent(value,SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS))
				FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPSS;
			else
				FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;
		}
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM))
			FHashAlgorithm = SBConstants.getHashAlgorithmByOID( value);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM))
			FMGFAlgorithm = SBConstants.getAlgorithmByOID( value,false);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_TRAILER_FIELD))
			FTrailerField = SBCryptoProvUtils.getIntegerPropFromBuffer( value, 0);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_SALT_SIZE))
			FSaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer( value, 0);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_STRLABEL))
			FStrLabel = SBBufferUtils.cloneArray(value);
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_RAWKEY))
		{
			FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer( value, false);
		}
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_M))
		{
			// Stored as given, without trimParams. FPublicKey is true only when both M and E are
			// non-empty, and the blob is re-encoded using FRawPublicKey as the PKCS#1 choice.
			FM = SBBufferUtils.cloneArray(value);
			if ((FM != null ? FM.length:0) > 0 && (FE != null ? FE.length:0) > 0)
				FPublicKey = true;
			else
				FPublicKey = false;
			recalculatePublicKeyBlob( FRawPublicKey);
			initAntiTimingParams();
		}
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_E))
		{
			FE = SBBufferUtils.cloneArray(value);
			if ((FM != null ? FM.length:0) > 0 && (FE != null ? FE.length:0) > 0)
				FPublicKey = true;
			else
				FPublicKey = false;
			recalculatePublicKeyBlob( FRawPublicKey);
			initAntiTimingParams();
		}
		else if (SBBufferUtils.compareContent(id,SBCryptoProv.SB_KEYPROP_RSA_D))
		{
			// FSecretKey turns true only when M, E and D are all non-empty; FKeyBlob and the
			// public blob are not touched here.
			FD = SBBufferUtils.cloneArray(value);
			if ((FM != null ? FM.length:0) > 0 && (FE != null ? FE.length:0) > 0 && (FD != null ? FD.length:0) > 0)
				FSecretKey = true;
			else
				FSecretKey = false;
		}
		else 
			super.setKeyProp( id, value);
	}

	@Override
	public void clearPublic()
	{
		// Clearing the public part resets the whole key, so the secret part goes too.
		reset();
	}

	@Override
	public void clearSecret()
	{
		// Keeps M, E and the public blob, so the key stays usable as a public key.
		FKeyBlob = new byte[0];
		FD = SBUtils.emptyArray();
		FSecretKey = false;
		FKeyValidityIsCached = false;
		FCachedKeyValidity = false;
	}

  /**
   * Unlike the provider constructor, creates no anti-timing object and runs no reset.
   */
  public TElBuiltInRSACryptoKey()
  {
  }

  /**
   * Builds a procedure-variable wrapper bound to create__fpcvirtualclassmethod__ on class c,
   * copies it into a local wrapper and invokes it with provider, so the factory dispatches on the
   * given class.
   */
  public static TElBuiltInRSACryptoKey create(java.lang.Class<? extends TElCustomCryptoKey> c , TElCustomCryptoProvider provider)
  {
    __fpc_virtualclassmethod_pv_t892 __fpc_virtualclassmethod_pv_t = new __fpc_virtualclassmethod_pv_t892();
    ((FpcBaseProcVarType)new __fpc_virtualclassmethod_pv_t892(c, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, obnorix.Base.TElCustomCryptoProvider.class})).fpcDeepCopy(__fpc_virtualclassmethod_pv_t);
    return __fpc_virtualclassmethod_pv_t.invoke(provider);
  }

  /**
   * Dispatch target for this class: builds a key through the provider constructor; c is not used.
   */
  public static TElBuiltInRSACryptoKey create__fpcvirtualclassmethod__(java.lang.Class<? extends TElCustomCryptoKey> c , TElCustomCryptoProvider provider)
  {
    return new TElBuiltInRSACryptoKey(provider);
  }


  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public int getAlgorithm()
  {
    // Fixed algorithm code that equals and matches compare between keys.
    return 29697;
  }

  @Override
  public boolean getIsExportable()
  {
    return true;
  }

  @Override
  public boolean getIsPersistent()
  {
    // Keys live only in memory; getKeyContainer likewise returns null.
    return false;
  }

  @Override
  public boolean getIsPublic()
  {
    // Reflects FPublicKey, set by generate, the imports, cloning, and setKeyProp for M or E.
    return FPublicKey;
  }

  @Override
  public boolean getIsSecret()
  {
    return FSecretKey;
  }

  @Override
  public TElCustomCryptoKeyContainer getKeyContainer()
  {
    return null;
  }

  /**
   * Typed wrapper around a reflective method reference: invoke passes provider as the only
   * argument and casts the returned object to this key class.
   */
  private static final class __fpc_virtualclassmethod_pv_t892 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t892(){}
    public __fpc_virtualclassmethod_pv_t892(Object aobject, String amethod, Class[] aparams){super(aobject, amethod, aparams);}
    public __fpc_virtualclassmethod_pv_t892(TMethod method){super(method);}
    public final TElBuiltInRSACryptoKey invoke(TElCustomCryptoProvider provider)
    {
      return (TElBuiltInRSACryptoKey) invokeObjectFunc(new Object[]{provider});
    }
  }

}
