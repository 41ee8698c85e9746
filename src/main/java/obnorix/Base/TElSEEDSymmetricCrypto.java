/*
 * Provides a symmetric cipher type built on TElSymmetricCrypto that adds no cipher logic of its
 * own. Every constructor forwards to the base class, and the mode-only ones then store a fixed
 * algorithm id. The static create overloads take a target class and look up a
 * create__fpcvirtualclassmethod__ method on it by name. They wrap that method in a private typed
 * procedure-variable class and call it with the remaining arguments. The matching
 * create__fpcvirtualclassmethod__ overloads here construct a TElSEEDSymmetricCrypto, and the
 * key-length and support queries pass straight through to the base class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Declares no fields; FAlgID and every other piece of state it touches are inherited from
 * TElSymmetricCrypto.
 */
public class TElSEEDSymmetricCrypto extends TElSymmetricCrypto
{

	/**
	 * Runs once when the class is loaded, before any constructor or static method of this class
	 * can run.
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Forwards the caller's algorithm id unchanged to the base constructor; no check on its value
	 * is made here.
	 */
	public TElSEEDSymmetricCrypto(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) 
	{
		super(algId, mode, provider);
	}

	/**
	 * Hands the raw key to the base constructor; this class adds no check on its length or
	 * content, and an empty or null array reaches the base as given.
	 */
	public TElSEEDSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) 
	{
		super(key, mode, provider);
	}

	public TElSEEDSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) 
	{
		super(mode, provider);
		// This constructor and its manager variant set FAlgID, and do so after super returns, so
		// this value replaces whatever the base constructor stored. The other constructors keep
		// the value the base class chose or was given.
		FAlgID = 28704;
	}

	/**
	 * Same as the provider-only algorithm-id form, with a provider manager also passed to the base
	 * constructor.
	 */
	public TElSEEDSymmetricCrypto(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) 
	{
		super(algId, mode, manager, provider);
	}

	public TElSEEDSymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) 
	{
		super(key, mode, manager, provider);
	}

	public TElSEEDSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) 
	{
		super(mode, manager, provider);
		FAlgID = 28704;
	}

	/**
	 * Leaves all setup to the base no-argument constructor, so mode and provider are whatever it
	 * chooses.
	 */
	public TElSEEDSymmetricCrypto() 
	{
		super();
	}

	/**
	 * Takes explicit key and block lengths instead of an algorithm id or key; both ints are
	 * forwarded as given, with no range check here.
	 */
	public TElSEEDSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) 
	{
		super(keyLength, blockLength, mode, provider);
	}

	public TElSEEDSymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) 
	{
		super(keyLength, blockLength, mode, manager, provider);
	}

	// Each create resolves create__fpcvirtualclassmethod__ on the given class by name and invokes it.
	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		// procVar starts empty, yet it is the object invoked below, so the call depends on
		// fpcDeepCopy moving the target bound in method into it.
		ProcVar1948 procVar = new ProcVar1948();				
		// The lookup signature begins with Class.class to match the leading clazz parameter of the
		// create__fpcvirtualclassmethod__ overloads, and clazz itself is passed as the instance;
		// invoke then supplies only the remaining arguments.
		FpcBaseProcVarType method = new ProcVar1948(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		// invoke casts the result to TElSEEDSymmetricCrypto, so if the method found on clazz
		// returns some other TElSymmetricCrypto subtype, this call throws ClassCastException.
		return procVar.invoke(keyLength, blockLength, mode, provider);
	}

	/**
	 * Same steps as the overload above, with a provider manager added both to the lookup signature
	 * and to the call.
	 */
	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		ProcVar1958 procVar = new ProcVar1958();				
		FpcBaseProcVarType method = new ProcVar1958(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(keyLength, blockLength, mode, manager, provider);
	}

	/**
	 * Algorithm-id variant; the lookup names int.class, while invoke boxes algId to an Integer
	 * when it builds its argument array.
	 */
	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		ProcVar1872 procVar = new ProcVar1872();				
		FpcBaseProcVarType method = new ProcVar1872(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(algId, mode, provider);
	}

	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		ProcVar1902 procVar = new ProcVar1902();				
		FpcBaseProcVarType method = new ProcVar1902(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(algId, mode, manager, provider);
	}

	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		ProcVar1892 procVar = new ProcVar1892();				
		FpcBaseProcVarType method = new ProcVar1892(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(mode, provider);
	}

	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		ProcVar1922 procVar = new ProcVar1922();				
		FpcBaseProcVarType method = new ProcVar1922(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(mode, manager, provider);
	}

	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		ProcVar1882 procVar = new ProcVar1882();				
		// Class.forName("[B") yields byte[].class, the JVM name for a byte array; the name is
		// fixed, but forName's checked ClassNotFoundException still has to be declared.
		FpcBaseProcVarType method = new ProcVar1882(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(key, mode, provider);
	}

	public static TElSEEDSymmetricCrypto create(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		ProcVar1912 procVar = new ProcVar1912();				
		FpcBaseProcVarType method = new ProcVar1912(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke(key, mode, manager, provider);
	}

	/**
	 * Ignores clazz and builds a TElSEEDSymmetricCrypto through the constructor with the same
	 * remaining parameters; these overloads are the methods the create overloads name in their
	 * lookup.
	 */
	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(keyLength, blockLength, mode, provider);
	}

	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(keyLength, blockLength, mode, manager, provider);
	}

	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(algId, mode, provider);
	}

	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(algId, mode, manager, provider);
	}

	/**
	 * Goes through the mode-only constructor, so the new object carries the fixed FAlgID that
	 * constructor stores rather than one from the caller.
	 */
	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(mode, provider);
	}

	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(mode, manager, provider);
	}

	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(key, mode, provider);
	}

	public static TElSEEDSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return new TElSEEDSymmetricCrypto(key, mode, manager, provider);
	}

	/**
	 * Empty body, so the static initializer that calls it has no effect; being public, it can be
	 * called again, also without effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Passes clazz through unchanged, so the lengths written into lengths are whatever the base
	 * class produces for that class and algId; no defaults specific to this class are applied.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> clazz, int algId, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(clazz, algId, lengths, provider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> clazz, int algId, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(clazz, algId, lengths, manager, provider);
	}

	/**
	 * Key-based lookup of default lengths, again delegated with the same arguments, including the
	 * array as given.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(clazz, key, lengths, provider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(clazz, key, lengths, manager, provider);
	}

	/**
	 * The __fpcvirtualclassmethod__ forms delegate to the same-named base methods, not to the
	 * plain forms above, so the two families stay separate at this level.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int algId, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(clazz, algId, lengths, provider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int algId, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(clazz, algId, lengths, manager, provider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(clazz, key, lengths, provider);
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(clazz, key, lengths, manager, provider);
	}

	/**
	 * The answer comes entirely from the base class for the given clazz and algId; this class
	 * contributes no list of supported ids of its own.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> clazz, int algId, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(clazz, algId, provider);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> clazz, int algId, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported(clazz, algId, manager, provider);
	}

	/**
	 * Key-based support check, delegated unchanged; an empty or null key reaches the base method
	 * as given.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(clazz, key, provider);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		return TElSymmetricCrypto.isAlgorithmSupported(clazz, key, manager, provider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int algId, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(clazz, algId, provider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, int algId, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(clazz, algId, manager, provider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(clazz, key, provider);
	}

	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> clazz, byte[] key, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
	{
		return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(clazz, key, manager, provider);
	}

	/**
	 * Typed wrapper for a function taking an algorithm id, mode and provider; its invoke packs the
	 * arguments into an Object array and casts the returned object.
	 */
	private static final class ProcVar1872 extends FpcBaseProcVarType
	{
		public ProcVar1872()
		{
			super();
		}

		/**
		 * Binds selector on instance, with paramaterTypes choosing among overloads of the same
		 * name; the create methods pass the class object as instance.
		 */
		public ProcVar1872(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		/**
		 * Builds the wrapper from a TMethod value instead of an instance and a selector.
		 */
		public ProcVar1872(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// Argument order must follow the parameter types given at lookup, after their leading
			// Class entry.
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {algId, mode, provider});
		}

	}

	/**
	 * Typed wrapper for the key-based form with a provider only.
	 */
	private static final class ProcVar1882 extends FpcBaseProcVarType
	{
		public ProcVar1882()
		{
			super();
		}

		public ProcVar1882(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		public ProcVar1882(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// The key array goes into the Object array as a single element rather than being
			// spread into separate arguments.
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {key, mode, provider});
		}

	}

	/**
	 * Typed wrapper for the mode-and-provider form, which carries no algorithm id, key or lengths.
	 */
	private static final class ProcVar1892 extends FpcBaseProcVarType
	{
		public ProcVar1892()
		{
			super();
		}

		public ProcVar1892(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		public ProcVar1892(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {mode, provider});
		}

	}

	/**
	 * Typed wrapper for the algorithm-id form that also takes a provider manager.
	 */
	private static final class ProcVar1902 extends FpcBaseProcVarType
	{
		public ProcVar1902()
		{
			super();
		}

		public ProcVar1902(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		public ProcVar1902(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(int algId, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {algId, mode, manager, provider});
		}

	}

	/**
	 * Typed wrapper for the key-based form that also takes a provider manager.
	 */
	private static final class ProcVar1912 extends FpcBaseProcVarType
	{
		public ProcVar1912()
		{
			super();
		}

		public ProcVar1912(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		public ProcVar1912(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {key, mode, manager, provider});
		}

	}

	/**
	 * Typed wrapper for the mode-only form with a provider manager.
	 */
	private static final class ProcVar1922 extends FpcBaseProcVarType
	{
		public ProcVar1922()
		{
			super();
		}

		public ProcVar1922(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		public ProcVar1922(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {mode, manager, provider});
		}

	}

	/**
	 * Typed wrapper for the explicit key-length and block-length form with a provider.
	 */
	private static final class ProcVar1948 extends FpcBaseProcVarType
	{
		public ProcVar1948()
		{
			super();
		}

		public ProcVar1948(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		public ProcVar1948(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
		{
			// keyLength and blockLength are boxed in that order; swapping them would hand the
			// block length to the constructor as the key length.
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {keyLength, blockLength, mode, provider});
		}

	}

	/**
	 * Typed wrapper for the explicit-lengths form that also takes a provider manager.
	 */
	private static final class ProcVar1958 extends FpcBaseProcVarType
	{
		public ProcVar1958()
		{
			super();
		}

		public ProcVar1958(Object instance, String selector, Class[] paramaterTypes)
		{
			super(instance, selector, paramaterTypes);
		}

		public ProcVar1958(TMethod tm)
		{
			super(tm);
		}

		public final TElSEEDSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
		{
			// The manager sits between mode and provider here, matching the parameter order of the
			// lookup in the matching create overload.
			return (TElSEEDSymmetricCrypto)super.invokeObjectFunc(new Object[] {keyLength, blockLength, mode, manager, provider});
		}

	}

}
