/*
 * Defines a TElSymmetricCrypto subclass whose shown code covers only construction and class-level
 * queries. Most constructors pass their arguments straight to the superclass. The first three
 * instead pass a fixed value 28682, the mode and a null provider. Each static create builds an
 * FpcBaseProcVarType wrapper from toCls, the name create__fpcvirtualclassmethod__ and a parameter
 * type list, copies that binding into an empty wrapper, then invokes it and casts the result. The
 * getDefaultKeyAndBlockLengths and isAlgorithmSupported statics forward their arguments unchanged
 * to TElSymmetricCrypto.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Pass-through encryption class.
 */

public class TElIdentitySymmetricCrypto extends TElSymmetricCrypto 
{

	/**
	 * Runs once, when the JVM first initializes this class, before any constructor or static
	 * method of it can run.
	 */
	static
	{
		// fpc_init_typed_consts_helper has an empty body, so this call sets nothing up. Code added
		// to that helper would run here at class initialization.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Constructs the object.
	 */
	public TElIdentitySymmetricCrypto(int keySizeInBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		// Only mode reaches the superclass, together with the fixed value 28682 and a null
		// provider. keySizeInBits and provider are not read in this body.
		super(28682, mode, null);
	} /*constructor*/

	/**
	 * Constructs the object.
	 */
	public TElIdentitySymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		// As with the key-size form, neither the key bytes nor the provider are passed on. The
		// superclass receives 28682, the mode and null.
		super(28682, mode, null);
	} /*constructor*/

