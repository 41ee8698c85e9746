/*
 * Builds symmetric-cipher objects of this class on top of TElSymmetricCrypto, configured by a key
 * or key size, an optional block size, a TSBSymmetricCryptoMode and a provider with or without a
 * provider manager. The public create overloads do not call a constructor directly. Each one binds
 * a procedure-variable wrapper to the method named create__fpcvirtualclassmethod__ on a
 * caller-supplied class and invokes it through that wrapper, and the matching static
 * create__fpcvirtualclassmethod__ overloads here run the constructor. The
 * getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads forward every argument unchanged
 * to the TElSymmetricCrypto statics of the same name.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Adds no fields of its own; the only state it writes is the inherited FAlgID, and only in the two
 * Mode-only constructors.
 */
public class TElCamelliaSymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Passes the key size through to the superclass and does not assign FAlgID itself, unlike the
	 * Mode-only overloads.
	 */
	public TElCamelliaSymmetricCrypto(int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		super(KeySize, Mode, Provider);
	}
	
	/**
	 * Hands the key array to the superclass as given; this constructor neither checks its length
	 * nor assigns FAlgID.
	 */
	public TElCamelliaSymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		super(Key, Mode, Provider);
	}
	
	public TElCamelliaSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		// The super call must come first in Java, so the superclass constructor runs before FAlgID
		// is set to 0x7012 on the next lines.
		super(Mode, Provider);
		// This overload and its manager variant assign FAlgID here.
		FAlgID = 0x7012;
	}
	
	/**
	 * Manager-aware form of the key-size constructor; the manager and provider are both passed
	 * through unchanged.
	 */
	public TElCamelliaSymmetricCrypto(int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(KeySize, Mode, Manager, Provider);
	}
	
	/**
	 * Manager-aware form of the key-array constructor; FAlgID is not assigned here either.
	 */
	public TElCamelliaSymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(Key, Mode, Manager, Provider);
	}
	
	public TElCamelliaSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(Mode, Manager, Provider);
		// Written after super returns, so it replaces any FAlgID value the superclass constructor
		// set.
		FAlgID = 0x7012;
	}
	
	/**
	 * Runs only the implicit no-argument superclass constructor, so key size, mode, provider and
	 * FAlgID are all left at whatever that constructor sets.
	 */
	public TElCamelliaSymmetricCrypto()
	{
	}
	
	/**
	 * Only the two constructors that take an explicit BlockSize pass it to the superclass; the
	 * other overloads leave block size to the superclass.
	 */
	public TElCamelliaSymmetricCrypto(int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		super(KeySize, BlockSize, Mode, Provider);
	}
	
	/**
	 * Same as the previous constructor, with a provider manager passed through to the superclass.
	 */
	public TElCamelliaSymmetricCrypto(int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		super(KeySize, BlockSize, Mode, Manager, Provider);
	}
	
	// The create overloads resolve create__fpcvirtualclassmethod__ on the given class and call it
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		// Starts as an unbound wrapper and only becomes callable once fpcDeepCopy fills it from
		// the resolved wrapper below.
		__fpc_virtualclassmethod_pv_t1700 method = new __fpc_virtualclassmethod_pv_t1700();
		// Looks up the method by its name and this exact parameter-type list on cryptoClass, so
		// only an overload with a matching signature there can be selected.
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1700(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		// Copies the resolved binding into method, so the call below goes through the typed invoke
		// of the same wrapper class.
		resolved.fpcDeepCopy(method);
		// The typed invoke boxes the int arguments and casts the result, so a class whose resolved
		// method returns something other than TElCamelliaSymmetricCrypto fails here with
		// ClassCastException.
		return method.invoke(KeySize, BlockSize, Mode, Provider);
	}
	
	/**
	 * Same flow as the overload above, with the manager added to both the lookup signature and the
	 * argument list.
	 */
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		__fpc_virtualclassmethod_pv_t1710 method = new __fpc_virtualclassmethod_pv_t1710();
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1710(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		resolved.fpcDeepCopy(method);
		return method.invoke(KeySize, BlockSize, Mode, Manager, Provider);
	}
	
	/**
	 * For example, create(cls, 256, mode, provider) looks up the method with parameter types
	 * Class, int, TSBSymmetricCryptoMode and TElCustomCryptoProvider, then invoke passes 256 boxed
	 * as an Integer together with mode and provider.
	 */
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		__fpc_virtualclassmethod_pv_t1624 method = new __fpc_virtualclassmethod_pv_t1624();
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1624(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		resolved.fpcDeepCopy(method);
		return method.invoke(KeySize, Mode, Provider);
	}
	
	/**
	 * Key-size lookup as above, with TElCustomCryptoProviderManager in the signature before the
	 * provider.
	 */
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		__fpc_virtualclassmethod_pv_t1654 method = new __fpc_virtualclassmethod_pv_t1654();
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1654(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		resolved.fpcDeepCopy(method);
		return method.invoke(KeySize, Mode, Manager, Provider);
	}
	
	/**
	 * Mode-only lookup; when the call reaches this class's own create__fpcvirtualclassmethod__,
	 * the result is an instance whose FAlgID is set to 0x7012.
	 */
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		__fpc_virtualclassmethod_pv_t1644 method = new __fpc_virtualclassmethod_pv_t1644();
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1644(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		resolved.fpcDeepCopy(method);
		return method.invoke(Mode, Provider);
	}
	
	/**
	 * Manager variant of the Mode-only lookup, using wrapper class
	 * __fpc_virtualclassmethod_pv_t1674.
	 */
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		__fpc_virtualclassmethod_pv_t1674 method = new __fpc_virtualclassmethod_pv_t1674();
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1674(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		resolved.fpcDeepCopy(method);
		return method.invoke(Mode, Manager, Provider);
	}
	
	/**
	 * Declares ClassNotFoundException because the byte-array parameter type is obtained by name at
	 * runtime rather than as a class literal.
	 */
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, byte Key[], TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
		__fpc_virtualclassmethod_pv_t1634 method = new __fpc_virtualclassmethod_pv_t1634();
		// "[B" is the JVM binary name for byte[], so Class.forName returns the same Class object
		// as byte[].class.
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1634(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		resolved.fpcDeepCopy(method);
		return method.invoke(Key, Mode, Provider);
	}
	
	/**
	 * Key-array lookup with a manager; it throws ClassNotFoundException for the same reason as the
	 * overload above.
	 */
	public static TElCamelliaSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cryptoClass, byte Key[], TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
	{
		__fpc_virtualclassmethod_pv_t1664 method = new __fpc_virtualclassmethod_pv_t1664();
		FpcBaseProcVarType resolved = new __fpc_virtualclassmethod_pv_t1664(cryptoClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		resolved.fpcDeepCopy(method);
		return method.invoke(Key, Mode, Manager, Provider);
	}
	
	/**
	 * Ignores cryptoClass and always constructs TElCamelliaSymmetricCrypto, so the class argument
	 * affects only which method create resolves, not the type built here.
	 */
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(KeySize, BlockSize, Mode, Provider);
	}
	
	/**
	 * Same as above with the manager; every create__fpcvirtualclassmethod__ overload is a single
	 * constructor call.
	 */
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(KeySize, BlockSize, Mode, Manager, Provider);
	}
	
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(KeySize, Mode, Provider);
	}
	
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(KeySize, Mode, Manager, Provider);
	}
	
	/**
	 * Goes through the Mode-only constructor, so this is one of the two create paths that set
	 * FAlgID to 0x7012.
	 */
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(Mode, Provider);
	}
	
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(Mode, Manager, Provider);
	}
	
	/**
	 * The key array is handed to the constructor as received; this method does no length check or
	 * copy of its own.
	 */
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, byte Key[], TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(Key, Mode, Provider);
	}
	
	public static TElCamelliaSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, byte Key[], TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
	{
		return new TElCamelliaSymmetricCrypto(Key, Mode, Manager, Provider);
	}
	
	/**
	 * Adds no Camellia-specific logic; any defaults written into lengths come from the
	 * TElSymmetricCrypto implementation called with the same cryptoClass.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cryptoClass, AlgID, lengths, provider);
	}
	
	/**
	 * Manager variant; manager and provider are forwarded in the same order the base method takes
	 * them.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cryptoClass, AlgID, lengths, manager, provider);
	}
	
	/**
	 * OID-keyed form of the forwarder; the AlgOID array is passed as received, and final only
	 * stops this method from reassigning the parameter.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cryptoClass, AlgOID, lengths, provider);
	}
	
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cryptoClass, AlgOID, lengths, manager, provider);
	}
	
	/**
	 * The __fpcvirtualclassmethod__ forms forward to the base forms of the same name, never to the
	 * plain getDefaultKeyAndBlockLengths overloads above.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cryptoClass, AlgID, lengths, provider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cryptoClass, AlgID, lengths, manager, provider);
	}
	
	/**
	 * Unlike the plain OID forwarder, this form declares no checked exception.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cryptoClass, AlgOID, lengths, provider);
	}
	
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cryptoClass, AlgOID, lengths, manager, provider);
	}
	
	/**
	 * Returns exactly the base result for the given numeric ID, so support for an ID is decided
	 * entirely in TElSymmetricCrypto and the provider.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cryptoClass, AlgID, provider);
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cryptoClass, AlgID, manager, provider);
	}
	
	/**
	 * OID form; declares ClassNotFoundException in the same way as the plain OID forwarder of
	 * getDefaultKeyAndBlockLengths.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cryptoClass, AlgOID, provider);
	}
	
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(cryptoClass, AlgOID, manager, provider);
	}
	
	/**
	 * Forwards to the base __fpcvirtualclassmethod__ form with all arguments unchanged.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cryptoClass, AlgID, provider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, int AlgID, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cryptoClass, AlgID, manager, provider);
	}
	
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cryptoClass, AlgOID, provider);
	}
	
	/**
	 * Final forwarder: OID plus manager, returning the base result directly.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cryptoClass, final byte AlgOID[], TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cryptoClass, AlgOID, manager, provider);
	}
	

	/**
	 * Runs once, when the JVM first initializes this class, before any static method here is used.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The body is empty, so the call from the static initializer performs no setup in this class.
	 */
	public static void fpc_init_typed_consts_helper() {}
	
	/**
	 * Typed wrapper for the key-size, mode and provider call shape; each nested wrapper class here
	 * differs only in its invoke signature.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1624 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1624()
		{
		}
		
		/**
		 * Used by create to bind the wrapper to a method found on target by name and parameter
		 * types; the lookup itself happens in FpcBaseProcVarType.
		 */
		public __fpc_virtualclassmethod_pv_t1624(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		/**
		 * Builds the wrapper from an existing TMethod; create does not use this constructor.
		 */
		public __fpc_virtualclassmethod_pv_t1624(TMethod method)
		{
			super(method);
		}
		
		/**
		 * Packs the arguments into an Object array in declaration order, KeySize autoboxed to
		 * Integer, and casts whatever invokeObjectFunc returns.
		 */
		public final TElCamelliaSymmetricCrypto invoke(int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {KeySize, Mode, Provider});
		}
	}
	
	private static final class __fpc_virtualclassmethod_pv_t1634 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1634()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1634(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1634(TMethod method)
		{
			super(method);
		}
		
		/**
		 * The key array goes into the Object array as a single element and is not spread into
		 * separate arguments.
		 */
		public final TElCamelliaSymmetricCrypto invoke(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {Key, Mode, Provider});
		}
	}
	
	private static final class __fpc_virtualclassmethod_pv_t1644 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1644()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1644(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1644(TMethod method)
		{
			super(method);
		}
		
		/**
		 * The shortest argument list: mode and provider only, with no key material.
		 */
		public final TElCamelliaSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {Mode, Provider});
		}
	}
	
	private static final class __fpc_virtualclassmethod_pv_t1654 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1654()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1654(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1654(TMethod method)
		{
			super(method);
		}
		
		/**
		 * Keeps the same position order as the create overload that uses it: key size, mode,
		 * manager, provider.
		 */
		public final TElCamelliaSymmetricCrypto invoke(int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {KeySize, Mode, Manager, Provider});
		}
	}
	
	private static final class __fpc_virtualclassmethod_pv_t1664 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1664()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1664(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1664(TMethod method)
		{
			super(method);
		}
		
		/**
		 * Key array, mode, manager and provider, in the order create passes them.
		 */
		public final TElCamelliaSymmetricCrypto invoke(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {Key, Mode, Manager, Provider});
		}
	}
	
	private static final class __fpc_virtualclassmethod_pv_t1674 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1674()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1674(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1674(TMethod method)
		{
			super(method);
		}
		
		/**
		 * Mode, manager and provider, with no key or size argument.
		 */
		public final TElCamelliaSymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {Mode, Manager, Provider});
		}
	}
	
	private static final class __fpc_virtualclassmethod_pv_t1700 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1700()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1700(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1700(TMethod method)
		{
			super(method);
		}
		
		/**
		 * Both ints are boxed separately, KeySize first and then BlockSize, matching the order in
		 * the lookup signature.
		 */
		public final TElCamelliaSymmetricCrypto invoke(int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {KeySize, BlockSize, Mode, Provider});
		}
	}
	
	private static final class __fpc_virtualclassmethod_pv_t1710 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t1710()
		{
		}
		
		public __fpc_virtualclassmethod_pv_t1710(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t1710(TMethod method)
		{
			super(method);
		}
		
		/**
		 * The widest call shape: both sizes, the mode, the manager and the provider, cast back to
		 * TElCamelliaSymmetricCrypto.
		 */
		public final TElCamelliaSymmetricCrypto invoke(int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
		{
			return (TElCamelliaSymmetricCrypto) invokeObjectFunc(new Object[] {KeySize, BlockSize, Mode, Manager, Provider});
		}
	}
}
