/*
 * Provides the Twofish variant of the symmetric cipher class by wrapping each TElSymmetricCrypto
 * constructor and static query in a member with the same signature that passes its arguments
 * straight to the base class. Callers can build an instance directly with a constructor, or
 * through the create overloads. Each create overload looks up a create__fpcvirtualclassmethod__
 * factory on a caller-supplied class and calls it through a typed FpcBaseProcVarType holder. The
 * factories declared here each build a TElTwofishSymmetricCrypto with the matching constructor, so
 * create(TElTwofishSymmetricCrypto.class, ...) ends in a plain constructor call. No per-instance
 * state is added, and FAlgID, inherited from the base, is the only field written here.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Twofish cipher class. Every constructor and static helper forwards to TElSymmetricCrypto; the
 * only Twofish-specific state set here is FAlgID in the two mode constructors.
 */
public class TElTwofishSymmetricCrypto extends TElSymmetricCrypto {

	/**
	 * Leaves all setup, including FAlgID, to the no-argument base constructor.
	 */
	public TElTwofishSymmetricCrypto() {
		super();
	}

	/**
	 * Key-based form. The key bytes, mode and provider go to the base unchanged, and FAlgID is not
	 * touched here, so it keeps whatever value the base constructor leaves.
	 */
	public TElTwofishSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider provider) {
		super(key, mode, provider);
	}

	/**
	 * Sizes the key by keyLength instead of supplying bytes; like the key-based form, it does not
	 * set FAlgID.
	 */
	public TElTwofishSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider provider) {
		super(keyLength, mode, provider);
	}

	/**
	 * Only the mode and provider are given, so no key or key length reaches the base. The FAlgID
	 * assignment runs after super returns, so any base logic during construction sees the base's
	 * value, not this one.
	 */
	public TElTwofishSymmetricCrypto(TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider provider) {
		super(mode, provider);
		// This overload and its manager variant set FAlgID.
		FAlgID = 28689;
	}

	/**
	 * Manager-aware counterpart of the keyLength constructor: manager comes before provider, and
	 * FAlgID stays as the base sets it.
	 */
	public TElTwofishSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(keyLength, mode, manager, provider);
	}

	/**
	 * Manager-aware counterpart of the key-based constructor; the key bytes pass through unchanged
	 * and FAlgID is not assigned.
	 */
	public TElTwofishSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(key, mode, manager, provider);
	}

	public TElTwofishSymmetricCrypto(TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
		super(mode, manager, provider);
		// Same constant as the provider-only mode constructor, and the two must stay equal. A
		// mode-only create call reaches one or the other depending only on whether a manager is
		// passed.
		FAlgID = 28689;
	}

	/**
	 * Takes an explicit block length alongside the key length; these are the constructors reached
	 * by the create overloads that carry both keyBits and blockBits.
	 */
	public TElTwofishSymmetricCrypto(int keyLength, int blockLength, 
		TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
		super(keyLength, blockLength, mode, provider);
	}

	/**
	 * Same as the previous constructor with a provider manager. The parameter is named Manager
	 * here but sits in the same position as in the other manager overloads.
	 */
	public TElTwofishSymmetricCrypto(int keyLength, int blockLength, 
		TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager Manager, 
		TElCustomCryptoProvider provider) {
		super(keyLength, blockLength, mode, Manager, provider);
	}

	/**
	 * Fills abl with the base class's default key and block lengths for keyBits. AClass is passed
	 * through, so the base sees the class the caller named rather than this one.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto>  AClass, int 
		keyBits, TElSymmetricKeyAndBlockLengths abl, TElCustomCryptoProvider 
		customProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(AClass, keyBits, abl, customProvider);
	}

	/**
	 * Manager-aware form of the keyBits query; manager and customProvider reach the base in that
	 * order.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto>  AClass, int 
		keyBits, TElSymmetricKeyAndBlockLengths abl, TElCustomCryptoProviderManager 
		manager, TElCustomCryptoProvider customProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(AClass, keyBits, abl, manager, customProvider);
	}

	/**
	 * The byte[] form lets the base derive lengths from the key itself. It declares
	 * ClassNotFoundException only because the base method it calls does.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto>  AClass, 
		byte[] key, TElSymmetricKeyAndBlockLengths abl, TElCustomCryptoProvider 
		customProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(AClass, key, abl, customProvider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto>  AClass, 
		byte[] key, TElSymmetricKeyAndBlockLengths abl, TElCustomCryptoProviderManager 
		manager, TElCustomCryptoProvider customProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(AClass, key, abl, manager, customProvider);
	}

	/**
	 * The __fpcvirtualclassmethod__ variants forward to the base methods of the same name rather
	 * than to the plain ones above, so the two families stay separate at this level.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TElSymmetricKeyAndBlockLengths abl, 
		TElCustomCryptoProvider customProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(AClass, keyBits, abl, customProvider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TElSymmetricKeyAndBlockLengths abl, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(AClass, keyBits, abl, manager, 
			customProvider);
	}

	/**
	 * Unlike its plain byte[] counterpart, this variant declares no ClassNotFoundException,
	 * matching the base method it calls.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TElSymmetricKeyAndBlockLengths abl, 
		TElCustomCryptoProvider customProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(AClass, key, abl, customProvider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TElSymmetricKeyAndBlockLengths abl, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(AClass, key, abl, manager, customProvider);
	}

	/**
	 * Returns the base class's answer on whether the algorithm for AClass is available at keyBits
	 * through customProvider; no Twofish-specific check is added.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto>  AClass, int 
		keyBits, TElCustomCryptoProvider customProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(AClass, keyBits, customProvider);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto>  AClass, int 
		keyBits, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider 
		customProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(AClass, keyBits, manager, customProvider);
	}

	/**
	 * Key-array overload. The answer depends on the key bytes as judged by the base, and it shares
	 * that base method's ClassNotFoundException clause.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto>  AClass, byte[] 
		key, TElCustomCryptoProvider customProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(AClass, key, customProvider);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto>  AClass, byte[] 
		key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider 
		customProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(AClass, key, manager, customProvider);
	}

	/**
	 * Virtual-class-method form of the support check; it returns exactly what the base method of
	 * the same name returns.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TElCustomCryptoProvider 
		customProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(AClass, keyBits, customProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TElCustomCryptoProviderManager 
		manager, TElCustomCryptoProvider customProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(AClass, keyBits, manager, customProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TElCustomCryptoProvider 
		customProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(AClass, key, customProvider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TElCustomCryptoProviderManager 
		manager, TElCustomCryptoProvider customProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(AClass, key, manager, customProvider);
	}

	// Each create overload resolves create__fpcvirtualclassmethod__ on the given class by reflection
	// and invokes it, so subclasses can supply their own factory.
	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, int blockBits, TSBSymmetricCryptoMode 
		mode, TElCustomCryptoProvider customProvider) {
		// Local holder type whose invoke has this overload's argument list; it lets the looked-up
		// factory be called with typed arguments and its result cast.
		final class _CreateIntIntModeProvider extends FpcBaseProcVarType {
			public _CreateIntIntModeProvider() { }
			
			public _CreateIntIntModeProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateIntIntModeProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(int keyBits, int blockBits, TSBSymmetricCryptoMode 
				mode, TElCustomCryptoProvider customProvider) {
				// The Object[] carries the arguments in declaration order and boxes the ints. The
				// result must be a TElTwofishSymmetricCrypto or the cast throws
				// ClassCastException, so a factory on AClass that builds another cipher type
				// cannot be used through this method.
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ keyBits, blockBits, mode, customProvider }));
			}
		}
		
		// Unbound holder that receives the binding made on the next two lines and is the one
		// actually invoked.
		_CreateIntIntModeProvider ref = new _CreateIntIntModeProvider();
		// Binds to the static create__fpcvirtualclassmethod__ on AClass. The Class[] list mirrors
		// that factory's declared parameters, leading Class included, and must change with the
		// factory signature so the lookup still matches.
		_CreateIntIntModeProvider _tmp__0 = new _CreateIntIntModeProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
		// Copies the binding from the temporary into ref; after this, ref carries the target and
		// method found above.
		_tmp__0.fpcDeepCopy(ref);
		// For AClass = TElTwofishSymmetricCrypto.class, keyBits 256 and blockBits 128, this ends
		// in the factory below that runs new TElTwofishSymmetricCrypto(256, 128, mode,
		// customProvider).
		return ref.invoke(keyBits, blockBits, mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, int blockBits, TSBSymmetricCryptoMode 
		mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		final class _CreateIntIntModeManagerProvider extends FpcBaseProcVarType {
			public _CreateIntIntModeManagerProvider() { }
			
			public _CreateIntIntModeManagerProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateIntIntModeManagerProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(int keyBits, int blockBits, TSBSymmetricCryptoMode 
				mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
				// Five arguments in the same order as the factory declares them after its Class
				// parameter; manager precedes customProvider.
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ keyBits, blockBits, mode, manager, customProvider }));
			}
		}
		
		_CreateIntIntModeManagerProvider ref = new _CreateIntIntModeManagerProvider();
		// Same lookup with TElCustomCryptoProviderManager inserted before the provider, matching
		// the manager-aware two-length factory.
		_CreateIntIntModeManagerProvider _tmp__0 = new _CreateIntIntModeManagerProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		_tmp__0.fpcDeepCopy(ref);
		// Returns whatever the bound factory builds, after the cast in invoke.
		return ref.invoke(keyBits, blockBits, mode, manager, customProvider);
	}

	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider customProvider) {
		final class _CreateIntModeProvider extends FpcBaseProcVarType {
			public _CreateIntModeProvider() { }
			
			public _CreateIntModeProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateIntModeProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(int keyBits, TSBSymmetricCryptoMode 
				mode, TElCustomCryptoProvider customProvider) {
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ keyBits, mode, customProvider }));
			}
		}
		
		_CreateIntModeProvider ref = new _CreateIntModeProvider();
		// No blockBits here, so the type list has a single Integer.TYPE after Class, matching the
		// one-length factory.
		_CreateIntModeProvider _tmp__0 = new _CreateIntModeProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
		_tmp__0.fpcDeepCopy(ref);
		// With this class as AClass, the call reaches the keyLength constructor, which leaves
		// FAlgID to the base.
		return ref.invoke(keyBits, mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		final class _CreateIntModeManagerProvider extends FpcBaseProcVarType {
			public _CreateIntModeManagerProvider() { }
			
			public _CreateIntModeManagerProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateIntModeManagerProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(int keyBits, TSBSymmetricCryptoMode 
				mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ keyBits, mode, manager, customProvider }));
			}
		}
		
		_CreateIntModeManagerProvider ref = new _CreateIntModeManagerProvider();
		// Single-length lookup with the manager type placed before the provider type.
		_CreateIntModeManagerProvider _tmp__0 = new _CreateIntModeManagerProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		_tmp__0.fpcDeepCopy(ref);
		return ref.invoke(keyBits, mode, manager, customProvider);
	}

	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider customProvider) {
		final class _CreateModeProvider extends FpcBaseProcVarType {
			public _CreateModeProvider() { }
			
			public _CreateModeProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateModeProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, 
				TElCustomCryptoProvider customProvider) {
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ mode, customProvider }));
			}
		}
		
		_CreateModeProvider ref = new _CreateModeProvider();
		// Mode-only lookup. For this class it reaches the mode constructor that assigns FAlgID.
		_CreateModeProvider _tmp__0 = new _CreateModeProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
		_tmp__0.fpcDeepCopy(ref);
		// Only mode and customProvider are passed; key material is supplied later through the base
		// class, not here.
		return ref.invoke(mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		final class _CreateModeManagerProvider extends FpcBaseProcVarType {
			public _CreateModeManagerProvider() { }
			
			public _CreateModeManagerProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateModeManagerProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, 
				TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ mode, manager, customProvider }));
			}
		}
		
		_CreateModeManagerProvider ref = new _CreateModeManagerProvider();
		// Mode-only lookup with a manager. For this class it reaches the other FAlgID-setting
		// constructor.
		_CreateModeManagerProvider _tmp__0 = new _CreateModeManagerProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		_tmp__0.fpcDeepCopy(ref);
		return ref.invoke(mode, manager, customProvider);
	}

	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider customProvider) throws ClassNotFoundException {
		final class _CreateBytesModeProvider extends FpcBaseProcVarType {
			public _CreateBytesModeProvider() { }
			
			public _CreateBytesModeProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateBytesModeProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode 
				mode, TElCustomCryptoProvider customProvider) {
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ key, mode, customProvider }));
			}
		}
		
		_CreateBytesModeProvider ref = new _CreateBytesModeProvider();
		// Class.forName("[B") yields the byte[] class object. That call is the source of the
		// checked ClassNotFoundException this overload declares.
		_CreateBytesModeProvider _tmp__0 = new _CreateBytesModeProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
		_tmp__0.fpcDeepCopy(ref);
		// The key array goes to the factory as is, without a copy made here.
		return ref.invoke(key, mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider)
		throws ClassNotFoundException {
		final class _CreateBytesModeManagerProvider extends FpcBaseProcVarType {
			public _CreateBytesModeManagerProvider() { }
			
			public _CreateBytesModeManagerProvider(Object target, String methodName, Class[] paramTypes) {
				super(target, methodName, paramTypes);
			}

			public _CreateBytesModeManagerProvider(TMethod m) {
				super(m);
			}
			
			public final TElTwofishSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode 
				mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider 
				customProvider) {
				return (TElTwofishSymmetricCrypto)(invokeObjectFunc(new Object[]{ key, mode, manager, customProvider }));
			}
		}
		
		_CreateBytesModeManagerProvider ref = new _CreateBytesModeManagerProvider();
		// Key-array lookup with a manager, again naming byte[] through Class.forName, which is why
		// this overload also declares ClassNotFoundException.
		_CreateBytesModeManagerProvider _tmp__0 = new _CreateBytesModeManagerProvider(AClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		_tmp__0.fpcDeepCopy(ref);
		return ref.invoke(key, mode, manager, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, int blockBits, TSBSymmetricCryptoMode 
		mode, TElCustomCryptoProvider customProvider) {
		// AClass is not used here; the factory always builds a TElTwofishSymmetricCrypto from the
		// remaining arguments.
		return new TElTwofishSymmetricCrypto(keyBits, blockBits, mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, int blockBits, TSBSymmetricCryptoMode 
		mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider 
		customProvider) {
		// Builds through the key-and-block-length constructor that also takes a manager; AClass is
		// ignored.
		return new TElTwofishSymmetricCrypto(keyBits, blockBits, mode, manager, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider customProvider) {
		// Builds through the keyLength constructor, so the new instance's FAlgID is the base's
		// value.
		return new TElTwofishSymmetricCrypto(keyBits, mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, int keyBits, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		// Manager-aware keyLength build; FAlgID again stays as the base sets it.
		return new TElTwofishSymmetricCrypto(keyBits, mode, manager, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider customProvider) {
		// Builds through the mode constructor that assigns FAlgID after calling the base.
		return new TElTwofishSymmetricCrypto(mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		// Builds through the manager-aware mode constructor, which assigns the same FAlgID
		// constant.
		return new TElTwofishSymmetricCrypto(mode, manager, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProvider customProvider) {
		// Builds from key bytes; the returned object holds whatever key state the base constructor
		// derives from them.
		return new TElTwofishSymmetricCrypto(key, mode, customProvider);
	}

	public static TElTwofishSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends 
		TElSymmetricCrypto>  AClass, byte[] key, TSBSymmetricCryptoMode mode, 
		TElCustomCryptoProviderManager manager, TElCustomCryptoProvider customProvider) {
		// Manager-aware key build; like the other factories, it returns a new object on each call.
		return new TElTwofishSymmetricCrypto(key, mode, manager, customProvider);
	}

	static {
		// Runs once when the class is initialised, before any static member here is used.
		fpc_init_typed_consts_helper();
	}

	/**
	 * The body is empty, so the static initializer above does nothing beyond calling it.
	 */
	public static void fpc_init_typed_consts_helper() {

	}


}