	/**
	 * Constructs the object.
	 */
	public TElIdentitySymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		// Makes the same superclass call as the two constructors above, so all three build the
		// object from the same fixed value and the given mode.
		super(28682, mode, null);
	} /*constructor*/

	public TElIdentitySymmetricCrypto(int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		// Forwards all four arguments in order. Which of the manager or the provider ends up used
		// is decided by the superclass.
		super(KeySize, Mode, CryptoProviderManager, CryptoProvider);
	}
	
	public TElIdentitySymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		// Forwards the key bytes, mode, manager and provider unchanged to the superclass
		// constructor with the matching parameter list.
		super(Key, Mode, CryptoProviderManager, CryptoProvider);
	}
	
	public TElIdentitySymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		// Passes the mode with both the manager and the provider. There is no key or key size, so
		// any default is the superclass's choice.
		super(Mode, CryptoProviderManager, CryptoProvider);
	}

	public TElIdentitySymmetricCrypto()
	{
		// No-argument form. All setup is left to the superclass's default constructor.
		super();
	}

	public TElIdentitySymmetricCrypto(int KeySize, int UnusedBytes, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// KeySize and UnusedBytes are both int, so their order matters. Swapping them, for example
		// passing 0 then 128, compiles but hands the superclass a key size of 0.
		super(KeySize, UnusedBytes, Mode, CryptoProvider);
	}

	public TElIdentitySymmetricCrypto(int KeySize, int UnusedBytes, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		// Same as the four-argument form, plus the provider manager placed between the mode and
		// the provider.
		super(KeySize, UnusedBytes, Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Creates an instance through a call resolved at run time rather than a direct constructor
	 * call. toCls is the wrapper's target, and the type list names the key-size, unused-bytes,
	 * mode and provider overload.
	 */
	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, int KeySize, int UnusedBytes, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		// Starts unbound. It only receives the binding copied in from assigned, and it is the
		// wrapper that is actually invoked.
		CreateKeyBlockModeProvider provider = new CreateKeyBlockModeProvider();		
		// The Class[] selects which create__fpcvirtualclassmethod__ overload is meant, so its
		// entries must match one of the declarations below, in order, starting with Class.class
		// for the class parameter.
		FpcBaseProcVarType assigned = new CreateKeyBlockModeProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		// Copies the binding held by assigned into provider. This is why provider could be created
		// empty above.
		assigned.fpcDeepCopy(provider);
			
		// The two int arguments are autoboxed into the Object[] built by invoke. For example,
		// KeySize 128 and UnusedBytes 0 become Integer values in positions zero and one.
		return provider.invoke(KeySize, UnusedBytes, Mode, CryptoProvider);
	}

	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, int KeySize, int UnusedBytes, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		// Empty target for the binding copied below, as in the overload without a manager.
		CreateKeyBlockModeManagerProvider provider = new CreateKeyBlockModeManagerProvider();		
		// The type list adds TElCustomCryptoProviderManager.class before the provider, to match
		// the six-parameter overload.
		FpcBaseProcVarType assigned = new CreateKeyBlockModeManagerProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		assigned.fpcDeepCopy(provider);
			
		// The arguments must follow the same order as the type list, or invoke passes the manager
		// where the provider is expected.
		return provider.invoke(KeySize, UnusedBytes, Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Same dispatch pattern for the key-size, mode and provider form, with no unused-byte count.
	 */
	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		CreateKeyModeProvider provider = new CreateKeyModeProvider();		
		// The list has four types: the class, int, the mode and the provider.
		FpcBaseProcVarType assigned = new CreateKeyModeProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		assigned.fpcDeepCopy(provider);
			
		return provider.invoke(KeySize, Mode, CryptoProvider);
	}

	/**
	 * Key-size form with both a manager and a provider, dispatched the same way.
	 */
	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		CreateKeyModeManagerProvider provider = new CreateKeyModeManagerProvider();		
		FpcBaseProcVarType assigned = new CreateKeyModeManagerProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		assigned.fpcDeepCopy(provider);
			
		return provider.invoke(KeySize, Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Form with no key and no key size. Only the mode and the provider reach the bound method.
	 */
	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		CreateModeProvider provider = new CreateModeProvider();		
		FpcBaseProcVarType assigned = new CreateModeProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		assigned.fpcDeepCopy(provider);
			
		return provider.invoke(Mode, CryptoProvider);
	}

	/**
	 * Mode, manager and provider form, dispatched through CreateModeManagerProvider.
	 */
	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		CreateModeManagerProvider provider = new CreateModeManagerProvider();		
		FpcBaseProcVarType assigned = new CreateModeManagerProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		assigned.fpcDeepCopy(provider);
			
		return provider.invoke(Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Raw-key form. Class.forName("[B") yields byte[].class, and that lookup is why this method
	 * declares ClassNotFoundException.
	 */
	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException 
	{
		CreateKeyBytesModeProvider provider = new CreateKeyBytesModeProvider();		
		// "[B" is the JVM's name for byte[]. It sits in the same position as the Key parameter of
		// the matching overload.
		FpcBaseProcVarType assigned = new CreateKeyBytesModeProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		assigned.fpcDeepCopy(provider);
			
		return provider.invoke(Key, Mode, CryptoProvider);
	}

	/**
	 * Raw-key form with a manager, using the same byte[] lookup and throws clause as above.
	 */
	public static TElIdentitySymmetricCrypto create(Class<? extends TElSymmetricCrypto> toCls, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException 
	{
		CreateKeyBytesModeManagerProvider provider = new CreateKeyBytesModeManagerProvider();		
		// The five types here match the five-parameter key-bytes overload below.
		FpcBaseProcVarType assigned = new CreateKeyBytesModeManagerProvider(toCls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		assigned.fpcDeepCopy(provider);
			
		return provider.invoke(Key, Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Target of the create dispatch above. The class argument is not read, so the result is always
	 * a new TElIdentitySymmetricCrypto.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int KeySize, int UnusedBytes, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(KeySize, UnusedBytes, Mode, CryptoProvider);
	}

	/**
	 * Builds the object with the manager overload of the constructor. The class argument is not
	 * read.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int KeySize, int UnusedBytes, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(KeySize, UnusedBytes, Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Passes KeySize, Mode and CryptoProvider to the constructor that sends 28682, the mode and
	 * null to the superclass.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(KeySize, Mode, CryptoProvider);
	}

	/**
	 * Uses the four-argument constructor, which forwards the key size, manager and provider to the
	 * superclass.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(KeySize, Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Uses the mode-and-provider constructor, which also forwards only 28682, the mode and null.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(Mode, CryptoProvider);
	}

	/**
	 * Uses the constructor that forwards the mode, manager and provider unchanged.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Uses the key-bytes constructor. That constructor does not pass Key to the superclass.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(Key, Mode, CryptoProvider);
	}

	/**
	 * Uses the key-bytes constructor that forwards all four arguments to the superclass.
	 */
	public static TElIdentitySymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		return new TElIdentitySymmetricCrypto(Key, Mode, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Body is empty and the method is public, so calling it again after class initialization has
	 * no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Static methods are hidden, not overridden. This version is picked only when the call is
	 * written against TElIdentitySymmetricCrypto, and it passes everything unchanged to the
	 * TElSymmetricCrypto version.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> toCls, int KeySizeInBits, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(toCls, KeySizeInBits, KeyAndBlockSize, CryptoProvider);
	}

	/**
	 * Same forwarding, with the provider manager passed along. No lengths are decided in this
	 * class.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> toCls, int KeySizeInBits, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(toCls, KeySizeInBits, KeyAndBlockSize, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Key-bytes form. The base-class method receives KeyBytes unchanged, so any length derived
	 * from the key is computed there.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> toCls, byte[] KeyBytes, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException 
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(toCls, KeyBytes, KeyAndBlockSize, CryptoProvider);
	}

	/**
	 * Key-bytes form with a manager, forwarded unchanged, like the other overloads.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> toCls, byte[] KeyBytes, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException 
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(toCls, KeyBytes, KeyAndBlockSize, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Passes the class argument through untouched, so the base implementation sees the class the
	 * caller gave rather than TElIdentitySymmetricCrypto.class.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int KeySizeInBits, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, KeySizeInBits, KeyAndBlockSize, CryptoProvider);
	}

	/**
	 * Same pass-through, with the manager added before the provider.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int KeySizeInBits, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, KeySizeInBits, KeyAndBlockSize, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Key-bytes variant. Unlike the key-bytes getDefaultKeyAndBlockLengths overloads, it declares
	 * no ClassNotFoundException.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, byte[] KeyBytes, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, KeyBytes, KeyAndBlockSize, CryptoProvider);
	}

	/**
	 * Key-bytes variant with a manager, delegated unchanged.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, byte[] KeyBytes, TElSymmetricKeyAndBlockLengths KeyAndBlockSize, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, KeyBytes, KeyAndBlockSize, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Returns whatever the base class answers. No size check is made here, so a value such as 0
	 * bits is judged by the base class alone.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> toCls, int aKeySizeInBits, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(toCls, aKeySizeInBits, CryptoProvider);
	}

	/**
	 * Manager form of the same query. The result comes entirely from TElSymmetricCrypto.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> toCls, int aKeySizeInBits, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(toCls, aKeySizeInBits, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Key-bytes query. Any check of the key's length is made by the base class, not here.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> toCls, byte[] aKey, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException 
	{
		return TElSymmetricCrypto.isAlgorithmSupported(toCls, aKey, CryptoProvider);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> toCls, byte[] aKey, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
		throws ClassNotFoundException 
	{
		return TElSymmetricCrypto.isAlgorithmSupported(toCls, aKey, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Passes the caller's class through to the base-class check, so the answer may depend on that
	 * class rather than on this one.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int aKeySizeInBits, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, aKeySizeInBits, CryptoProvider);
	}

	/**
	 * Manager form, delegated with the class argument unchanged.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, int aKeySizeInBits, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, aKeySizeInBits, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Key-bytes form, delegated unchanged.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, byte[] aKey, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, aKey, CryptoProvider);
	}

	/**
	 * Key-bytes form with a manager, delegated unchanged.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> fpcvirtualclassmethodcls, byte[] aKey, TElCustomCryptoProviderManager CryptoProviderManager, TElCustomCryptoProvider CryptoProvider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(fpcvirtualclassmethodcls, aKey, CryptoProviderManager, CryptoProvider);
	}

	/**
	 * Typed wrapper for the create overload that takes a key size, an unused-byte count, a mode
	 * and a provider. invoke packs these in that order and casts the result.
	 */
	private static final class CreateKeyBlockModeProvider extends FpcBaseProcVarType 
	{
		/**
		 * Empty form, used by create as the target of fpcDeepCopy.
		 */
		public CreateKeyBlockModeProvider(){}

		/**
		 * Binding form. create passes toCls, the method name and the parameter type list here.
		 */
		public CreateKeyBlockModeProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		/**
		 * Builds the wrapper from an existing TMethod instead of a name lookup.
		 */
		public CreateKeyBlockModeProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(int keySize, int unusedBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// The cast throws ClassCastException if the bound method returns any other type.
			// keySize is boxed, so 256 is stored as an Integer.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{keySize, unusedBytes, mode, provider});
		}

	}

	/**
	 * Wrapper for the five-argument create, which adds the provider manager.
	 */
	private static final class CreateKeyBlockModeManagerProvider extends FpcBaseProcVarType 
	{
		public CreateKeyBlockModeManagerProvider(){}

		public CreateKeyBlockModeManagerProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateKeyBlockModeManagerProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(int keySize, int unusedBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			// The array order must match the type list given in create: key size, unused bytes,
			// mode, manager, provider.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{keySize, unusedBytes, mode, manager, provider});
		}

	}

	/**
	 * Wrapper for the key-size, mode and provider create.
	 */
	private static final class CreateKeyModeProvider extends FpcBaseProcVarType 
	{
		public CreateKeyModeProvider(){}

		public CreateKeyModeProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateKeyModeProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// The single int is boxed into position zero, ahead of the mode and the provider.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{keySize, mode, provider});
		}

	}

	/**
	 * Wrapper for the key-size create that also takes a manager.
	 */
	private static final class CreateKeyModeManagerProvider extends FpcBaseProcVarType 
	{
		public CreateKeyModeManagerProvider(){}

		public CreateKeyModeManagerProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateKeyModeManagerProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(int keySize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			// Packs four values, with the manager before the provider, matching the type list
			// built in create.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{keySize, mode, manager, provider});
		}

	}

	/**
	 * Wrapper for the mode-and-provider create, which has no key input.
	 */
	private static final class CreateModeProvider extends FpcBaseProcVarType 
	{
		public CreateModeProvider(){}

		public CreateModeProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateModeProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// Only two values are packed, because this overload takes no key or key size.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{mode, provider});
		}

	}

	/**
	 * Wrapper for the create taking a mode, a manager and a provider.
	 */
	private static final class CreateModeManagerProvider extends FpcBaseProcVarType 
	{
		public CreateModeManagerProvider(){}

		public CreateModeManagerProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateModeManagerProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			// Packs the mode, manager and provider in the order of the matching type list.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{mode, manager, provider});
		}

	}

	/**
	 * Wrapper for the raw-key create.
	 */
	private static final class CreateKeyBytesModeProvider extends FpcBaseProcVarType 
	{
		public CreateKeyBytesModeProvider(){}

		public CreateKeyBytesModeProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateKeyBytesModeProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// The byte[] is placed in the Object[] as one element, not spread out, so the bound
			// method receives the whole key array.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, provider});
		}

	}

	/**
	 * Wrapper for the raw-key create that also takes a manager.
	 */
	private static final class CreateKeyBytesModeManagerProvider extends FpcBaseProcVarType 
	{
		public CreateKeyBytesModeManagerProvider(){}

		public CreateKeyBytesModeManagerProvider(Object target, String methodName, Class[] paramTypes)
		{
			super(target, methodName, paramTypes);
		}

		public CreateKeyBytesModeManagerProvider(TMethod m)
		{
			super(m);
		}

		public final TElIdentitySymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			// Packs the key array, mode, manager and provider in the order used by the matching
			// type list in create.
			return (TElIdentitySymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, manager, provider});
		}

	}

	
}
