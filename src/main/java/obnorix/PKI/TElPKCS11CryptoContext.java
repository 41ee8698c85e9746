/*
 * Builds a crypto context that runs one operation on a PKCS#11 token through the owning
 * TElPKCS11CryptoProvider's module and session. Each constructor records key, algorithm,
 * operation, provider and mode, then calls init, which classifies the algorithm into a context
 * type, applies the caller's parameters through setContextProp, allocates the native mechanism
 * structure, acquires a session and finally runs prepareOperation. prepareOperation picks a token
 * mechanism and key handle for the operation, or, for signing of unhashed data without a suitable
 * combined mechanism, a separate software hash context. Destroy undoes whatever prepareOperation
 * acquired and always hands the session back to the provider.
 */
package obnorix.PKI;

import obnorix.Base.JNI;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDynStruct;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoContext;
import obnorix.Base.TElCustomCryptoKey;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TSBProgressFunc;

class TElPKCS11CryptoContext extends TElCustomCryptoContext 
{
	  protected TSBPKCS11CryptoContextType FContextType;
	  protected int FHashAlgorithm;
	  protected TElCustomCryptoContext FHashContext;
	  protected byte[] FHashFuncOID;
	  protected boolean FInputIsHash;
	  protected byte[] FMechanismParameter;
	  /**
	   * Native pointer over FMechanismParameter that FMechanism.pParameter refers to; it is freed
	   * by setMechanismParameter before being replaced and by Destroy.
	   */
	  protected JNI.Pointer FMechanismParameterPin;
	  protected byte[] FSignSource;
	  protected byte[] FSignature;
	  /**
	   * Ordinary byte buffer; the mechanism parameter itself lives in FMechanismParameter and its
	   * native copy in FMechanismParameterPin.
	   */
	  protected byte[] FSpool;
	  protected boolean FUseOAEP;
	  protected boolean FUsePSS;
	  protected TElCustomCryptoKey FKey;
	  protected int FAlgorithm;
	  protected TSBPKCS11CryptoContextOperation FOperation;
	  protected long FSessionHandle;
	  protected boolean FUseAlgorithmPrefix;
	  /**
	   * Token object handle the operation works on; 0 until prepareOperation assigns one.
	   */
	  protected long FActualKeyHandle;
	  /**
	   * When true, Destroy removes FActualKeyHandle from the session, which is the case for the
	   * temporary symmetric copy made from a generic secret key.
	   */
	  protected boolean FReleaseKeyHandle;
	  /**
	   * When true, FKey was swapped for the key's public half by prepareOperation, and Destroy
	   * releases it through its provider.
	   */
	  protected boolean FReleaseKeyObject;
	  protected boolean FOperationDone;
	  protected int FOperationResult;
	  /**
	   * Combined hash-and-sign mechanism chosen by prepareOperation, or -1 when none is used and
	   * FHashContext hashes the input instead.
	   */
	  protected int FSpecSignMechanism;
	  protected SB_CK_MECHANISM FMechanism;
	  protected int FMode;

	  /**
	   * Does nothing, so padding cannot be changed; getPadding always reports 0.
	   */
	  public void setPadding(int Value) {}
	  
	/**
	 * FMode is taken from the mode argument.
	 */
	public TElPKCS11CryptoContext(int algorithm, int mode,  
								  TElCustomCryptoKey key, 
								  TSBPKCS11CryptoContextOperation operation,
								  TElCustomCryptoProvider provider,
								  TElCPParameters parameters) {
    // Fields are assigned before init because init and prepareOperation read all of them.
    this.FKey = key;
    this.FAlgorithm = algorithm;
    this.FOperation = operation;
    this.FProvider = provider;

    // Cast fails with ClassCastException for any other provider type; the handle read here is
    // replaced in init after a session is acquired.
    this.FSessionHandle = ((TElPKCS11CryptoProvider)(provider)).FSessionHandle;
    this.FMode = mode;
    this.FUseAlgorithmPrefix = true;
    this.FActualKeyHandle = 0;
    this.FReleaseKeyHandle = false;
    this.FReleaseKeyObject = false;
    this.FOperationDone = false;
    this.FOperationResult = -1;
    this.FSpecSignMechanism = -1;
    this.FMechanism = null;

    // Must stay the last step: it reads FAlgorithm, FOperation, FMode and FKey and acquires the
    // session that Destroy releases.
    this.init(parameters);
  }

