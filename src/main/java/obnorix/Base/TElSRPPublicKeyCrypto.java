/*
 * Provides an SRP key-exchange object on top of TElPublicKeyCrypto: it reports no encryption or
 * signing, accepts only TElSRPKeyMaterial, and turns the SRP context held by that material into
 * the byte values that client and server exchange. Each static create overload reaches a
 * constructor through a procedure-variable wrapper from the org.freepascal.rtl runtime. The
 * wrapper is bound to the matching create__fpcvirtualclassmethod__ overload, which calls one of
 * the constructors. Key material must be set before getClientKeyParam, getServerKey or
 * getServerKeyParam run, because each casts FKeyMaterial and reads its FSRPContext. isTrustedPrime
 * checks a candidate prime against the fixed groups in SBSRP, chosen by byte length.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Implements base SRP key exchange functionality
 *
 */
public class TElSRPPublicKeyCrypto extends TElPublicKeyCrypto
{

    
    // SRP is a key exchange only: neither encryption nor signing is supported.
    public boolean getSupportsEncryption()
    {
	return false;
    }

    
    public boolean getSupportsSigning()
    {
	return false;
    }

    
    /**
     * Overrides the provider initializer with an empty body, so the constructors and forwarding
     * initialize overloads below that end in initialize(provider) set up nothing from the provider
     * in this class.
     */
    protected void initialize(TElCustomCryptoProvider provider)
    {
		// no-op	
    }

    
    /**
     * The manager-plus-provider form is empty too; the constructors and initialize overloads that
     * take a manager and do not call super end here.
     */
    protected void initialize(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
		// no-op
    }

    
    /**
     * Passes cls unchanged to the base class query; the name this class itself defines is returned
     * by getName__fpcvirtualclassmethod__ below.
     */
    protected static String getName(Class<? extends TElPublicKeyCrypto> cls) {
	
	return TElPublicKeyCrypto.getName(cls);	    	
    } 
	    
