/*
 * Provides a TElSymmetricCrypto subclass whose constructors pass key size, block size, raw key
 * bytes, mode and provider arguments straight to the superclass. The two mode-only constructors
 * also set FAlgID. Each public static create overload builds a nested FpcBaseProcVarType wrapper
 * that names klas, the method name create__fpcvirtualclassmethod__ and a parameter-type array,
 * deep-copies that wrapper into a second one, and invokes the copy. The matching
 * create__fpcvirtualclassmethod__ overloads ignore their Class argument and construct this class.
 * The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads pass every argument
 * unchanged to the same-named statics of TElSymmetricCrypto.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * The static methods here hide, rather than override, superclass statics with the same signature,
 * so which one runs is fixed by the class named at the call site, not by any instance.
 */
public class TElDESSymmetricCrypto extends TElSymmetricCrypto
{
	/**
	 * Runs once when the JVM initializes the class, which happens before any constructor or static
	 * method of this class can execute.
	 */
	static 
	{
		fpc_init_typed_consts_helper();

	}
	/**
	 * Each nested wrapper serves exactly one create overload. Its invoke parameters match that
	 * overload's arguments after klas, and it boxes them into an Object array in declaration
	 * order. It then casts invokeObjectFunc's result to TElDESSymmetricCrypto, so a returned
	 * object of another type throws ClassCastException, while null passes through the cast.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1376  extends FpcBaseProcVarType {
		/**
		 * Each create overload uses this no-argument form to build its copy before calling
		 * fpcDeepCopy.
		 */
		public __fpc_virtualclassmethod_pv_t1376() {		}
		/**
		 * Takes a target object, a method name and parameter types; every create overload passes
		 * klas, the name create__fpcvirtualclassmethod__ and a type array built to match one
		 * overload.
		 */
		public __fpc_virtualclassmethod_pv_t1376(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1376(TMethod m) {			super(m);		} 
		/**
		 * The int keyBits is autoboxed to Integer when it is placed in the array; a null mode or
		 * provider becomes a null element rather than failing here.
		 */
		public final TElDESSymmetricCrypto invoke(int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{keyBits, mode, cryptoProvider});		}
	}
	/**
	 * Same shape as __fpc_virtualclassmethod_pv_t1376, but its invoke takes the raw key bytes in
	 * place of keyBits.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1386  extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1386() {		}
		public __fpc_virtualclassmethod_pv_t1386(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1386(TMethod m) {			super(m);		} 
		/**
		 * The byte[] key goes into the Object array as a single element and is not spread into
		 * separate bytes, because a primitive array is itself one Object.
		 */
		public final TElDESSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, cryptoProvider});		}
	}
	/**
	 * Wrapper for the create overloads that take only mode and provider, with neither a key size
	 * nor key bytes.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1396  extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1396() {		}
		public __fpc_virtualclassmethod_pv_t1396(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1396(TMethod m) {			super(m);		} 
		public final TElDESSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{mode, cryptoProvider});		}
	}
	/**
	 * Adds cryptoProviderManager between mode and cryptoProvider; the order of invoke's arguments
	 * must match the Class array that the corresponding create builds, or the two no longer
	 * describe the same call.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1406  extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1406() {		}
		public __fpc_virtualclassmethod_pv_t1406(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1406(TMethod m) {			super(m);		} 
		public final TElDESSymmetricCrypto invoke(int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{keyBits, mode, cryptoProviderManager, cryptoProvider});		}
	}
	/**
	 * Key-bytes counterpart of __fpc_virtualclassmethod_pv_t1406, carrying both a provider manager
	 * and a provider.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1416  extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1416() {		}
		public __fpc_virtualclassmethod_pv_t1416(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1416(TMethod m) {			super(m);		} 
		public final TElDESSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{key, mode, cryptoProviderManager, cryptoProvider});		}
	}
	/**
	 * Mode-only wrapper with a provider manager, used by the create overload whose target
	 * constructor also sets FAlgID.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1426  extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1426() {		}
		public __fpc_virtualclassmethod_pv_t1426(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1426(TMethod m) {			super(m);		} 
		public final TElDESSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{mode, cryptoProviderManager, cryptoProvider});		}
	}
	/**
	 * __fpc_virtualclassmethod_pv_t1452 and __fpc_virtualclassmethod_pv_t1462 are the only
	 * wrappers that carry blockBits, which always comes right after keyBits.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1452  extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1452() {		}
		public __fpc_virtualclassmethod_pv_t1452(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1452(TMethod m) {			super(m);		} 
		public final TElDESSymmetricCrypto invoke(int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{keyBits, blockBits, mode, cryptoProvider});		}
	}
	/**
	 * Largest argument list of the wrappers: the five values are boxed in the same order the
	 * matching create__fpcvirtualclassmethod__ expects after its Class parameter.
	 */
	private static final class __fpc_virtualclassmethod_pv_t1462  extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t1462() {		}
		public __fpc_virtualclassmethod_pv_t1462(Object _Self, String _MethodName, Class<?>[] _Arguments) {
			super(_Self, _MethodName, _Arguments);
		}
		public __fpc_virtualclassmethod_pv_t1462(TMethod m) {			super(m);		} 
		public final TElDESSymmetricCrypto invoke(int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider)		{			return (TElDESSymmetricCrypto) invokeObjectFunc(new Object[]{keyBits, blockBits, mode, cryptoProviderManager, cryptoProvider});		}
	}
	/**
	 * Forwards key size, block size, mode and provider to the superclass; no range check on
	 * keyBits or blockBits happens in this class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		super(keyBits, blockBits, mode, cryptoProvider);
	}
	/**
	 * Same as the constructor above, with the provider manager passed through unchanged in its
	 * superclass position.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super(keyBits, blockBits, mode, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Gives no block size, so the block length is whatever the superclass constructor for this
	 * argument list decides.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		super(keyBits, mode, cryptoProvider);
	}
	/**
	 * Key-size constructor with a manager; as with the other sized constructors, FAlgID is left as
	 * the superclass set it.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super(keyBits, mode, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Mode-only constructor: no key material or sizes are given here, so all state apart from
	 * FAlgID comes from the superclass constructor.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		super(mode, cryptoProvider);
		// This constructor and its manager variant set FAlgID; the others leave it at whatever
		// value the superclass constructor assigned.
		FAlgID = 0x7002;
	}
	/**
	 * Manager variant of the mode-only constructor; it writes the same FAlgID value as the
	 * constructor above.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super(mode, cryptoProviderManager, cryptoProvider);
		// Written after super(...) returns, so this value replaces anything the superclass
		// constructor stored in FAlgID.
		FAlgID = 0x7002;
	}
	/**
	 * Key-bytes constructor: the array reference goes to the superclass as is, with no length
	 * check or copy in this class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		super(key, mode, cryptoProvider);
	}
	/**
	 * Key-bytes constructor with a provider manager, otherwise identical to the one above.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TElDESSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		super(key, mode, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Implicitly calls the superclass no-argument constructor and does not set FAlgID.
	 */
	public TElDESSymmetricCrypto() {
	}
	/**
	 * Returns an instance through the wrapper rather than through a direct constructor call. For
	 * example, create(TElDESSymmetricCrypto.class, 64, mode, p) builds a wrapper whose types match
	 * create__fpcvirtualclassmethod__(Class, int, mode, provider), and that overload returns new
	 * TElDESSymmetricCrypto(64, mode, p).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		__fpc_virtualclassmethod_pv_t1376 var;
		// copy starts empty and is the object that is actually invoked; var serves only as the
		// source passed to fpcDeepCopy.
		__fpc_virtualclassmethod_pv_t1376 copy = new __fpc_virtualclassmethod_pv_t1376();
		// The type array begins with Class.class because every create__fpcvirtualclassmethod__
		// overload takes the class as its first parameter, while invoke below passes only the
		// remaining arguments.
		var = new __fpc_virtualclassmethod_pv_t1376(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		// Whatever invokeObjectFunc returns reaches the caller through invoke's cast: null stays
		// null, and a foreign type fails with ClassCastException.
		return copy.invoke(keyBits,mode,cryptoProvider);
	}
	/**
	 * Declares ClassNotFoundException only because of the Class.forName lookup used to name the
	 * byte[] parameter type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException {
		__fpc_virtualclassmethod_pv_t1386 var;
		__fpc_virtualclassmethod_pv_t1386 copy = new __fpc_virtualclassmethod_pv_t1386();
		// Class.forName("[B") resolves the JVM binary name of byte[], the same Class as
		// byte[].class, and is the one call here that can throw the checked exception.
		var = new __fpc_virtualclassmethod_pv_t1386(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		return copy.invoke(key,mode,cryptoProvider);
	}
	/**
	 * Mode-only factory, reaching the constructor that sets FAlgID, as the type array lists Class,
	 * mode and provider only.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		__fpc_virtualclassmethod_pv_t1396 var;
		__fpc_virtualclassmethod_pv_t1396 copy = new __fpc_virtualclassmethod_pv_t1396();
		var = new __fpc_virtualclassmethod_pv_t1396(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		return copy.invoke(mode,cryptoProvider);
	}
	/**
	 * Sized factory with a manager; the type array puts int.class second to line up with keyBits.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		__fpc_virtualclassmethod_pv_t1406 var;
		__fpc_virtualclassmethod_pv_t1406 copy = new __fpc_virtualclassmethod_pv_t1406();
		var = new __fpc_virtualclassmethod_pv_t1406(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		return copy.invoke(keyBits,mode,cryptoProviderManager,cryptoProvider);
	}
	/**
	 * Key-bytes factory with a manager; like the other byte[] overload it must handle
	 * ClassNotFoundException from Class.forName.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException {
		__fpc_virtualclassmethod_pv_t1416 var;
		__fpc_virtualclassmethod_pv_t1416 copy = new __fpc_virtualclassmethod_pv_t1416();
		var = new __fpc_virtualclassmethod_pv_t1416(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		return copy.invoke(key,mode,cryptoProviderManager,cryptoProvider);
	}
	/**
	 * Mode-only factory with a manager, matching the second constructor that sets FAlgID.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		__fpc_virtualclassmethod_pv_t1426 var;
		__fpc_virtualclassmethod_pv_t1426 copy = new __fpc_virtualclassmethod_pv_t1426();
		var = new __fpc_virtualclassmethod_pv_t1426(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		return copy.invoke(mode,cryptoProviderManager,cryptoProvider);
	}
	/**
	 * Carries both keyBits and blockBits, so its type array lists int.class twice, in that order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		__fpc_virtualclassmethod_pv_t1452 var;
		__fpc_virtualclassmethod_pv_t1452 copy = new __fpc_virtualclassmethod_pv_t1452();
		var = new __fpc_virtualclassmethod_pv_t1452(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		return copy.invoke(keyBits,blockBits,mode,cryptoProvider);
	}
	/**
	 * Widest factory, with six entries in its type array against five arguments passed to invoke,
	 * the difference being the leading Class parameter.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static TElDESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> klas, int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		__fpc_virtualclassmethod_pv_t1462 var;
		__fpc_virtualclassmethod_pv_t1462 copy = new __fpc_virtualclassmethod_pv_t1462();
		var = new __fpc_virtualclassmethod_pv_t1462(klas, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});		var.fpcDeepCopy(copy);
		return copy.invoke(keyBits,blockBits,mode,cryptoProviderManager,cryptoProvider);
	}
	/**
	 * Ignores self and always constructs this class, so passing a subclass as self still yields a
	 * plain TElDESSymmetricCrypto.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(keyBits, blockBits, mode, cryptoProvider);
	}
	/**
	 * Factory target with key size, block size and a manager; self is unused here as well.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, int blockBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(keyBits, blockBits, mode, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Factory target for a key size alone, leaving the block size to the superclass constructor.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(keyBits, mode, cryptoProvider);
	}
	/**
	 * Key-size target with a manager, building the matching four-argument constructor.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(keyBits, mode, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * One of two factory targets whose constructor sets FAlgID; the other six targets leave it as
	 * the superclass set it.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(mode, cryptoProvider);
	}
	/**
	 * Manager variant of the mode-only target, also ending in the assignment to FAlgID.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(mode, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Key-bytes target; the array is passed on to the constructor without a length check here.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(key, mode, cryptoProvider);
	}
	/**
	 * Key-bytes target with a manager, the last of the eight factory targets.
	 */
	public static TElDESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		return new TElDESSymmetricCrypto(key, mode, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Each getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ overload calls the
	 * TElSymmetricCrypto static with identical arguments, so the lengths written into result are
	 * exactly what the superclass computes for self; no DES-specific value is applied here.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider cryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, keyBits, result, cryptoProvider);
	}
	/**
	 * Manager variant, forwarding cryptoProviderManager in the same position it holds in this
	 * signature.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, keyBits, result, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Key-bytes variant: lengths are derived by the superclass from the key array passed in.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider cryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, key, result, cryptoProvider);
	}
	/**
	 * Key-bytes variant with a manager, again a direct pass-through.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(self, key, result, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * The klas-taking getDefaultKeyAndBlockLengths overloads also forward unchanged, so result
	 * holds only what the superclass method writes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> klas, int keyBits, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider cryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(klas, keyBits, result, cryptoProvider);
	}
	/**
	 * Manager variant of the klas-taking key-size form.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> klas, int keyBits, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(klas, keyBits, result, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * The byte[] forms declare ClassNotFoundException, so callers must catch or declare it even
	 * though this body only forwards.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> klas, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(klas, key, result, cryptoProvider);
	}
	/**
	 * Key-bytes form with a manager, passed through as is.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> klas, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException {
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(klas, key, result, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Each isAlgorithmSupported__fpcvirtualclassmethod__ overload returns the superclass answer
	 * for the same arguments; this class adds no extra condition on keyBits or key length.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, TElCustomCryptoProvider cryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, keyBits, cryptoProvider);
	}
	/**
	 * Manager variant; the result depends only on what the superclass check returns.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, int keyBits, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, keyBits, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Key-bytes variant; the key array goes to the superclass check without inspection here.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, byte[] key, TElCustomCryptoProvider cryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, key, cryptoProvider);
	}
	/**
	 * Key-bytes variant with a manager, forwarding all four arguments.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> self, byte[] key, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(self, key, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * The klas-taking isAlgorithmSupported overloads likewise return the superclass result
	 * unchanged.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> klas, int keyBits, TElCustomCryptoProvider cryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(klas, keyBits, cryptoProvider);
	}
	/**
	 * Manager variant of the klas-taking key-size check.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> klas, int keyBits, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) {
		return TElSymmetricCrypto.isAlgorithmSupported(klas, keyBits, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Key-bytes check that declares ClassNotFoundException, which callers must handle.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> klas, byte[] key, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(klas, key, cryptoProvider);
	}
	/**
	 * Key-bytes check with a manager, the last pass-through in the class.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> klas, byte[] key, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cryptoProvider) throws ClassNotFoundException {
		return TElSymmetricCrypto.isAlgorithmSupported(klas, key, cryptoProviderManager, cryptoProvider);
	}
	/**
	 * Called from the static initializer when the class is first initialized, and public so other
	 * code can also call it directly.
	 */
	public static void fpc_init_typed_consts_helper() {
		/* initialization of typed constants */
	}
}