  public TElPKCS11CryptoContext(byte[] keyAlgorithm, byte[] parameters, int mode, 
								TElCustomCryptoKey key, 
								TSBPKCS11CryptoContextOperation operation, 
								TElCustomCryptoProvider provider,
								TElCPParameters contextParameters) {
    int algorithm;

    // The key algorithm OID is turned into an algorithm constant; the rest matches the integer
    // constructor.
    algorithm = SBConstants.getAlgorithmByOID(keyAlgorithm, true);

    this.FKey = key;
    this.FAlgorithm = algorithm;
    this.FOperation = operation;
    this.FProvider = provider;

    this.FSessionHandle = ((TElPKCS11CryptoProvider)(provider)).FSessionHandle;
    this.FMode = mode;
    this.FUseAlgorithmPrefix = true;
    this.FActualKeyHandle = 0;
    this.FReleaseKeyHandle = false;
    this.FReleaseKeyObject = false;
    this.FOperationDone = false;
    this.FOperationResult = -1;
    this.FSpecSignMechanism = -1;
    this.FMechanism = null;

    this.init(contextParameters);
  }

  /**
   * Leaves every field at its Java default; init does not run and no session is acquired.
   */
  public TElPKCS11CryptoContext() {}

	/**
	 * Releases resources in order: the temporary key object, a replaced key, the hash context, the
	 * pinned parameter and the mechanism structure. The finally block returns the session even if
	 * one of these steps throws.
	 */
	public void Destroy() 
	{
		try
		{
			if (FReleaseKeyHandle)
			{
				
				getSession().removeObjectByHandle(FActualKeyHandle);
			}

			if (FReleaseKeyObject)
			{
				
				if (FKey != null)
				{
					
					// The provider may replace the reference it is given, so the one-element
					// array's content is written back into FKey.
					TElCustomCryptoKey[] InOutKey =new TElCustomCryptoKey[1];
					InOutKey[0] = FKey;
					FKey.getCryptoProvider().releaseKey(InOutKey);
					FKey = InOutKey[0];
				}
			}

			if (FHashContext!=null && FHashContext.getCryptoProvider() != null)
			{
				TElCustomCryptoContext[] InOutCryptoContext=new TElCustomCryptoContext[1];
				InOutCryptoContext[0]=FHashContext;
				FHashContext.getCryptoProvider().releaseCryptoContext(InOutCryptoContext);
				FHashContext=InOutCryptoContext[0];
			}

			if (FMechanismParameterPin != null)
				FMechanismParameterPin.free();

			if(FMechanism!=null)
				{
					Object[] InOutMechanism = new Object[1];
					InOutMechanism[0] = FMechanism;
					SBUtils.freeAndNil(InOutMechanism);
					FMechanism = (SB_CK_MECHANISM) InOutMechanism[0];
				}
		}
		finally
		{
			((TElPKCS11CryptoProvider)(FProvider)).releaseSession();
		}
		
		// Runs only after the session has been released.
		super.Destroy();
	}   	

