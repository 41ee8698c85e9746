/*
 * Holds the authenticated-data buffer, a 16-byte authentication tag and a Poly1305 mode for a
 * symmetric crypto object, and passes these to a provider context when one is attached. Each
 * getter reads from FContext when it is non-null and from the local fields otherwise. Each setter
 * writes the local field and, if FContext exists, the matching context property, so a value set
 * before a context is attached stays only in the field. Instances come from the constructors or
 * from the static create overloads, which look up create__fpcvirtualclassmethod__ on the given
 * class by name and call it through a proc-var wrapper. The static key-length and support queries
 * forward unchanged to TElSymmetricCrypto, and Destroy releases the AAD buffer before the
 * superclass teardown runs.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * The three fields below mirror context properties. They are the source of truth only while
 * FContext is null, and each setter keeps them updated even when a context exists.
 */
public class TElAEADChaCha20Poly1305SymmetricCrypto extends TElSymmetricCrypto {
	/**
	 * Holds a clone of the last AAD passed to setAAD. getAAD returns this array itself, not a
	 * copy, when there is no context. Destroy passes it to SBUtils.releaseArray.
	 */
	byte[] FAAD;
	/**
	 * Always 16 bytes. setTag overwrites exactly indices 0 to 15 and getTag_2 returns a fresh
	 * copy, so callers never receive this array.
	 */
	byte[] FTag = new byte[16];
	/**
	 * Set to pmDefault by the mode-based constructors and changed by setPoly1305Mode. It is read
	 * only when no context is attached.
	 */
	TSBPoly1305Mode FPoly1305Mode;

	/**
	 * Proc-var wrapper for the create(int, mode, provider) overload. invoke boxes its arguments
	 * into an Object[] in declaration order and casts what invokeObjectFunc returns.
	 */
	private final static class CreateProcVarIntMode extends FpcBaseProcVarType {

	    public CreateProcVarIntMode() {
	    }

