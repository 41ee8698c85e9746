/*
 * Performs EdDSA signing and verification by handing the work to a crypto provider chosen for each
 * operation, and reports no encryption support. Every constructor reaches the three-argument
 * initialize, which binds the instance to one of the accepted OIDs and then calls reset to restore
 * binary encodings and the default variant. A sign or verify run calls its Init, then Update any
 * number of times, then Final. Init checks the key material, builds context properties from the
 * OID, variant and context data, and opens a provider context. Update and Final append provider
 * output to the shared FSpool buffer, and Final writes that buffer out and releases the context.
 * The static create methods look up a static factory by name and argument types on a given class
 * and call it through the small proc classes.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElEdDSAPublicKeyCrypto extends TElPublicKeyCrypto
{	
	/**
	 * OID set by initialize. adjustContextProps reads it to decide whether hashed EdDSA is
	 * requested, and initialize derives FHashAlg from it.
	 */
	protected byte[] FOID;
	/**
	 * Output collected from the provider between an Init and its Final. Each Init empties it, each
	 * Update and Final appends to it, and Final passes its whole content to writeToOutput.
	 */
	protected byte[] FSpool;
	/**
	 * Read only when FOID is neither a plain nor a prehashed Ed25519/Ed448 OID. reset sets it to
	 * edvEd25519, and loadParameters or setVariant can change it afterwards.
	 */
	protected TSBEdDSAAlgorithmVariant FVariant;
	/**
	 * Bytes sent to the provider under the EdDSA context property. It stays null until
	 * setContextData is called.
	 */
	protected byte[] FContextData;
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * With no encryption support, this class is usable only through the sign and verify paths.
	 */
	@Override
	public boolean getSupportsEncryption()
	{
		return false;
	}

	@Override
	public boolean getSupportsSigning()
	{
		return true;
	}

	/**
	 *  return Context data
	 */
	public byte[] getContextData()
	{
		return FContextData;
	}

	/**
	 *  set Context data
	 */
	public final void setContextData(byte[] value)
	{
		// While FBusy is set the call is ignored without error. Otherwise a copy is stored for
		// later contexts, and if a context is already open the property is also set on it.
		if (!FBusy)
		{
			FContextData = SBBufferUtils.cloneArray(value);
			if (FContext != null)
			{
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_EDDSA_CONTEXT), value);
			}
		}
	}

	/**
	 * Restores raw binary input and output and the edvEd25519 variant. It runs at the end of
	 * initialize, so any other variant must come later from setVariant or loadParameters.
	 */
	@Override
	protected void reset()
	{
		FInputIsHash = false;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FVariant = TSBEdDSAAlgorithmVariant.edvEd25519;
	}

	/**
	 * Adds two properties to those of the base class: the hashed-EdDSA flag and the context data.
	 * The flag follows FOID first: a prehashed OID always gives true, and a plain Ed25519 or Ed448
	 * OID always gives false whatever FVariant holds. Any other accepted OID, such as the generic
	 * public key or signature OID, defers to FVariant.
	 */
	@Override
	protected void adjustContextProps(TElCPParameters props)
	{
		boolean hashEdDSA = false;

		super.adjustContextProps(props);

		if ((SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519_PH)) || (SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448_PH)))
			hashEdDSA = true;
		else if ((!SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED25519)) && (!SBBufferUtils.compareContent(FOID, SBConstants.SB_OID_EDDSA_ED448)))
		{
			// generic OIDs: the prehashed variants are selected by the variant setting
			int variant = FVariant.fpcOrdinal();
			if (variant == 2 || variant == 3)
				hashEdDSA = true;
		}
		// Example: FOID = SB_OID_EDDSA_ED448 with a variant of ordinal 3 still sends false,
		// because the plain-OID branch never reaches the variant check.
		props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_EDDSA_HASHED_EDDSA), SBCryptoProvUtils.getBufferFromBool(hashEdDSA), (byte) 0);
		// FContextData is sent as it stands, so it is null when setContextData was never called.
		props.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_EDDSA_CONTEXT), FContextData, (byte) 0);
	}

	/**
	 * Each constructor ends in initialize with an OID or algorithm number, a manager and a
	 * provider. Forms without an OID or number use SB_OID_EDDSA_ED25519, and forms without a
	 * manager pass null.
	 */
	public TElEdDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProvider prov)
	{
		super();
		initialize(oid, null, prov);
	}

	public TElEdDSAPublicKeyCrypto(int pkAlg, TElCustomCryptoProvider prov)
	{
		super();
		initialize(pkAlg, null, prov);
	}

	public TElEdDSAPublicKeyCrypto(TElCustomCryptoProvider prov)
	{
		super();
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_EDDSA_ED25519), prov);
	}

	public TElEdDSAPublicKeyCrypto(byte[] oid, TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		super();
		initialize(oid, pm, prov);
	}

	public TElEdDSAPublicKeyCrypto(int pkAlg, TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		super();
		initialize(pkAlg, pm, prov);
	}

	public TElEdDSAPublicKeyCrypto(TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		super();
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_EDDSA_ED25519), pm, prov);
	}

	/**
	 * The provider-only initialize is called here with a null provider, which leads to
	 * initialize(SB_OID_EDDSA_ED25519, null, null).
	 */
	public TElEdDSAPublicKeyCrypto()
	{
		super(); initialize((TElCustomCryptoProvider)null);
	}

	/**
	 * The two-argument initialize overloads only forward with a null manager, so all setup happens
	 * in the three-argument forms.
	 */
	@Override
	protected void initialize(byte[] oid, TElCustomCryptoProvider prov)
	{
		initialize(oid, null, prov);
	}

	@Override
	protected void initialize(int pkAlg, TElCustomCryptoProvider prov)
	{
		initialize(pkAlg, null, prov);
	}

	@Override
	protected void initialize(TElCustomCryptoProvider prov)
	{
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_EDDSA_ED25519), prov);
	}

	@Override
	protected void initialize(byte[] oid, TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		// Base initialization runs before the OID check, so an unsupported OID throws only after
		// it has completed.
		super.initialize(pm, prov);
		if (!isAlgorithmSupported(this.getClass(), oid))
			throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr(oid)}));
		FOID = oid;
		// The hash algorithm is found in two steps: OID to signature algorithm, then signature
		// algorithm to its hash algorithm.
		FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getSigAlgorithmByOID(oid));

		// reset comes last so the defaults apply after FOID and FHashAlg are set.
		reset();
	}

	@Override
	protected void initialize(int pkAlg, TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		byte[] oid;
		// The number is first looked up as a public-key algorithm. If that gives null or an empty
		// array, it is retried as a signature algorithm. The result, possibly still empty, then
		// goes through the OID support check and throws if it is not accepted.
		oid = SBConstants.getOIDByPKAlgorithm(pkAlg);
		if (((oid!= null) ? oid.length : 0) == 0)
			oid = SBConstants.getOIDBySigAlgorithm(pkAlg);
		initialize(oid, pm, prov);
	}

	@Override
	protected void initialize(TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_EDDSA_ED25519), pm, prov);
	}

	/**
	 * getDescription and getName hand the given class to the base class methods. The
	 * __fpcvirtualclassmethod__ forms below hold this class's own text.
	 */
	protected static String getDescription(Class<? extends TElPublicKeyCrypto> cls)
	{
		return TElPublicKeyCrypto.getDescription(cls);
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls/*Virtual Class Method*/)
	{
		return "Implements EdDSA signing functionality";
	}

	protected static String getName(Class<? extends TElPublicKeyCrypto> cls)
	{
		return TElPublicKeyCrypto.getName(cls);
	}

	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls/*Virtual Class Method*/)
	{
		return "EdDSA";
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, int nAlgorithm)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(cls, nAlgorithm);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, byte[] algorithmPOID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(cls, algorithmPOID);
	}

	/**
	 * 29707 is also the algorithm number that signInit and verifyInit pass to the provider.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls/*Virtual Class Method*/, int nAlgorithm)
	{
		return ((nAlgorithm == 88) || (nAlgorithm == 89) || (nAlgorithm == 90) || (nAlgorithm == 91) || (nAlgorithm == 93) || (nAlgorithm == 92) || (nAlgorithm == 29707));
	}

	/**
	 * Exactly six OIDs are accepted: plain and prehashed Ed25519, plain and prehashed Ed448, and
	 * the EdDSA public key and signature OIDs.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls/*Virtual Class Method*/, byte[] algorithmPOID)
	{
		return (SBBufferUtils.compareContent(algorithmPOID, SBConstants.SB_OID_EDDSA_ED25519)) || (SBBufferUtils.compareContent(algorithmPOID, SBConstants.SB_OID_EDDSA_ED25519_PH)) || (SBBufferUtils.compareContent(algorithmPOID, SBConstants.SB_OID_EDDSA_ED448)) || (SBBufferUtils.compareContent(algorithmPOID, SBConstants.SB_OID_EDDSA_ED448_PH)) || ((SBBufferUtils.compareContent(algorithmPOID, SBConstants.SB_OID_EDDSA_PUBLIC_KEY)) || (SBBufferUtils.compareContent(algorithmPOID, SBConstants.SB_OID_EDDSA_SIGNATURE)));
	}

	@Override
	public void setKeyMaterial(TElPublicKeyMaterial value)
	{
		// Like setContextData, this does nothing while FBusy is set. Otherwise only
		// TElEdDSAKeyMaterial is accepted, and any other value, null included, throws.
		if (!FBusy)
		{
			if (value instanceof TElEdDSAKeyMaterial)
				FKeyMaterial = value;
			else
				throw new EElPublicKeyCryptoError("Bad key material");
		}
	}

	@Override
	public void loadParameters(TElAlgorithmIdentifier algorithmIdentifier)
	{
		// Only the variant is taken from the identifier; FOID and FHashAlg keep their values.
		if (!(algorithmIdentifier instanceof TElEdDSAAlgorithmIdentifier))
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		FVariant = ((TElEdDSAAlgorithmIdentifier)algorithmIdentifier).getVariant();
	}

	@Override
	public void saveParameters(TElAlgorithmIdentifier algorithmIdentifier)
	{
		// Every call throws, whatever identifier is given.
		throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
	}

	@Override
	protected void signInit(boolean isHash)
	{
		TSBPublicKeyOperation op;
		TElCustomCryptoProvider prov;
		TElEdDSAKeyMaterial keyMaterial;
		// Signing needs the secret part. A non-EdDSA key fails the first check, and a key holding
		// only the public part fails the second.
		keyMaterial = ((FKeyMaterial instanceof TElEdDSAKeyMaterial) ? ((TElEdDSAKeyMaterial)FKeyMaterial) : null);
		if (keyMaterial == null)
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}
		if (!keyMaterial.getSecretKey())
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}
		// Emptied so that output from an earlier run cannot end up in this signature's output.
		FSpool = new byte[0];
		// props is needed only for the provider lookup and context creation, and the finally block
		// frees it even if either step throws.
		TElCPParameters props = new TElCPParameters();{
			try
			{
				adjustContextProps(props);
				op = TSBPublicKeyOperation.pkoSignDetached;
				// The same properties go both to the provider lookup for detached signing and to
				// the provider's signInit.
				prov = getSuitableCryptoProvider(op, 29707, props);
				// isHash is passed through unchanged, and the key handed over is the crypto key
				// held inside FKeyMaterial.
				FContext = prov.signInit(29707, FKeyMaterial.FCryptoKey, isHash, props, new TSBProgressFunc(), null);
			}
			finally{
				SBUtils.freeAndNil(new Object[] {props});
			}}
	}

	@Override
	protected void signUpdate(byte[] data, int dataOffset, int dataSize)
	{
		TElCustomCryptoProvider prov;
		// Two-pass scheme: the first call gets an empty buffer and only fills outBufferSize with
		// the size the provider will produce.
		byte[] outBuffer = new byte[0];int[] outBufferSize = new int[1];
		outBufferSize[0] = 0;
		prov = FContext.getCryptoProvider();
		// the first call only reports the size of the produced output
		prov.signUpdate(FContext, data, dataOffset, dataSize, new byte [][] {outBuffer} , 0, outBufferSize, null, new TSBProgressFunc(), null);
		// Example: with 10 bytes already spooled and 5 reported, FSpool grows to 15. The second
		// call writes from offset 10 and sets outBufferSize to what it actually wrote; if that is
		// 3, the final resize trims FSpool to 13.
		int ofs = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[ofs + outBufferSize[0]], false, true);
		// The one-element array lets the provider hand back a different array, so the result is
		// read back from spool[0] rather than FSpool.
		byte[][] spool = new byte [][] {FSpool};
		prov.signUpdate(FContext, data, dataOffset, dataSize, spool , ofs, outBufferSize, null, new TSBProgressFunc(), null);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[ofs + outBufferSize[0]], false, true);
	}

	@Override
	protected void signFinal()
	{
		TElCustomCryptoProvider prov;
		int[] outBufferSize = new int[1];
		prov = FContext.getCryptoProvider();
		byte empty[] = new byte[0];
		// The same two-pass scheme as signUpdate, here for the bytes the final step yields.
		prov.signFinal(FContext, new byte [][] {empty}, 0, outBufferSize, null, new TSBProgressFunc(), null);
		int ofs = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[ofs + outBufferSize[0]], false, true);
		byte[][] spool = new byte [][] {FSpool};
		prov.signFinal(FContext, spool , ofs, outBufferSize, null, new TSBProgressFunc(), null);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[ofs + outBufferSize[0]], false, true);
		// The whole spool, every Update output followed by the final output, reaches the output in
		// one call before the context is released.
		writeToOutput(FSpool, 0, FSpool !=null? FSpool.length : 0);
		TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
		prov = FContext.getCryptoProvider();
		prov.releaseCryptoContext(contexts);
		// releaseCryptoContext gets the context inside an array and may replace it, so FContext
		// takes whatever it leaves there.
		FContext = contexts[0];
	}

	@Override
	protected void verifyInit(boolean isHash, byte[] data, int dataOffset, int dataSize)
	{
		TSBPublicKeyOperation op;
		TElCustomCryptoProvider prov;
		TElEdDSAKeyMaterial keyMaterial;
		keyMaterial = ((FKeyMaterial instanceof TElEdDSAKeyMaterial) ? ((TElEdDSAKeyMaterial)FKeyMaterial) : null);
		if (keyMaterial == null)
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}
		// Verification needs only the public part of the key.
		if (!keyMaterial.getPublicKey())
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}
		// Cleared for the same reason as in signInit.
		FSpool = new byte[0];
		TElCPParameters props = new TElCPParameters();{
			try
			{
				adjustContextProps(props);
				op = TSBPublicKeyOperation.pkoVerifyDetached;
				prov = getSuitableCryptoProvider(op, 29707, props);
				// The data range given to verifyInit reaches the provider when the context is
				// created, before any verifyUpdate input.
				FContext = prov.verifyInit(29707, FKeyMaterial.FCryptoKey, data, dataOffset, dataSize, props, new TSBProgressFunc(), null);
			}
			finally{
				SBUtils.freeAndNil(new Object[] {props});
			}}
	}

	@Override
	protected void verifyUpdate(byte[] data, int dataOffset, int dataSize)
	{
		TElCustomCryptoProvider prov;
		int[] outBufferSize = new int[1];
		byte[] outBuffer = new byte[0];
		outBufferSize[0] = 0;
		prov = FContext.getCryptoProvider();
		// the first call only reports the size of the produced output
		prov.verifyUpdate(FContext, data, dataOffset, dataSize, new byte [][] {outBuffer} , 0, outBufferSize, null, new TSBProgressFunc(), null);
		// The spool grows and is trimmed exactly as in signUpdate.
		int ofs = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[ofs + outBufferSize[0]], false, true);
		byte[][] spool = new byte [][] {FSpool};
		prov.verifyUpdate(FContext, data, dataOffset, dataSize, spool , ofs, outBufferSize, null, new TSBProgressFunc(), null);
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(spool[0], new byte[ofs + outBufferSize[0]], false, true);
	}

	@Override
	protected TSBPublicKeyVerificationResult verifyFinal()
	{
		TElCustomCryptoProvider prov;
		byte[] outBuffer;
		int[] outBufferSize = new int[1];
		int validationResult;
		TSBPublicKeyVerificationResult tempResult;
		
		byte[] zeroLength = new byte[0];
		prov = FContext.getCryptoProvider();
		outBuffer = zeroLength;
		outBufferSize[0] = 0;
		prov.verifyFinal(FContext, new byte [][] {outBuffer}, 0, outBufferSize, null, new TSBProgressFunc(), null);
		int ofs = FSpool != null ? FSpool.length : 0;
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[ofs + outBufferSize[0]], false, true);
		byte[][] spool = new byte [][] {FSpool};
		// The return code of this second call is the verification outcome; the return of the
		// sizing call above is discarded.
		validationResult = prov.verifyFinal(FContext, spool, ofs, outBufferSize, null, new TSBProgressFunc(), null);
		FSpool = spool[0];

		// Mapping: 0 is success, 1 an invalid signature and 2 key not found. A negative code or
		// any code above 2 is a failure.
		if (validationResult >= 0)
		{
			switch (validationResult)
			{
				case 0:
					tempResult = TSBPublicKeyVerificationResult.pkvrSuccess;
					break;
				case 1:
					tempResult = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
					break;
				case 2:
					tempResult = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
					break;
				default:
					tempResult = TSBPublicKeyVerificationResult.pkvrFailure;
					break;
			}
		}
		else
			tempResult = TSBPublicKeyVerificationResult.pkvrFailure;

		// The trim uses the size reported by the second call. The output is written and the
		// context released whatever the outcome.
		FSpool = (byte[]) system.fpc_setlength_dynarr_generic(FSpool, new byte[ofs + outBufferSize[0]], false, true);
		writeToOutput(FSpool, 0, FSpool !=null? FSpool.length : 0);
		TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[] {FContext};
		prov = FContext.getCryptoProvider();
		prov.releaseCryptoContext(contexts);
		FContext = contexts[0];
		return tempResult;
	}

	/**
	 * Ordinals 0, 1, 2 and 4 throw, and so does key material of the wrong type. Ordinal 3 also
	 * needs the secret part and a public share of a known length. Ordinals above 4 pass the checks
	 * and return 0.
	 */
	@Override
	protected int estimateOutputSize(byte[] inMem, int inLength, int inOffset, TSBPublicKeyOperation op)
	{
		int result = 0;
		int opCode = op.fpcOrdinal();
		// only detached signing yields an output of known size
		if ((opCode >= 0 && opCode < 3) || opCode == 4)
			throw new EElPublicKeyCryptoError("Unsupported operation");
		if (!(getKeyMaterial() instanceof TElEdDSAKeyMaterial))
			throw new EElPublicKeyCryptoError("Invalid key material type");
		if (opCode == 3 && !FKeyMaterial.getSecretKey())
			throw new EElPublicKeyCryptoError("Bad key material");
		if (opCode == 3)
		{
			byte[] publicKey = ((TElEdDSAKeyMaterial)FKeyMaterial).getPublicShare();
			int publicKeySize = ((publicKey!= null) ? publicKey.length : 0);
			// The size follows the public share length: 32 bytes gives 64, 57 bytes gives 114, and
			// any other length, including a null share, throws.
			switch (publicKeySize)
			{
				case 32:
					result = 64;
					break;
				case 57:
					result = 114;
					break;
				default:
					throw new EElPublicKeyCryptoError("Bad key material");
			}
		}
		return result;
	}

	/*	Dispatches to the virtual class constructor of the given class.
	 */
	public static TElEdDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz)
	{
		TElEdDSAPublicKeyCrypto result;
		// The lookup uses the name create__fpcvirtualclassmethod__ and a parameter list beginning
		// with Class. The matching static methods of this class follow further down.
		CreateDefaultProc proc = new CreateDefaultProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		result = proc.invoke();
		return result;
	}

	public static TElEdDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, int pkAlg, TElCustomCryptoProvider prov )
	{
		TElEdDSAPublicKeyCrypto result;
		CreateFromPkAlgProc proc = new CreateFromPkAlgProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProvider.class});
		result = proc.invoke(pkAlg, prov);
		return result;
	}

	public static TElEdDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, int nAlgorithm, TElCustomCryptoProviderManager pm , TElCustomCryptoProvider prov )
	{
		TElEdDSAPublicKeyCrypto result;
		CreateFromPkAlgManagerProc proc = new CreateFromPkAlgManagerProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		result = proc.invoke(nAlgorithm, pm, prov);
		return result;
	}

	public static TElEdDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProvider prov )
	{
		TElEdDSAPublicKeyCrypto result;
		CreateProviderProc proc = new CreateProviderProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class});
		result = proc.invoke(prov);
		return result;
	}

	public static TElEdDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProviderManager pm , TElCustomCryptoProvider prov )
	{
		TElEdDSAPublicKeyCrypto result;
		CreateManagerProc proc = new CreateManagerProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		result = proc.invoke(pm, prov);
		return result;
	}

	public static TElEdDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, byte[] source, TElCustomCryptoProvider prov ) throws ClassNotFoundException
	{
		TElEdDSAPublicKeyCrypto result;
		CreateFromOidProc proc;
		// Class.forName("[B") yields the class of byte[], which is why the two OID-based overloads
		// declare ClassNotFoundException.
		proc = new CreateFromOidProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProvider.class});
		result = proc.invoke(source, prov);
		return result;
	}

	public static TElEdDSAPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> clazz, byte[] source, TElCustomCryptoProviderManager pm , TElCustomCryptoProvider prov ) throws ClassNotFoundException
	{
		TElEdDSAPublicKeyCrypto result;
		CreateFromOidManagerProc proc;
		proc = new CreateFromOidManagerProc(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		result = proc.invoke(source, pm, prov);
		return result;
	}

	/**
	 * Each __fpcvirtualclassmethod__ factory ignores clazz and builds a TElEdDSAPublicKeyCrypto
	 * with the constructor that takes the same remaining arguments.
	 */
	public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz)
	{
		return new TElEdDSAPublicKeyCrypto();
	}

	public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, int pkAlg, TElCustomCryptoProvider prov)
	{
		return new TElEdDSAPublicKeyCrypto(pkAlg, prov);
	}

	public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, int pkAlg, TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		return new TElEdDSAPublicKeyCrypto(pkAlg, pm, prov);
	}

	public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProvider prov)
	{
		return new TElEdDSAPublicKeyCrypto(prov);
	}

	public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		return new TElEdDSAPublicKeyCrypto(pm, prov);
	}

	public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, byte[] oid, TElCustomCryptoProvider prov)
	{
		return new TElEdDSAPublicKeyCrypto(oid, prov);
	}

	public static TElEdDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> clazz, byte[] oid, TElCustomCryptoProviderManager pm, TElCustomCryptoProvider prov)
	{
		return new TElEdDSAPublicKeyCrypto(oid, pm, prov);
	}

	/**
	 * Empty; the static block calls it once when the class is loaded.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

	/**
	 * Each proc class fixes one argument list for invokeObjectFunc and casts the result to
	 * TElEdDSAPublicKeyCrypto, so a factory returning another type fails with ClassCastException.
	 */
	private static final class CreateDefaultProc extends FpcBaseProcVarType
	{
		public CreateDefaultProc() { }
		public CreateDefaultProc(Object data, String methodName, Class[] argTypes) { super(data, methodName, argTypes); }
		public CreateDefaultProc(TMethod method) { super(method); }
		public final TElEdDSAPublicKeyCrypto invoke( )
		{
			TElEdDSAPublicKeyCrypto result;
			result = (TElEdDSAPublicKeyCrypto) invokeObjectFunc( new Object[0] );
			return result;
		}
	}

	private static final class CreateFromPkAlgProc extends FpcBaseProcVarType
	{
		public CreateFromPkAlgProc() { }
		public CreateFromPkAlgProc(Object data, String methodName, Class[] argTypes) { super(data, methodName, argTypes); }
		public CreateFromPkAlgProc(TMethod method) { super(method); }
		public final TElEdDSAPublicKeyCrypto invoke( int pkAlg, TElCustomCryptoProvider prov  )
		{
			TElEdDSAPublicKeyCrypto result;
			result = (TElEdDSAPublicKeyCrypto) invokeObjectFunc( new Object[] {pkAlg, prov} );
			return result;
		}
	}

	private static final class CreateFromPkAlgManagerProc extends FpcBaseProcVarType
	{
		public CreateFromPkAlgManagerProc() { }
		public CreateFromPkAlgManagerProc(Object data, String methodName, Class[] argTypes) { super(data, methodName, argTypes); }
		public CreateFromPkAlgManagerProc(TMethod method) { super(method); }
		public final TElEdDSAPublicKeyCrypto invoke( int pkAlg, TElCustomCryptoProviderManager pm , TElCustomCryptoProvider prov )
		{
			TElEdDSAPublicKeyCrypto result;
			result = (TElEdDSAPublicKeyCrypto) invokeObjectFunc( new Object[] {pkAlg, pm , prov} );
			return result;
		}
	}

	private static final class CreateProviderProc extends FpcBaseProcVarType
	{
		public CreateProviderProc() { }
		public CreateProviderProc(Object data, String methodName, Class[] argTypes) { super(data, methodName, argTypes); }
		public CreateProviderProc(TMethod method) { super(method); }
		public final TElEdDSAPublicKeyCrypto invoke( TElCustomCryptoProvider prov )
		{
			TElEdDSAPublicKeyCrypto result;
			result = (TElEdDSAPublicKeyCrypto) invokeObjectFunc( new Object[] {prov} );
			return result;
		}
	}

	private static final class CreateManagerProc extends FpcBaseProcVarType
	{
		public CreateManagerProc() { }
		public CreateManagerProc(Object data, String methodName, Class[] argTypes) { super(data, methodName, argTypes); }
		public CreateManagerProc(TMethod method) { super(method); }
		public final TElEdDSAPublicKeyCrypto invoke( TElCustomCryptoProviderManager pm , TElCustomCryptoProvider prov )
		{
			TElEdDSAPublicKeyCrypto result;
			result = (TElEdDSAPublicKeyCrypto) invokeObjectFunc( new Object[] {pm , prov} );
			return result;
		}
	}

	private static final class CreateFromOidProc extends FpcBaseProcVarType
	{
		public CreateFromOidProc() { }
		public CreateFromOidProc(Object data, String methodName, Class[] argTypes) { super(data, methodName, argTypes); }
		public CreateFromOidProc(TMethod method) { super(method); }
		public final TElEdDSAPublicKeyCrypto invoke( byte[] source, TElCustomCryptoProvider prov )
		{
			TElEdDSAPublicKeyCrypto result;
			result = (TElEdDSAPublicKeyCrypto) invokeObjectFunc( new Object[] {source, prov} );
			return result;
		}
	}

	private static final class CreateFromOidManagerProc extends FpcBaseProcVarType
	{
		public CreateFromOidManagerProc() { }
		public CreateFromOidManagerProc(Object data, String methodName, Class[] argTypes) { super(data, methodName, argTypes); }
		public CreateFromOidManagerProc(TMethod method) { super(method); }
		public final TElEdDSAPublicKeyCrypto invoke( byte[] source, TElCustomCryptoProviderManager pm , TElCustomCryptoProvider prov )
		{
			TElEdDSAPublicKeyCrypto result;
			result = (TElEdDSAPublicKeyCrypto) invokeObjectFunc( new Object[] {source, pm , prov} );
			return result;
		}
	}

	/** Algorithm variant */
	public TSBEdDSAAlgorithmVariant getVariant()
	{
		return FVariant;
	}
	/**
	 * The value takes effect at the next signInit or verifyInit through adjustContextProps, and it
	 * matters only for the generic OIDs there.
	 */
	public void setVariant(TSBEdDSAAlgorithmVariant value)
	{
		FVariant = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