	/**
	 * Classification checks public key, symmetric, hash and MAC in that order, so the first match
	 * wins and an algorithm matching none becomes cctUndefined.
	 */
	protected final void init(TElCPParameters parameters) {
		
	if (! SBConstants.isPublicKeyAlgorithm(FAlgorithm))
	{
		
	if (! SBConstants.isSymmetricKeyAlgorithm(FAlgorithm))
	{
		
	if (! SBConstants.isHashAlgorithm(FAlgorithm))
	{
		
	if (! SBConstants.isMACAlgorithm(FAlgorithm))
		FContextType = TSBPKCS11CryptoContextType.cctUndefined;
	else
		FContextType = TSBPKCS11CryptoContextType.cctHMAC;
	}
	else
		FContextType = TSBPKCS11CryptoContextType.cctHash;
	}
	else
		FContextType = TSBPKCS11CryptoContextType.cctSymCrypto;
	}
	else
		FContextType = TSBPKCS11CryptoContextType.cctPKICrypto;

    
	int i;
	if (parameters != null)
	{
	int stop;
	// Loop idiom: with count 0, stop is -1, the test stop > i fails and nothing runs; with count 3
	// the body runs for i = 0, 1, 2. Properties are applied before prepareOperation so
	// FHashAlgorithm and FInputIsHash are set when it reads them.
	i = -1;stop = parameters.getCount() - 1;
	if (stop > i)
	do
	{
      i++;
      setContextProp(parameters.getOID(i), parameters.getValue(i));
	} while (!(stop <= i));
	}

    // The structure is laid out using the module's platform alignment, pointer size, long size and
    // padding mode so it matches the native library.
    FMechanism = new SB_CK_MECHANISM(
		((TElPKCS11CryptoProvider)(FProvider)).FModule.getPlatformAlignment(), 
		((TElPKCS11CryptoProvider)(FProvider)).FModule.getPlatformPointerSize(), 
		((TElPKCS11CryptoProvider)(FProvider)).FModule.getPlatformLongIntSize(), 
		((TElPKCS11CryptoProvider)(FProvider)).FModule.getAnsiCPaddingMode());
    FHashContext = null;
    ((TElPKCS11CryptoProvider)(FProvider)).acquireSession();
    // The session is acquired first so getSession can find it by this handle.
    FSessionHandle = getSession().getHandle();

    // Runs last because it needs the session, FMechanism and the applied properties.
    prepareOperation();
}

/**
 * Fills two one-element out arrays: the pure signature mechanism for signAlgorithm and the
 * combined mechanism for signAlgorithm with the context's FHashAlgorithm. Each entry is set only
 * if the slot lists that mechanism, and stays null otherwise. Throws if the session handle is
 * unknown to the module.
 */
public static final void $prepareOperation$1887$getSupportedSignatureAlgorithms(CryptoProvPKCS11Vars454 $SBCryptoProvPKCS11$$_fpc_nestedvars,
		int signAlgorithm, 
                                                         int hashAlgorithm, 
														 TElPKCS11AlgorithmInfo[] pureSignatureAlgInfo, 
														 TElPKCS11AlgorithmInfo[] composedSignatureAlgInfo) {
  int i;
  int stop;
  TElPKCS11SessionInfo session;
  int algIdx;

  session = ((TElPKCS11CryptoProvider)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FProvider)).FModule.getSessionByHandle($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FSessionHandle);
  if (session == null)
    throw new  EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

  
  pureSignatureAlgInfo[0] = null;
  composedSignatureAlgInfo[0] = null;

  // A negative index means the converter knows no entry, and the slot is not searched.
  algIdx = SBPKCS11Base.pkcs11AlgorithmConverter().find(signAlgorithm, 0, 4, true);
  if (algIdx >= 0) {
    // Linear scan of the slot's mechanism list; break stops at the first match.
    i = -1;stop = (session.getSlot()).getSupportedPKCS11MechanismCount() - 1;
    if (stop > i)
    do {
      i++;
      if ((session.getSlot()).getSupportedPKCS11Mechanism(i) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algIdx).getMechanism()) {
        pureSignatureAlgInfo[0] = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algIdx);
        break;
      }

    }while (!(stop <= i))        ;
     }

  // The combined lookup is keyed by the context's FHashAlgorithm field.
  algIdx = SBPKCS11Base.pkcs11AlgorithmConverter().findSignatureAlgorithmInfo(signAlgorithm,
    $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FHashAlgorithm);
  if (algIdx >= 0) {
    i = -1;stop = (session.getSlot()).getSupportedPKCS11MechanismCount() - 1;
    if (stop > i)
    do {
      i++;
      if ((session.getSlot()).getSupportedPKCS11Mechanism(i) == SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algIdx).getMechanism()) {
        composedSignatureAlgInfo[0] = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(algIdx);
        break;
      }

    }while (!(stop <= i))      ;
     }
}