    /**
     * Forwards to the base class; this class's own rule for int identifiers is in
     * isAlgorithmSupported__fpcvirtualclassmethod__ below.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, int keyAlgorithm) {	
		
	return TElPublicKeyCrypto.isAlgorithmSupported(cls, keyAlgorithm);	    	
    } 
    
    protected static boolean isAlgorithmSupported(Class<? extends TElPublicKeyCrypto> cls, byte[] keyAlgorithm) {	
		
	return TElPublicKeyCrypto.isAlgorithmSupported(cls, keyAlgorithm);	    	
    } 
    
    protected static String getDescription(Class<? extends TElPublicKeyCrypto> cls) {
	
	return TElPublicKeyCrypto.getDescription(cls);	    	
    } 
    
    /**
     * Wrapper for a call with no arguments besides the bound class; invoke hands invokeObjectFunc
     * an empty array and casts the returned object, so a target that returns another type fails
     * with ClassCastException.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
	
	public CreateProcVar() {
	}
	
	public CreateProcVar(Object aObject, String aTypeName, Class[] aClasses) {
	    super(aObject, aTypeName, aClasses);
	}
	
	public CreateProcVar(TMethod aTMethod) {
	    super(aTMethod);
	}
	
	public final TElSRPPublicKeyCrypto invoke() {
	    Object[] objects = new Object[0];
	    return (TElSRPPublicKeyCrypto)invokeObjectFunc(objects);
	}
    }
	    
    public static TElSRPPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls) {
	
	CreateProcVar o =new CreateProcVar();				
	// The parameter-type array {Class} must match a create__fpcvirtualclassmethod__ overload
	// exactly, including the leading Class parameter that receives cls.
	CreateProcVar cloned = new CreateProcVar(cls, "create".concat( "__fpcvirtualclassmethod__"), new Class[] {Class.class});
	// fpcDeepCopy is called on the bound wrapper with the empty wrapper o before o is invoked;
	// every create overload here keeps this order.
	cloned.fpcDeepCopy(o);
	return o.invoke();    	
    } 
    
    private static final class CreateWithProviderProcVar extends FpcBaseProcVarType
    {
	
	public CreateWithProviderProcVar() {
	}
	
	public CreateWithProviderProcVar(Object aObject, String aTypeName, Class[] aClasses) {
	    super(aObject, aTypeName, aClasses);
	}
	
	public CreateWithProviderProcVar(TMethod aTMethod) {
	    super(aTMethod);
	}
	
	/**
	 * Packs provider into a one-element array in the position the type list of the create overload
	 * gives it.
	 */
	public final TElSRPPublicKeyCrypto invoke(TElCustomCryptoProvider provider) {
	    Object[] objects = new Object[]{provider};
	    return (TElSRPPublicKeyCrypto)invokeObjectFunc(objects);
	}
    }
	    
    /**
     * Same dispatch with types {Class, TElCustomCryptoProvider}; it ends in the constructor that
     * passes the provider to the superclass.
     */
    public static TElSRPPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProvider provider) {
	
	CreateWithProviderProcVar o =new CreateWithProviderProcVar();				
	CreateWithProviderProcVar cloned = new CreateWithProviderProcVar(cls, "create".concat( "__fpcvirtualclassmethod__"), new Class[] {Class.class, TElCustomCryptoProvider.class});
	cloned.fpcDeepCopy(o);
	return o.invoke(provider);    	
    } 
    
    private static final class CreateWithAlgorithmProcVar extends FpcBaseProcVarType
    {
	
	public CreateWithAlgorithmProcVar() {
	}
	
	public CreateWithAlgorithmProcVar(Object aObject, String aTypeName, Class[] aClasses) {
	    super(aObject, aTypeName, aClasses);
	}
	
	public CreateWithAlgorithmProcVar(TMethod aTMethod) {
	    super(aTMethod);
	}
	
	/**
	 * keyAlgorithm is boxed to Integer in the Object array, which is why the type list declares it
	 * as int.class rather than Integer.
	 */
	public final TElSRPPublicKeyCrypto invoke(int keyAlgorithm, TElCustomCryptoProvider provider) {
	    Object[] objects = new Object[]{keyAlgorithm, provider};
	    return (TElSRPPublicKeyCrypto)invokeObjectFunc(objects);
	}
    }
	    
    /**
     * Ends in the int-algorithm constructor, which does not read keyAlgorithm and only calls the
     * empty initialize(provider).
     */
    public static TElSRPPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int keyAlgorithm, TElCustomCryptoProvider provider) {
	
	CreateWithAlgorithmProcVar o =new CreateWithAlgorithmProcVar();				
	CreateWithAlgorithmProcVar cloned = new CreateWithAlgorithmProcVar(cls, "create".concat( "__fpcvirtualclassmethod__"), new Class[] {Class.class, int.class, TElCustomCryptoProvider.class});
	cloned.fpcDeepCopy(o);
	return o.invoke(keyAlgorithm, provider);    	
    } 
    
    private static final class CreateWithBytesProcVar extends FpcBaseProcVarType
    {
	
	public CreateWithBytesProcVar() {
	}
	
	public CreateWithBytesProcVar(Object aObject, String aTypeName, Class[] aClasses) {
	    super(aObject, aTypeName, aClasses);
	}
	
	public CreateWithBytesProcVar(TMethod aTMethod) {
	    super(aTMethod);
	}
	
	public final TElSRPPublicKeyCrypto invoke(byte[] publicKeyAlgorithm, TElCustomCryptoProvider provider) {
	    Object[] objects = new Object[]{publicKeyAlgorithm, provider};
	    return (TElSRPPublicKeyCrypto)invokeObjectFunc(objects);
	}
    }
	    
    public static TElSRPPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] publicKeyAlgorithm, TElCustomCryptoProvider provider) throws ClassNotFoundException {
	
	CreateWithBytesProcVar o =new CreateWithBytesProcVar();				
	// Class.forName("[B") yields the Java class of byte[], so the type list matches the byte[]
	// overload; this lookup is why the method declares ClassNotFoundException.
	CreateWithBytesProcVar cloned = new CreateWithBytesProcVar(cls, "create".concat( "__fpcvirtualclassmethod__"), new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProvider.class});
	cloned.fpcDeepCopy(o);
	return o.invoke(publicKeyAlgorithm, provider);    	
    } 
    
    private static final class CreateWithManagerProcVar extends FpcBaseProcVarType
    {
	
	public CreateWithManagerProcVar() {
	}
	
	public CreateWithManagerProcVar(Object aObject, String aTypeName, Class[] aClasses) {
	    super(aObject, aTypeName, aClasses);
	}
	
	public CreateWithManagerProcVar(TMethod aTMethod) {
	    super(aTMethod);
	}
	
	public final TElSRPPublicKeyCrypto invoke(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	    Object[] objects = new Object[]{providerManager, provider};
	    return (TElSRPPublicKeyCrypto)invokeObjectFunc(objects);
	}
    }
	    
    /**
     * Ends in the constructor that passes manager and provider to the superclass.
     */
    public static TElSRPPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	
	CreateWithManagerProcVar o =new CreateWithManagerProcVar();				
	CreateWithManagerProcVar cloned = new CreateWithManagerProcVar(cls, "create".concat( "__fpcvirtualclassmethod__"), new Class[] {Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
	cloned.fpcDeepCopy(o);
	return o.invoke(providerManager, provider);    	
    } 
    
    private static final class CreateWithAlgorithmManagerProcVar extends FpcBaseProcVarType
    {
	
	public CreateWithAlgorithmManagerProcVar() {
	}
	
	public CreateWithAlgorithmManagerProcVar(Object aObject, String aTypeName, Class[] aClasses) {
	    super(aObject, aTypeName, aClasses);
	}
	
	public CreateWithAlgorithmManagerProcVar(TMethod aTMethod) {
	    super(aTMethod);
	}
	
	public final TElSRPPublicKeyCrypto invoke(int keyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	    Object[] objects = new Object[]{keyAlgorithm, providerManager, provider};
	    return (TElSRPPublicKeyCrypto)invokeObjectFunc(objects);
	}
    }
	    
    /**
     * Ends in a constructor that ignores keyAlgorithm and calls the empty two-argument initialize.
     */
    public static TElSRPPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, int keyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	
	CreateWithAlgorithmManagerProcVar o =new CreateWithAlgorithmManagerProcVar();				
	CreateWithAlgorithmManagerProcVar cloned = new CreateWithAlgorithmManagerProcVar(cls, "create".concat( "__fpcvirtualclassmethod__"), new Class[] {Class.class, int.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
	cloned.fpcDeepCopy(o);
	return o.invoke(keyAlgorithm, providerManager, provider);    	
    } 
    
    private static final class CreateWithBytesManagerProcVar extends FpcBaseProcVarType
    {
	
	public CreateWithBytesManagerProcVar() {
	}
	
	public CreateWithBytesManagerProcVar(Object aObject, String aTypeName, Class[] aClasses) {
	    super(aObject, aTypeName, aClasses);
	}
	
	public CreateWithBytesManagerProcVar(TMethod aTMethod) {
	    super(aTMethod);
	}
	
	public final TElSRPPublicKeyCrypto invoke(byte[] publicKeyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	    Object[] objects = new Object[]{publicKeyAlgorithm, providerManager, provider};
	    return (TElSRPPublicKeyCrypto)invokeObjectFunc(objects);
	}
    }
	    
    /**
     * Same as the int form, with the byte[] type resolved through Class.forName, hence the checked
     * exception.
     */
    public static TElSRPPublicKeyCrypto create(Class<? extends TElPublicKeyCrypto> cls, byte[] publicKeyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
	
	CreateWithBytesManagerProcVar o =new CreateWithBytesManagerProcVar();				
	CreateWithBytesManagerProcVar cloned = new CreateWithBytesManagerProcVar(cls, "create".concat( "__fpcvirtualclassmethod__"), new Class[] {Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
	cloned.fpcDeepCopy(o);
	return o.invoke(publicKeyAlgorithm, providerManager, provider);    	
    } 
	
	protected static String getName__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
	    return "SRP";    	
    }
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int keyAlgorithm) {
	    // Only the numeric identifier 29704 counts as supported; any other int, including 0, is
	    // rejected.
	    return keyAlgorithm == 29704;    	
    }
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] keyAlgorithm) {
	    // Identifiers given as bytes are never accepted, whatever their content and even when
	    // null.
	    return false;    	
    }
	
	protected static String getDescription__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
	    return "Implements base SRP key exchange functionality";    	
    }
	
	/**
	 * Target of create(Class); cls only selects this overload and is not used to build the object.
	 */
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls) {
	    return new TElSRPPublicKeyCrypto();    	
    }
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProvider provider) {
	    return new TElSRPPublicKeyCrypto(provider);    	
    }
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int keyAlgorithm, TElCustomCryptoProvider provider) {
	    return new TElSRPPublicKeyCrypto(keyAlgorithm, provider);    	
    }
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] publicKeyAlgorithm, TElCustomCryptoProvider provider) {
	    return new TElSRPPublicKeyCrypto(publicKeyAlgorithm, provider);    	
    }
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	    return new TElSRPPublicKeyCrypto(providerManager, provider);    	
    }
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, int keyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	    return new TElSRPPublicKeyCrypto(keyAlgorithm, providerManager, provider);    	
    }
	
	public static TElSRPPublicKeyCrypto create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyCrypto> cls, byte[] publicKeyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	    return new TElSRPPublicKeyCrypto(publicKeyAlgorithm, providerManager, provider);    	
    }
    
    public TElSRPPublicKeyCrypto() {
	// The cast to TElCustomCryptoProvider picks the single-provider overload for a null argument,
	// which is the empty override here.
	initialize((TElCustomCryptoProvider) null);
    }

    
    public TElSRPPublicKeyCrypto(TElCustomCryptoProvider provider) {
	// Unlike the byte[] and int variants, this constructor hands the provider to the superclass
	// constructor.
	super(provider);
    }

    
    public TElSRPPublicKeyCrypto(byte[] publicKeyAlgorithm, TElCustomCryptoProvider provider) {
	// publicKeyAlgorithm is not read; the call dispatches to the empty override, so only the
	// implicit superclass constructor does any setup.
	initialize(provider);
    }

    
    public TElSRPPublicKeyCrypto(int keyAlgorithm, TElCustomCryptoProvider provider) {
	// keyAlgorithm is not read; as above, initialize(provider) is the empty override.
	initialize(provider);
    }

    
    public TElSRPPublicKeyCrypto(TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	// Passes both manager and provider to the superclass constructor.
	super(providerManager, provider);
    }

    
    public TElSRPPublicKeyCrypto(byte[] publicKeyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	// publicKeyAlgorithm is not read; the call goes to the empty two-argument initialize.
	initialize(providerManager, provider);
    }

    
    public TElSRPPublicKeyCrypto(int keyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	initialize(providerManager, provider);
    }

    
    protected void initialize(byte[] publicKeyAlgorithm, TElCustomCryptoProvider provider)
    {
	// Drops publicKeyAlgorithm and forwards to the one-argument initialize, which is empty in this
	// class.
	initialize(provider);
    }

    
    protected void initialize(int keyAlgorithm, TElCustomCryptoProvider provider)
    {
	// Drops keyAlgorithm and forwards the same way.
	initialize(provider);
    }

    
    protected void initialize(byte[] publicKeyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
	// Drops publicKeyAlgorithm and forwards to the empty manager-plus-provider initialize.
	initialize(providerManager, provider);
    }

    
    protected void initialize(int keyAlgorithm, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
	initialize(providerManager, provider);
    }

    
    /**
     * While FBusy is set the call returns without any change, so a replacement during an operation
     * is silently ignored; otherwise null or any non-SRP material raises EElPublicKeyCryptoError
     * before FKeyMaterial is assigned.
     */
    public void setKeyMaterial(TElPublicKeyMaterial value)
    {
	if (!FBusy)
	{
	    if (!(value instanceof TElSRPKeyMaterial))
		throw new EElPublicKeyCryptoError("Bad key material");
	    FKeyMaterial = value;
	}
    }

    
    /**
     * Client side: derives X from user name, password and the context's salt and stores X back
     * into the context. It then computes the client value A from that context and returns A's
     * bytes in key[0]. key needs at least one slot, and FKeyMaterial must be SRP material with a
     * non-null context, or the cast or field reads fail.
     */
    public final void getClientKeyParam(String userName, String userPassword, byte[][] key)
    {
	TElSRPKeyMaterial kmat = (TElSRPKeyMaterial)( FKeyMaterial );
        byte[] _state_Salt = kmat.FSRPContext.Salt;
		// X is wrapped in a one-element array so srpPrepareClientX can replace it; the new value
		// is copied back two lines later.
		TLInt[] _state_X = {kmat.FSRPContext.X};
        SBSRP.srpPrepareClientX(userName, userPassword, _state_Salt, _state_X);
		kmat.FSRPContext.X = _state_X[0];
        // Takes only the context, so the new X reaches it through kmat.FSRPContext; this is why X
        // is stored back before this call.
        SBSRP.srpPrepareClientKeyTLS(kmat.FSRPContext);
        // Only A leaves the method; X and the other intermediate values stay in the key material's
        // context.
        key[0] = SBSRP.srpLIntToBytesImplicit(kmat.FSRPContext.A);
    }

    
    /**
     * Server side: computes S in place in the context and returns its bytes in key[0]. The method
     * takes no inputs, so everything it uses must already be in the context held by the key
     * material.
     */
    public final void getServerKey(byte[][] key)
    {
        TElSRPKeyMaterial kmat = (TElSRPKeyMaterial)( FKeyMaterial );
        SBSRP.srpPrepareServerKeyTLS(kmat.FSRPContext);
        key[0] = SBSRP.srpLIntToBytesImplicit(kmat.FSRPContext.S);
    }

    
    public final void getServerKeyParam(byte[][] key)
    {
        TElSRPKeyMaterial kmat = (TElSRPKeyMaterial)( FKeyMaterial );
        // The key material prepares the server parameters first; B is read from the shared context
        // only after that call.
        kmat.prepareServerKeyParam();
        key[0] = SBSRP.srpLIntToBytesImplicit(kmat.FSRPContext.B);
    }

    
    /**
     * Accepts a prime only if its byte length equals one of the seven group sizes and its bytes
     * equal the stored prime of that size. For example, a 256-byte array is compared with
     * TSRPPrimes_2048, while a 200-byte array matches no length and returns false. A null prime
     * returns false without any comparison.
     */
    public static boolean isTrustedPrime(Class<? extends TElSRPPublicKeyCrypto> cls, byte[] prime)
    {
        // Byte lengths map to bit sizes: 128 is 1024 bits, 192 is 1536, 256 is 2048, and so on up
        // to 1024 bytes for 8192. The null and length checks short-circuit before compareMem runs.
        return ((prime!= null) && (prime.length == 128)) && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_1024, prime) || ((prime!= null) && (prime.length == 192)) && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_1536, prime) || ((prime!= null) && (prime.length == 256)) && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_2048, prime) || ((prime!= null) && (prime.length == 384)) && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_3072, prime) || ((prime!= null) && (prime.length == 512)) && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_4096, prime) || ((prime!= null) && (prime.length == 768)) && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_6144, prime) || ((prime!= null) && (prime.length == 1024)) && SBBufferUtils.compareMem(SBSRP.TSRPPrimes_8192, prime);
    }

    static {
	// Runs the typed-constant hook once at class load; in this class its body is empty.
	fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
