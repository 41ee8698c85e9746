/*
 * Specializes TElSymmetricCrypto with constructors that pass their arguments to the superclass,
 * two of which also set FAlgID to 0x7010. Each static create overload builds an FpcBaseProcVarType
 * subclass aimed at cls and the method name create__fpcvirtualclassmethod__ with a parameter type
 * list, copies it into a fresh instance with fpcDeepCopy, and calls invoke, which hands the
 * arguments to invokeObjectFunc and casts the result to this class. The
 * create__fpcvirtualclassmethod__ overloads here ignore cls and call the constructor with the same
 * remaining parameters. getDefaultKeyAndBlockLengths and isAlgorithmSupported pass everything
 * unchanged to the static methods of TElSymmetricCrypto.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Adds no fields of its own; all key, mode, provider and FAlgID state lives in TElSymmetricCrypto,
 * and every constructor here starts by delegating to a superclass constructor.
 */
public class TElBlowfishSymmetricCrypto extends TElSymmetricCrypto {
    static {
        // Runs once when the class is loaded; the helper it calls has an empty body, so loading
        // performs no extra setup beyond the superclass's own.
        fpc_init_typed_consts_helper();
    }

    /**
     * Pure pass-through, so FAlgID keeps whatever value the superclass constructor leaves; only
     * the mode-only constructors below overwrite it.
     */
    public TElBlowfishSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        super(keyLength, mode, provider);
    }

    /**
     * The key array is handed straight to the superclass, which decides what to do with its length
     * and contents, including an empty or null array.
     */
    public TElBlowfishSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        super(key, mode, provider);
    }

    /**
     * This constructor and its manager variant assign FAlgID. The other constructors leave the
     * algorithm ID to whatever the superclass constructor sets.
     */
    public TElBlowfishSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        super(mode, provider);
        // Assigned after super returns, so this value replaces anything the superclass constructor
        // stored in FAlgID.
        FAlgID = 0x7010;
    }

    /**
     * Same as the key-length constructor above but also passes a provider manager; FAlgID is left
     * to the superclass.
     */
    public TElBlowfishSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        super(keyLength, mode, manager, provider);
    }

    public TElBlowfishSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        super(key, mode, manager, provider);
    }

    /**
     * Manager-taking twin of the mode-only constructor; it is the second of the two constructors
     * that set FAlgID.
     */
    public TElBlowfishSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        super(mode, manager, provider);
        // Must stay after the super call, since Java requires super first and anything assigned
        // before would be overwritten by it anyway.
        FAlgID = 0x7010;
    }

    /**
     * Implicitly calls the superclass no-argument constructor, so no mode, provider or FAlgID is
     * set here.
     */
    public TElBlowfishSymmetricCrypto() {
    }

    /**
     * Takes an explicit block length as well as a key length, both given to the superclass
     * unchanged.
     */
    public TElBlowfishSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
        super(keyLength, blockLength, mode, provider);
    }

    public TElBlowfishSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        super(keyLength, blockLength, mode, manager, provider);
    }

    /**
     * Key-length plus block-length factory; the returned object is whatever the resolved method
     * yields, cast to this class, so a result of another type ends in a ClassCastException.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		// Left empty on purpose: fpcDeepCopy on the next statement fills it from the bound
		// instance, and only this copy is invoked.
		CreateProcVar701 procVar = new CreateProcVar701();
		((FpcBaseProcVarType) new CreateProcVar701(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        // The arguments passed here omit cls, even though the parameter type list above starts
        // with Class.class.
        return procVar.invoke(keyLength, blockLength, mode, provider);
	}

    /**
     * Same flow as the overload above, with the provider manager added both to the parameter type
     * list and to the invoke arguments.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		CreateProcVar711 procVar = new CreateProcVar711();
		((FpcBaseProcVarType) new CreateProcVar711(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        return procVar.invoke(keyLength, blockLength, mode, manager, provider);
	}

    /**
     * Key-length factory without a block length; it uses CreateProcVar625, whose invoke accepts
     * exactly keyLength, mode and provider.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		CreateProcVar625 procVar = new CreateProcVar625();
		((FpcBaseProcVarType) new CreateProcVar625(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        return procVar.invoke(keyLength, mode, provider);
	}

    /**
     * Manager variant of the key-length factory; CreateProcVar655 carries the matching
     * four-argument invoke.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		CreateProcVar655 procVar = new CreateProcVar655();
		((FpcBaseProcVarType) new CreateProcVar655(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        return procVar.invoke(keyLength, mode, manager, provider);
	}

    /**
     * Mode-only factory; the instance it reaches through the mode-only constructor gets FAlgID set
     * to 0x7010.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		CreateProcVar645 procVar = new CreateProcVar645();
		((FpcBaseProcVarType) new CreateProcVar645(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        return procVar.invoke(mode, provider);
	}

    /**
     * Mode-only factory with a manager, routed through CreateProcVar675.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		CreateProcVar675 procVar = new CreateProcVar675();
		((FpcBaseProcVarType) new CreateProcVar675(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        return procVar.invoke(mode, manager, provider);
	}

    /**
     * Declares ClassNotFoundException only because Class.forName is used to name the byte[] type
     * below.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
		// Class.forName("[B") returns the class of byte[], since "[B" is the JVM binary name for a
		// byte array; byte[].class would name the same type.
		CreateProcVar635 procVar = new CreateProcVar635();
		((FpcBaseProcVarType) new CreateProcVar635(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        return procVar.invoke(key, mode, provider);
	}

    /**
     * Manager variant of the key-array factory, with the same byte[] lookup and therefore the same
     * checked exception.
     */
    public static TElBlowfishSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)  throws ClassNotFoundException {
		CreateProcVar665 procVar = new CreateProcVar665();
		((FpcBaseProcVarType) new CreateProcVar665(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))
			.fpcDeepCopy(procVar);
        return procVar.invoke(key, mode, manager, provider);
	}

    /**
     * Target of the create overload with key and block lengths; cls is accepted so the parameter
     * list lines up with the type list used there, but the body does not read it.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		// Always builds this exact class, regardless of which subclass cls names.
		return new TElBlowfishSymmetricCrypto(keyLength, blockLength, mode, provider);
	}

    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElBlowfishSymmetricCrypto(keyLength, blockLength, mode, manager, provider);
	}

    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElBlowfishSymmetricCrypto(keyLength, mode, provider);
	}

    /**
     * Key length plus manager; like the others in this group it is a direct constructor call with
     * no extra checks.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElBlowfishSymmetricCrypto(keyLength, mode, manager, provider);
	}

    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElBlowfishSymmetricCrypto(mode, provider);
	}

    /**
     * Reaches the mode-and-manager constructor, so the result has FAlgID set to 0x7010.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElBlowfishSymmetricCrypto(mode, manager, provider);
	}

    /**
     * Takes byte[] directly, so unlike the public create with a key it needs no Class.forName and
     * throws no checked exception.
     */
    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		return new TElBlowfishSymmetricCrypto(key, mode, provider);
	}

    public static TElBlowfishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		return new TElBlowfishSymmetricCrypto(key, mode, manager, provider);
	}

    /**
     * Called from the static initializer; with an empty body it has no effect, and callers may
     * also invoke it directly since it is public.
     */
    public static void fpc_init_typed_consts_helper() {
    }

	/**
	 * Forwards to the superclass static method with the same cls, so any per-class choice of
	 * defaults is made there, not here.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, keyLength, lengths, provider);
    }

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, keyLength, lengths, manager, provider);
    }

	/**
	 * Throws ClassNotFoundException only because the superclass method it forwards to declares it.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, lengths, provider);
    }

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, lengths, manager, provider);
    }

	/**
	 * Suffixed counterpart of the forwarding methods above, calling the matching suffixed
	 * superclass method with arguments unchanged.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, keyLength, lengths, provider);
    }

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, keyLength, lengths, manager, provider);
    }

	/**
	 * Unlike the plain key-array version, this one and its superclass target declare no checked
	 * exception.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, lengths, provider);
    }

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, lengths, manager, provider);
    }

	/**
	 * Returns the superclass answer as is; this class applies no key-length limits of its own.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, keyLength, provider);
    }

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, keyLength, manager, provider);
    }

	/**
	 * Key-array check, again a direct pass-through whose checked exception comes from the
	 * superclass signature.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, key, provider);
    }

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, key, manager, provider);
    }

	/**
	 * Suffixed form of isAlgorithmSupported; the result comes entirely from TElSymmetricCrypto.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyLength, provider);
    }

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyLength, manager, provider);
    }

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, provider);
    }

	/**
	 * Last of the forwarding overloads; every getDefaultKeyAndBlockLengths and
	 * isAlgorithmSupported variant in this class delegates in the same way.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, manager, provider);
    }

	/**
	 * One of eight private FpcBaseProcVarType subclasses here; they share the same three
	 * constructors and differ only in the parameters of invoke and the array it builds.
	 */
	private static final class CreateProcVar625 extends FpcBaseProcVarType {
		/**
		 * Builds an unbound instance that the create methods use as the destination of
		 * fpcDeepCopy.
		 */
		public CreateProcVar625()
		{
		}

		/**
		 * Gives the owner, method name and parameter types to FpcBaseProcVarType; the create
		 * methods pass cls and create__fpcvirtualclassmethod__ here.
		 */
		public CreateProcVar625(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		/**
		 * Builds the instance from an existing TMethod; the create methods in this class do not
		 * use this constructor.
		 */
		public CreateProcVar625(TMethod address)
		{
			super(address);
		}

		/**
		 * Typed entry point that lets callers pass keyLength, mode and provider without building
		 * an Object array themselves.
		 */
		public final TElBlowfishSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// keyLength is autoboxed to Integer in the array; the cast assumes the invoked method
			// returns an instance of this class.
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, mode, provider});
		}
	}

	private static final class CreateProcVar635 extends FpcBaseProcVarType {
		public CreateProcVar635()
		{
		}

		public CreateProcVar635(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		public CreateProcVar635(TMethod address)
		{
			super(address);
		}

		/**
		 * The key array goes into the Object array as one element, not copied or split.
		 */
		public final TElBlowfishSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, provider});
		}
	}

	private static final class CreateProcVar645 extends FpcBaseProcVarType {
		public CreateProcVar645()
		{
		}

		public CreateProcVar645(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		public CreateProcVar645(TMethod address)
		{
			super(address);
		}

		public final TElBlowfishSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{mode, provider});
		}
	}

	private static final class CreateProcVar655 extends FpcBaseProcVarType {
		public CreateProcVar655()
		{
		}

		public CreateProcVar655(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		public CreateProcVar655(TMethod address)
		{
			super(address);
		}

		public final TElBlowfishSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, mode, manager, provider});
		}
	}

	private static final class CreateProcVar665 extends FpcBaseProcVarType {
		public CreateProcVar665()
		{
		}

		public CreateProcVar665(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		public CreateProcVar665(TMethod address)
		{
			super(address);
		}

		public final TElBlowfishSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, manager, provider});
		}
	}

	private static final class CreateProcVar675 extends FpcBaseProcVarType {
		public CreateProcVar675()
		{
		}

		public CreateProcVar675(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		public CreateProcVar675(TMethod address)
		{
			super(address);
		}

		public final TElBlowfishSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{mode, manager, provider});
		}
	}

	/**
	 * Used by the create overload that takes key length, block length and provider.
	 */
	private static final class CreateProcVar701 extends FpcBaseProcVarType {
		public CreateProcVar701()
		{
		}

		public CreateProcVar701(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		public CreateProcVar701(TMethod address)
		{
			super(address);
		}

		/**
		 * Two ints are boxed here, in the order keyLength then blockLength, the same order the
		 * create method passes them.
		 */
		public final TElBlowfishSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, blockLength, mode, provider});
		}
	}

	/**
	 * Used by the create overload that adds a provider manager to key length and block length.
	 */
	private static final class CreateProcVar711 extends FpcBaseProcVarType {
		public CreateProcVar711()
		{
		}

		public CreateProcVar711(Object aowner, String methodName, Class<?>[] parametype)
		{
			super(aowner, methodName, parametype);
		}

		public CreateProcVar711(TMethod address)
		{
			super(address);
		}

		/**
		 * Widest invoke in this class, forwarding all five arguments in declared order to
		 * invokeObjectFunc.
		 */
		public final TElBlowfishSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElBlowfishSymmetricCrypto) invokeObjectFunc(new Object[]{keyLength, blockLength, mode, manager, provider});
		}
	}
}