/**
 * Chooses the token mechanism and key handle for FOperation. Each operation check uses the pattern
 * ((ordinal - n) ^ 0x80000000) < -2147483646, true only for ordinals n and n + 1. For n = 5:
 * ordinal 5 gives -2147483648 and ordinal 6 gives -2147483647, both true; ordinal 7 gives
 * -2147483646, false; ordinal 4 gives 0x7FFFFFFF, false. Operations matched by no branch leave
 * FMechanism unset.
 */
protected final void prepareOperation( ) {
boolean acquireObject;
TElCustomCryptoKey usedKey;
int mechIdx;
long mech;
byte[] iv;
int algorithm;
	// Holder object that passes this context to the static helper methods.
	CryptoProvPKCS11Vars454 $SBCryptoProvPKCS11$$_fpc_nestedvars = new CryptoProvPKCS11Vars454();
$SBCryptoProvPKCS11$$_fpc_nestedvars.$self = this;
  boolean secretKey;

  // operations with ordinals 5 and 6 (unsigned range check) on data that is not yet hashed
  if (((($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FOperation.fpcOrdinal() - 5) ^ 0x80000000) < -2147483646) &&
       !$SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FInputIsHash) {
    
    // Look up which pure and which composed (hash + sign) mechanisms the slot supports.
    algorithm = $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FAlgorithm;
    TElPKCS11AlgorithmInfo selSignAlgInfo[] = new TElPKCS11AlgorithmInfo[]{null}, selComposedAlgInfo[] = new TElPKCS11AlgorithmInfo[]{null};
    $prepareOperation$1887$getSupportedSignatureAlgorithms($SBCryptoProvPKCS11$$_fpc_nestedvars,algorithm, $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FHashAlgorithm,
                                              selSignAlgInfo,selComposedAlgInfo);

    // && binds tighter than ||, so the test is (forced and combined exists) or (no pure and
    // combined exists). With the option off and both found it is false, so the pure mechanism is
    // kept and the input is hashed in software.
    if (((TElPKCS11CryptoProviderOptions)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FProvider.getOptions())).FForceUseForIndirectHashingOperations &&
          selComposedAlgInfo[0] != null || (selSignAlgInfo[0] == null && selComposedAlgInfo[0] != null)) {
      // Use the composed signature mechanism if the options force it
      // or if no pure mechanism is available.
      
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FSpecSignMechanism = (int) (selComposedAlgInfo[0].getMechanism());
    }
            
    // Still -1 means no combined mechanism was chosen, so a hash context from a provider picked by
    // the provider manager hashes the input.
    if ($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FSpecSignMechanism == -1)
    {
      // set up a software hasher for the indirect hashing of the input
      TElCustomCryptoProvider hashProvider = (((TElPKCS11CryptoProvider)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FProvider)).returnCryptoProviderManager()).
                                   getSuitableProvider(
        7,
        $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FHashAlgorithm,
        0,
        null,
        null
      );

      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FHashContext = (hashProvider).hashInit(
        $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FHashAlgorithm,
        null,
        null,
        new TSBProgressFunc(),
                      
        null
      );
    }
  }
  else if (((($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FOperation.fpcOrdinal() - 1) ^ 0x80000000) < -2147483646) && ($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FContextType.fpcOrdinal() == 1)) {
    // Reached for operation ordinals 1 and 2 (by the range check above) with context type ordinal
    // 1. acquireObject is true only for mode 0 or 2, and it is passed to the mechanism lookup.
    acquireObject = $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMode == 0 || $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMode == 2;
    mechIdx = SBPKCS11Base.pkcs11AlgorithmConverter().find($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FAlgorithm,
                                               $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMode, 1, acquireObject);

    if (mechIdx < 0)
      throw new  EElPKCS11CryptoProviderError(88081, $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.getAlgorithm(),
                                                        "Unsupported algorithm (%d)", $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.getAlgorithm());

    // A generic secret key is copied into a real symmetric key for this algorithm and mode. The
    // copy's handle is marked for removal in Destroy, while other keys use their own handle and
    // are never removed.
    secretKey = ((TElPKCS11CryptoKey)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey)).isGenericSecret();

    if (!secretKey) {
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FActualKeyHandle = ((TElPKCS11CryptoKey)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey)).FHandle;
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FReleaseKeyHandle = false;
    }
    else {
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FActualKeyHandle = 
			  ((TElPKCS11CryptoKey)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey)).createRealSymmetricKeyCopy($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FAlgorithm,
                   $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMode);
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FReleaseKeyHandle = true;
    }

    mech = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(mechIdx).getMechanism();
	$SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.mechanism = mech;

    // Only when the matched algorithm info reports mode 2 does the mechanism take a parameter: the
    // key's IV, copied and pinned. Otherwise the parameter is a null pointer of length 0.
    if (SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(mechIdx).getMode() != 2) {
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.pParameter = SBDynStruct.nullPtr();
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.ulParameterLen = 0;

    }
    else {
      iv = ((TElPKCS11CryptoKey)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey)).getIV();
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.setMechanismParameter(iv);
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.pParameter = $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanismParameterPin;
      // Length comes from the copied buffer, so a null IV gives length 0.
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.ulParameterLen = $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanismParameter != null ? $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanismParameter.length : 0;
    }
  }
  else if ($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FOperation.fpcOrdinal() == 7) {
    
    // Operation ordinal 7 takes the converter entry with fixed arguments and a parameterless
    // mechanism.
    mechIdx = SBPKCS11Base.pkcs11AlgorithmConverter().find($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FAlgorithm, 0, 7, false);
    if (mechIdx < 0)
      throw new  EElPKCS11CryptoProviderError(88081, $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.getAlgorithm(),
                                                        "Unsupported algorithm (%d)", $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.getAlgorithm());
    mech = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(mechIdx).getMechanism();
	$SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.mechanism = mech;
    $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.ulParameterLen = 0;
    $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.pParameter = SBDynStruct.nullPtr();

    
    if (SBConstants.isMACAlgorithm($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FAlgorithm)) {
      
	// For MAC algorithms, a key that is not generic secret leaves the handle at 0, while a generic
	// secret key is used directly by its own handle. Neither handle is removed in Destroy.
	if (!((TElPKCS11CryptoKey)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey)).isGenericSecret())
      {
        $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FActualKeyHandle = 0;
        $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FReleaseKeyHandle = false;
      }
      else
      {
        $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FActualKeyHandle = ((TElPKCS11CryptoKey)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey)).FHandle;
        $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FReleaseKeyHandle = false;
      }
    }
  }
  else         if (((($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FOperation.fpcOrdinal() - 1) ^ 0x80000000) < -2147483646) && ($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FContextType.fpcOrdinal() == 2)) {
    
    // Only ordinal 1 switches to the key's public half when one exists; for ordinal 2,
    // FActualKeyHandle keeps the value it already had.
    if ($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FOperation.fpcOrdinal() == 1) {
    usedKey = ((TElPKCS11CryptoKey)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey)).getPublic();
    if (usedKey == null)
    {
      usedKey = $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey;
    }
    
    // When the public half is a different object, FKey is replaced by it and flagged so Destroy
    // releases it.
    if ($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey != usedKey)
    {
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FKey = usedKey;
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FReleaseKeyObject = true;
    }

    $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FActualKeyHandle = ((TElPKCS11CryptoKey)(usedKey)).FHandle;
    $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FReleaseKeyHandle = false;
    }

    // The lookup never creates an object here, and an unknown algorithm and mode combination
    // throws.
    mechIdx = SBPKCS11Base.pkcs11AlgorithmConverter().find($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FAlgorithm,
                                               $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMode, 1, false);

    if (mechIdx >= 0) {

		mech = SBPKCS11Base.pkcs11AlgorithmConverter().getAlgorithmInfo(mechIdx).getMechanism();
      $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.mechanism = mech;

    }
    else
      throw new  EElPKCS11CryptoProviderError(88081, $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.getAlgorithm(),
                                                        "Unsupported algorithm (%d)", $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.getAlgorithm());

    // Public-key mechanisms are set up without a parameter.
    $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.pParameter = SBDynStruct.nullPtr();
    $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FMechanism.ulParameterLen = 0;

  }
}