	    /**
	     * This is the constructor the create methods use: it binds to the method called name with
	     * the given parameter types on _selftarget, which here is the class passed to create.
	     */
	    public CreateProcVarIntMode(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    /**
	     * Builds the wrapper from an existing TMethod instead of a name lookup. No code in this
	     * class uses this form.
	     */
	    public CreateProcVarIntMode(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(int x0, TSBSymmetricCryptoMode x1,
	            TElCustomCryptoProvider x2) {
	        // The cast throws ClassCastException if the bound method returns an object that is not
	        // this class.
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1,x2}));
	    }
	}
	/**
	 * Wrapper for the create(byte[], mode, provider) overload.
	 */
	private final static class CreateProcVarBytesMode extends FpcBaseProcVarType {

	    public CreateProcVarBytesMode() {
	    }

	    public CreateProcVarBytesMode(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    public CreateProcVarBytesMode(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(byte[] x0, TSBSymmetricCryptoMode x1,
	            TElCustomCryptoProvider x2) {
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1,x2}));
	    }
	}
	/**
	 * Wrapper for the create(mode, provider) overload, which takes neither a key nor a length.
	 */
	private final static class CreateProcVarMode extends FpcBaseProcVarType {

	    public CreateProcVarMode() {
	    }

	    public CreateProcVarMode(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    public CreateProcVarMode(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(TSBSymmetricCryptoMode x0,
	            TElCustomCryptoProvider x1) {
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1}));
	    }
	}
	/**
	 * Wrapper for create(int, mode, manager, provider). It is the same as CreateProcVarIntMode but
	 * adds a provider manager before the provider.
	 */
	private final static class CreateProcVarIntModeManager extends FpcBaseProcVarType {

	    public CreateProcVarIntModeManager() {
	    }

	    public CreateProcVarIntModeManager(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    public CreateProcVarIntModeManager(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(int x0, TSBSymmetricCryptoMode x1,
	            TElCustomCryptoProviderManager x2, TElCustomCryptoProvider x3) {
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1,x2,x3}));
	    }
	}
	/**
	 * Wrapper for create(byte[], mode, manager, provider).
	 */
	private final static class CreateProcVarBytesModeManager extends FpcBaseProcVarType {

	    public CreateProcVarBytesModeManager() {
	    }

	    public CreateProcVarBytesModeManager(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    public CreateProcVarBytesModeManager(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(byte[] x0, TSBSymmetricCryptoMode x1,
	            TElCustomCryptoProviderManager x2, TElCustomCryptoProvider x3) {
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1,x2,x3}));
	    }
	}
	/**
	 * Wrapper for create(mode, manager, provider).
	 */
	private final static class CreateProcVarModeManager extends FpcBaseProcVarType {

	    public CreateProcVarModeManager() {
	    }

	    public CreateProcVarModeManager(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    public CreateProcVarModeManager(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(TSBSymmetricCryptoMode x0,
	            TElCustomCryptoProviderManager x1, TElCustomCryptoProvider x2) {
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1,x2}));
	    }
	}
	/**
	 * Wrapper for create(keyLength, blockLength, mode, provider), the only overload that takes two
	 * ints.
	 */
	private final static class CreateProcVarIntIntMode extends FpcBaseProcVarType {

	    public CreateProcVarIntIntMode() {
	    }

	    public CreateProcVarIntIntMode(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    public CreateProcVarIntIntMode(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(int x0, int x1, TSBSymmetricCryptoMode x2,
	            TElCustomCryptoProvider x3) {
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1,x2,x3}));
	    }
	}
	/**
	 * Wrapper for the two-int overload that also takes a provider manager.
	 */
	private final static class CreateProcVarIntIntModeManager extends FpcBaseProcVarType {

	    public CreateProcVarIntIntModeManager() {
	    }

	    public CreateProcVarIntIntModeManager(Object _selftarget, String name, Class<?>[] parameters) {
	        super(_selftarget,name,parameters);
	    }

	    public CreateProcVarIntIntModeManager(TMethod owner) {
	        super(owner);
	    }

	    public final TElAEADChaCha20Poly1305SymmetricCrypto invoke(int x0, int x1, TSBSymmetricCryptoMode x2,
	            TElCustomCryptoProviderManager x3, TElCustomCryptoProvider x4) {
	        return (TElAEADChaCha20Poly1305SymmetricCrypto)(invokeObjectFunc(new Object[]{x0,x1,x2,x3,x4}));
	    }
	}
	/**
	 * Does no setup of its own, so FPoly1305Mode stays null and FAAD is whatever init leaves.
	 */
	public TElAEADChaCha20Poly1305SymmetricCrypto() {
	}
	/**
	 * Passes both lengths to the superclass unchanged. Unlike the constructors further down, it
	 * does not assign FMode or FPoly1305Mode here.
	 */
	public TElAEADChaCha20Poly1305SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		super(keyLength, blockLength, mode, provider);
	}
	public TElAEADChaCha20Poly1305SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		super(keyLength, blockLength, mode, providerManager, provider);
	}
	// Dispatches by reflection to the create__fpcvirtualclassmethod__ of the given class
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		// The parameter-type list begins with java.lang.Class.class to match the target's leading
		// _class parameter, while invoke receives only the four remaining values.
		return new CreateProcVarIntIntMode(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, int.class,int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).invoke(keyLength, blockLength, mode, provider);
	}
	/**
	 * The method the create above binds to by name. It builds an instance with the caller's key
	 * and block lengths.
	 */
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElAEADChaCha20Poly1305SymmetricCrypto(keyLength, blockLength, mode, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return new CreateProcVarIntIntModeManager(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, int.class,int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(keyLength, blockLength, mode, providerManager, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return new TElAEADChaCha20Poly1305SymmetricCrypto(keyLength, blockLength, mode, providerManager, provider);
	}
	/**
	 * Forwards to the superclass static method with the same _class. A subclass can shadow these
	 * static methods, but calls still resolve by the declared type.
	 */
	protected static void getDefaultKeyAndBlockLengths (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProvider provider) {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_class, keyLength, filler, provider);
	}
	protected static void getDefaultKeyAndBlockLengths (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_class, keyLength, filler, providerManager, provider);
	}
	/**
	 * Both __fpcvirtualclassmethod__ variants forward the filler object untouched, so whatever
	 * fills it happens in TElSymmetricCrypto.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProvider provider) {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_class, keyLength, filler, provider);
	}
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_class, keyLength, filler, providerManager, provider);
	}
	/**
	 * Returns the superclass answer for the given class and key length unchanged.
	 */
	protected static boolean isAlgorithmSupported (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported(_class,  keyLength, provider);
	}
	protected static boolean isAlgorithmSupported (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported(_class,  keyLength, providerManager, provider);
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_class, keyLength, provider);
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_class, keyLength, providerManager, provider);
	}
	public TElAEADChaCha20Poly1305SymmetricCrypto (int keyLength,TSBSymmetricCryptoMode mode,TElCustomCryptoProvider provider) {
		// The superclass receives the two fixed integer constants shown in place of a
		// caller-supplied length. The other five constructors below make the same call.
		super(28708, 29462, mode, provider);
		this.FMode = mode;
		// The explicit default here is what getPoly1305Mode returns before any setPoly1305Mode
		// call when no context exists.
		this.FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	public TElAEADChaCha20Poly1305SymmetricCrypto (byte[] key,TSBSymmetricCryptoMode mode,TElCustomCryptoProvider provider) {
		super(28708, 29462, mode, provider);
		this.FMode = mode;
		this.FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	public TElAEADChaCha20Poly1305SymmetricCrypto (TSBSymmetricCryptoMode mode,TElCustomCryptoProvider provider) {
		super(28708, 29462, mode, provider);
		this.FMode = mode;
		this.FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	public TElAEADChaCha20Poly1305SymmetricCrypto (int keyLength,TSBSymmetricCryptoMode mode,TElCustomCryptoProviderManager providerManager,TElCustomCryptoProvider provider) {
		super(28708, 29462, mode, providerManager, provider);
		this.FMode = mode;
		this.FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	public TElAEADChaCha20Poly1305SymmetricCrypto (byte[] key,TSBSymmetricCryptoMode mode,TElCustomCryptoProviderManager providerManager,TElCustomCryptoProvider provider) {
		super(28708, 29462, mode, providerManager, provider);
		this.FMode = mode;
		this.FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	public TElAEADChaCha20Poly1305SymmetricCrypto (TSBSymmetricCryptoMode mode,TElCustomCryptoProviderManager providerManager,TElCustomCryptoProvider provider) {
		super(28708, 29462, mode, providerManager, provider);
		this.FMode = mode;
		this.FPoly1305Mode = TSBPoly1305Mode.pmDefault;
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		// "[B" is the JVM name for byte[]. Class.forName declares ClassNotFoundException, which is
		// why this overload and its byte[] siblings declare the exception.
		return new CreateProcVarBytesMode(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).invoke(key, mode, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		// Target of the lookup above. It builds the instance through the byte[] constructor.
		return new TElAEADChaCha20Poly1305SymmetricCrypto(key, mode, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		// Same as the create above, with the provider manager inserted between mode and provider
		// in both the type list and the arguments.
		return new CreateProcVarBytesModeManager(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, java.lang.Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(key, mode, providerManager, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return new TElAEADChaCha20Poly1305SymmetricCrypto(key, mode, providerManager, provider);
	}
	protected static void getDefaultKeyAndBlockLengths (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProvider provider) throws ClassNotFoundException {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_class, key, filler, provider);
	}
	protected static void getDefaultKeyAndBlockLengths (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_class, key, filler, providerManager, provider);
	}
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProvider provider) {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_class, key, filler, provider);
	}
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElSymmetricKeyAndBlockLengths filler, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
	        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_class, key, filler, providerManager, provider);
	}
	/**
	 * The byte[] forms of the support query also declare ClassNotFoundException, though they only
	 * forward.
	 */
	protected static boolean isAlgorithmSupported (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(_class,  key, provider);
	}
	protected static boolean isAlgorithmSupported (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(_class,  key, providerManager, provider);
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_class, key, provider);
	}
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, byte[] key, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_class, key, providerManager, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		// The int-only overload. The type list has a single int.class, so it binds to the
		// three-argument create__fpcvirtualclassmethod__ plus _class, not the two-int one.
		return new CreateProcVarIntMode(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, int.class,TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).invoke(keyLength,mode, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElAEADChaCha20Poly1305SymmetricCrypto(keyLength, mode, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return new CreateProcVarIntModeManager(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, int.class,TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(keyLength,mode, providerManager, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return new TElAEADChaCha20Poly1305SymmetricCrypto(keyLength, mode, providerManager, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		// Binds to the overload that takes only mode and provider after _class.
		return new CreateProcVarMode(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).invoke(mode, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElAEADChaCha20Poly1305SymmetricCrypto(mode, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create (java.lang.Class<? extends TElSymmetricCrypto> _class, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		// Binds to the mode, manager and provider overload.
		return new CreateProcVarModeManager(_class, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).invoke(mode, providerManager, provider);
	}
	public static TElAEADChaCha20Poly1305SymmetricCrypto create__fpcvirtualclassmethod__ (java.lang.Class<? extends TElSymmetricCrypto> _class, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
		return new TElAEADChaCha20Poly1305SymmetricCrypto(mode, providerManager, provider);
	}
	/**
	 * Empty, and run once from the static initializer when the class loads.
	 */
	public static void fpc_init_typed_consts_helper() {
	}
	public final byte[] getAAD() {
		// With a context, the AAD comes from the context property, so a value set only in FAAD
		// before the context existed is not seen. Without one, the FAAD array is returned
		// directly.
		return (FContext == null) ? FAAD : FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), null);
	}

	public final void setAAD(byte[] value) {
	    // FAAD gets a clone, but the context receives the caller's own array, so the two may
	    // diverge if the caller later modifies value.
	    FAAD = SBBufferUtils.cloneArray(value);
	    if (FContext != null)
	        FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_AAD), value);
	}
	/**
	 * Always returns a new 16-byte array. For example, after setTag with bytes 0..15 and no
	 * context, the result holds those same 16 bytes.
	 */
	public final byte[] getTag_2() {
		byte[] result = new byte[16];
		int i;
		// Without a context, FTag is the source.
		if (FContext == null)
		{
		    {
		        //FOR
		        i = 0;
		        do
		        {
		            // Masking with 255 and casting back leaves the byte unchanged, so this is a
		            // plain element copy.
		            result[i] = (byte) (FTag[i] & 255);
		            i++;
		        }
		        while (!(i > 15));
		    }
		}
		else
		{
		    // The context property must be non-null and hold at least 16 bytes. Otherwise the copy
		    // loop below throws, and only the first 16 bytes are taken from a longer tag.
		    byte[] tmpTag = FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG), null);
		    {
		        //FOR
		        i = 0;
		        do
		        {
		            result[i] = (byte) (tmpTag[i] & 255);
		            i++;
		        }
		        while (!(i > 15));
		    }
		    // tmpTag is wrapped in a one-element array so SBUtils.releaseArray can act on the
		    // slot. The same pattern appears in setTag and Destroy.
		    byte[][] tempTag = new byte[1][];
		    system.fpc_initialize_array_dynarr(tempTag, 0);
		    tempTag[0] = tmpTag;
		    SBUtils.releaseArray(tempTag);
		}
		return result;
	}

	/**
	 * value must hold at least 16 bytes: the loop reads indices 0 to 15 without checking the
	 * length, and extra bytes are ignored.
	 */
	public final void setTag(byte[] value) {
	    byte[] tmpTag = new byte[0];
	    int i;

	    {
	        //FOR
	        i = 0;
	        do
	        {
	            FTag[i] = (byte) (value[i] & 255);
	            i++;
	        }
	        while (!(i > 15));
	    }

	    if (FContext != null)
	    {
	        // Sizes tmpTag to 16 bytes so the context gets its own array rather than the caller's.
	        tmpTag = (byte[]) system.fpc_setlength_dynarr_generic(tmpTag, new byte[16], false, true);
	        {
	            //FOR
	            i = 0;
	            do
	            {
	                tmpTag[i] = (byte) (value[i] & 255);
	                i++;
	            }
	            while (!(i > 15));
	        }

	        // The context receives the 16-byte copy. FTag has already been updated above, so both
	        // copies hold the same tag.
	        FContext.setContextProp(
	                TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_TAG),
	                tmpTag
	        );
	        // Hands the local buffer to SBUtils.releaseArray after the context call returns.
	        byte[][] tempTag = new byte[1][];
	        system.fpc_initialize_array_dynarr(tempTag, 0);
	        tempTag[0] = tmpTag;
	        SBUtils.releaseArray(tempTag);
	    }
	}
	public final TSBPoly1305Mode getPoly1305Mode() {
		TSBPoly1305Mode result = TSBPoly1305Mode.pmDefault;
		byte[] tmpBuf;
		int val;

		// Without a context, the stored field is returned, which is null if the two-length
		// constructors were used and no mode was set.
		if (this.FContext == null)
		    result = FPoly1305Mode;
		else
		{
		    tmpBuf = this.FContext.getContextProp(
		        TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE), null
		    );
		    // Reads an integer from offset 0 of the property buffer. setPoly1305Mode writes that
		    // buffer with SBCryptoProvUtils.getBufferFromInteger.
		    val = SBCryptoProvUtils.getIntegerPropFromBuffer(tmpBuf, 0);
		    tmpBuf = null;
		    // The stored integer is compared with the enum ordinals. Any value matching neither
		    // pmOpenSSH nor pmSSL leaves the pmDefault result, so unknown values fall back to
		    // pmDefault.
		    if (val == ((TSBPoly1305Mode.pmOpenSSH.fpcOrdinal()))) result = TSBPoly1305Mode.pmOpenSSH;
		    else if (val == ((TSBPoly1305Mode.pmSSL.fpcOrdinal()))) result = TSBPoly1305Mode.pmSSL;
		}
		return result;
	}

	public final void setPoly1305Mode(TSBPoly1305Mode value) {
	    int val;

	    // The field is always updated, even when a context exists, so detaching the context keeps
	    // the last mode.
	    FPoly1305Mode = value;
	    if (FContext != null)
	    {
	        // Writes 1 for pmOpenSSH, 2 for pmSSL and 0 for anything else. These numbers must stay
	        // in step with the fpcOrdinal values the getter compares against, or a round trip
	        // through the context changes the mode.
	        if (value == (TSBPoly1305Mode.pmOpenSSH)) val = 1;
	        else if (value == (TSBPoly1305Mode.pmSSL)) val = 2;
	        else val = 0;

	        FContext.setContextProp(
	            TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_AEADCHACHA20POLY1305_POLY1305MODE),
	            SBCryptoProvUtils.getBufferFromInteger(val)
	        );
	    }
	}
	protected void init() {
		// The superclass init runs first, and then FAAD is reset with SBUtils.emptyArray, so any
		// AAD held before init is dropped.
		super.init();
		FAAD = SBUtils.emptyArray();
	}
	public void Destroy() {
		// FAAD is placed in a one-element array so SBUtils.releaseArray can act on the slot
		// itself.
		byte[][] tempAAD = new byte[1][];

			{
			    system.fpc_initialize_array_dynarr(tempAAD,0);
			    tempAAD[0] = FAAD;
			    SBUtils.releaseArray(tempAAD);
			    // Whatever releaseArray leaves in the slot becomes the new FAAD.
			    FAAD = tempAAD[0];
			}

	    // Superclass teardown runs only after the AAD buffer has been released.
	    super.Destroy();
	}
	static {
		// Runs the empty helper once at class load.
		fpc_init_typed_consts_helper();
	}
}