/**
 * Returns the provider's module, throwing when the provider is not a PKCS#11 provider or has no
 * module.
 */
public static final TElPKCS11Module $getSession$1893$getModule(CryptoProvPKCS11Vars457 $SBCryptoProvPKCS11$$_fpc_nestedvars) {
  TElPKCS11Module result;
  if ((($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FProvider instanceof TElPKCS11CryptoProvider) &&
        ((TElPKCS11CryptoProvider)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FProvider)).FModule != null))
    result = ((TElPKCS11CryptoProvider)($SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FProvider)).FModule;
  else
    result = null;
  if (result == null)
    throw new EElPKCS11CryptoProviderError(88105, "PKCS#11 module not found");
  return result;
}

/**
 * Finds the session object whose handle equals FSessionHandle by scanning the module's sessions.
 * With no sessions the loop is skipped and the method throws, just as it does when no handle
 * matches.
 */
protected final TElPKCS11SessionInfo getSession( ) {
  TElPKCS11Module module;
  TElPKCS11SessionInfo session;
  int stop;
  int i;

  	CryptoProvPKCS11Vars457 $SBCryptoProvPKCS11$$_fpc_nestedvars = new CryptoProvPKCS11Vars457();
$SBCryptoProvPKCS11$$_fpc_nestedvars.$self = this;
  module = $getSession$1893$getModule($SBCryptoProvPKCS11$$_fpc_nestedvars);

  session = null;
  i = -1;stop = module.getSessionCount() - 1;
  if (stop > i)
  do {
    i++;
    if (module.getSession(i).getHandle() == $SBCryptoProvPKCS11$$_fpc_nestedvars.$self.FSessionHandle) {
      session = module.getSession(i);
      break;
    }

  }while (!(stop <= i))  ;

  if (session == null)
    throw new  EElPKCS11CryptoProviderError(88104, "PKCS#11 session not found");

  return session;
}

public int getAlgorithmClass( ) {
  // Delegates to the provider with the context's algorithm.
  return this.FProvider.getAlgorithmClass(this.FAlgorithm);
}

public int getAlgorithm( ) {
  return this.FAlgorithm;
}

public int getMode( ) {
  // Returns 0 whatever FMode holds.
  return 0;
}

public long estimateOutputSize(long inputSize) {
  // Depends only on key size, not inputSize: a 2048-bit key gives 2048 >>> 3 = 256, plus 1 = 257.
  // With no key the result is 1.
  return (this.getKeySize() >>> 3) + 1;
}

public int getKeySize( ) {
    if  ( FKey==null )
      return 0;
    else
      return FKey.getBits();
}

public void setKeySize(int Value){
	// The key size follows the key and cannot be set.
	throw new  EElPKCS11CryptoProviderError(88091, "Cannot modify read-only property");
}

public int getPadding( ) {
  return 0;
}

public int getBlockSize() {
	throw new  EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}

public int getDigestSize() {
	throw new  EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}

public void setBlockSize(int Value) {
	throw new  EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}
public void setDigestSize(int Value) {
	throw new  EElPKCS11CryptoProviderError(88066, "Unsupported feature");
}

public void setMode(int value) {
	// The mode is fixed at construction.
	throw new  EElPKCS11CryptoProviderError("Cannot modify read-only property");
}

/**
 * Returns the stored value for each of the five known OIDs. For the scheme, OAEP is checked before
 * PSS and PKCS#1 is the fallback. Any other OID falls through to defValue.
 */
public byte[] getContextProp(byte[] oid, byte[] defValue) {
  byte[] result;
  if (!SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)) {
    
	 if (!SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)) {
      
	  if (!SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)) {
        
		if (!SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)) {
          
		  if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)) {
            
			if (!FUseOAEP) {
              
			if (!FUsePSS)
                result = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_PKCS1);
              else
                result = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_PSS);
            }
            else
              result = TByteArrayConst.assign(SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP);
            return result;
          }
        }
        else {
          
          // A copy is returned, so callers cannot change the stored OID.
          result = SBBufferUtils.cloneArray(FHashFuncOID);
          return result;
        }
      }
      else {
        
        result = SBCryptoProvUtils.getBufferFromBool(FInputIsHash);
        return result;
      }
    }
    else {
      
     // The hash algorithm is stored as a constant and returned converted back to its OID.
     result = SBConstants.getOIDByAlgorithm(FHashAlgorithm);
      return result;
    }
  }
  else {
    
    result = SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix);
    return result;
  }

  result = defValue;
  return result;
}

/**
 * Each known OID updates one field and returns, and unknown OIDs are ignored. Mechanism choice is
 * not redone here, so values set after construction do not affect the setup prepareOperation made
 * during init.
 */
public void setContextProp(byte[] oid, byte[] value) {
  
  if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM)) {
    FHashAlgorithm = SBConstants.getAlgorithmByOID(value, false);
    return;
  }
  
  if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH)) {
    FInputIsHash = SBCryptoProvUtils.getBoolFromBuffer(value, false);
    return;
  }
  
  if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID)) {
    FHashFuncOID = SBBufferUtils.cloneArray(value);
    return;
  }

  if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX)) {
    FUseAlgorithmPrefix = SBCryptoProvUtils.getBoolFromBuffer(value, false);
    return;
  }

  
  // A scheme value sets FUseOAEP and FUsePSS so that at most one is true. A scheme value other
  // than PKCS#1, OAEP or PSS throws.
  if (SBBufferUtils.compareContent(oid, SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME)) {
    
    if (SBBufferUtils.compareContent(value, SBCryptoProvPKCS11.SB_ALGSCHEME_PKCS1)) {
      FUseOAEP = false;
      FUsePSS = false;
      return;
    }

    
    
    
    if (SBBufferUtils.compareContent(value, SBCryptoProvPKCS11.SB_ALGSCHEME_OAEP)) {
      FUseOAEP = true;
      FUsePSS = false;
      return;
    }

    if (SBBufferUtils.compareContent(value, SBCryptoProvPKCS11.SB_ALGSCHEME_PSS)) {
      FUseOAEP = false;
      FUsePSS = true;
      return;
    }

    throw new  EElPKCS11CryptoProviderError(88083, "Unsupported property value (%s)",
    		SBBufferUtils.binaryToString(value));

  }
}

protected final int getUsedHashFunction() {
  return FHashAlgorithm;
}

/**
 * A null or empty FHashFuncOID (length 0 with startIndex 0 gives 0 <= 0) yields the OID derived
 * from FHashAlgorithm. Otherwise a copy of the explicit OID is returned.
 */
protected final byte[] getUsedHashFunctionOID() {
  int oidLength = (FHashFuncOID != null)?FHashFuncOID.length:0;
  int startIndex = 0;
  byte[] result;
  if ((oidLength - startIndex) <= 0)
    result = SBConstants.getOIDByHashAlgorithm(getUsedHashFunction());
  else
    result = SBBufferUtils.cloneArray(FHashFuncOID);
  return result;
}

public TElCustomCryptoContext clone(TElCPParameters params ) {
  // Contexts bound to a token session cannot be duplicated.
  throw new  EElPKCS11CryptoProviderError(88093, "Cannot clone a context");
}

/**
 * The previous native pin is freed before being replaced, and a null value becomes an empty copy.
 * The new pin must outlive any use of FMechanism.pParameter, which prepareOperation points at it.
 */
protected final void setMechanismParameter(byte[] value) {
  if (FMechanismParameterPin != null)
    FMechanismParameterPin.free();

  FMechanismParameter = SBBufferUtils.cloneArray(value, 0, (value!=null)?value.length : 0 );
  FMechanismParameterPin =JNI.Pointer.getInstance( SBUtils.byteArrayToJByteArray(FMechanismParameter));
}

/**
 * Class-load hook run from the static block; its body is empty.
 */
public static void  fpc_init_typed_consts_helper() {
    
    
  }
	static {fpc_init_typed_consts_helper();}
}
