/*
 * Implements a triple-DES flavour of TElSymmetricCrypto as a thin layer over its parent class. The
 * constructors and most static methods hand their arguments straight to TElSymmetricCrypto. Only
 * the two constructors that take neither a key nor a key length also store a fixed value in
 * FAlgID. Each `create` overload builds a `FpcBaseProcVarType` subclass that looks up a
 * `create__fpcvirtualclassmethod__` method by name and parameter types on a caller-given class. It
 * copies that invoker into an empty one and calls it, so the object returned depends on which
 * class is passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Declares no fields of its own; all state, including FAlgID, lives in TElSymmetricCrypto.
 */
public class TEl3DESSymmetricCrypto extends TElSymmetricCrypto
{


	static {
		// Runs once, when the JVM initializes this class, before any constructor or static method
		// here can run.
		fpc_init_typed_consts_helper();
	}
	/**
	 * Passes the key length, mode and provider to the parent unchanged and leaves FAlgID at
	 * whatever the parent set.
	 */
	public TEl3DESSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(keyLength, mode, provider);
	}

	public TEl3DESSymmetricCrypto(byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{

		super(key, mode, provider);
	}

	/**
	 * FAlgID is assigned after super returns, so this value replaces anything the parent
	 * constructor stored there. Of the nine constructors, only this one and the manager variant
	 * below do this.
	 */
	public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
		super(mode, provider);
		FAlgID = 28675;
	}

	/**
	 * Like the key-length constructor above, but also hands a provider manager to the parent;
	 * FAlgID is not touched.
	 */
	public TEl3DESSymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider)
	{

		super(keyLength, mode, cryptoProviderManager, provider);
	}

	public TEl3DESSymmetricCrypto(byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider)
	{

		super(key, mode, cryptoProviderManager, provider);
	}

	/**
	 * Same FAlgID assignment as the two-argument mode constructor, with the provider manager also
	 * passed up.
	 */
	public TEl3DESSymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider)
	{

		super(mode, cryptoProviderManager, provider);
		FAlgID = 28675;
	}

	/**
	 * Relies entirely on the parent's no-argument constructor; no mode, provider or FAlgID is set
	 * here.
	 */
	public TEl3DESSymmetricCrypto()
	{

		super();
	}

	/**
	 * Passes an explicit block size as well as the key length; the parent decides what to do with
	 * it.
	 */
	public TEl3DESSymmetricCrypto(int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{

		super(keyLength, blockSize, mode, provider);
	}

	public TEl3DESSymmetricCrypto(int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider)
	{

		super(keyLength, blockSize, mode, cryptoProviderManager, provider);
	}

	/**
	 * Static methods are hidden, not overridden, in Java, so this only takes effect when called
	 * through this class name. It forwards Type as given, so the parent computes the lengths for
	 * Type, not necessarily for this class. It declares `ClassNotFoundException` because the
	 * parent's key-array overload does.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> Type, byte [] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{

		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Type, key, lengths, provider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> Type, byte [] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{

		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Type, key, lengths, cryptoProviderManager, provider);
	}

	/**
	 * The key-length overloads declare no checked exception, unlike the key-array ones above.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> Type, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
	{

		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Type, keyLength, lengths, provider);
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> Type, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider)
	{

		TElSymmetricCrypto.getDefaultKeyAndBlockLengths(Type, keyLength, lengths, cryptoProviderManager, provider);
	}

	/**
	 * The answer comes entirely from the parent for the Type passed in; this class adds no
	 * triple-DES check of its own.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> Type, byte [] key, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		boolean result;

		result = TElSymmetricCrypto.isAlgorithmSupported(Type, key, provider);

		return result;
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> Type, byte [] key, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
	{
		boolean result;

		result = TElSymmetricCrypto.isAlgorithmSupported(Type, key, cryptoProviderManager, provider);

		return result;
	}

	/**
	 * Same pass-through for a key length instead of a key array; no checked exception is declared.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> Type, int keyLength, TElCustomCryptoProvider provider)
	{
		boolean result;

		result = TElSymmetricCrypto.isAlgorithmSupported(Type, keyLength, provider);

		return result;
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> Type, int keyLength, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider)
	{
		boolean result;

		result = TElSymmetricCrypto.isAlgorithmSupported(Type, keyLength, cryptoProviderManager, provider);

		return result;
	}

	/**
	 * These four hide the parent's suffixed methods of the same name and forward cls unchanged.
	 * None declares a checked exception, even for the key-array forms.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte [] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, lengths, provider);
    }
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte [] key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, lengths, cryptoProviderManager, provider);
    }
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, keyLength, lengths, provider);
    }
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, keyLength, lengths, cryptoProviderManager, provider);
    }

    /**
     * Returns the parent's result for cls unchanged; the key array is passed as is.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte [] key, TElCustomCryptoProvider provider) {
      boolean result;
      result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, provider);
      return result;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte [] key, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
      boolean result;
      result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, cryptoProviderManager, provider);
      return result;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElCustomCryptoProvider provider) {
      boolean result;
      result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyLength, provider);
      return result;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
      boolean result;
      result = TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyLength, cryptoProviderManager, provider);
      return result;
    }

    /**
     * These eight statics are the targets that each `create` overload looks up by name. Every one
     * ignores cls and always constructs a TEl3DESSymmetricCrypto through the matching constructor.
     */
    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(keyLength, blockSize, mode, provider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(keyLength, blockSize, mode, cryptoProviderManager, provider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(keyLength, mode, provider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(keyLength, mode, cryptoProviderManager, provider);
    }

    /**
     * The mode-only forms reach the constructors that set FAlgID. The key and key-length forms do
     * not.
     */
    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(mode, provider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(mode, cryptoProviderManager, provider);
    }

    /**
     * Passes the key array reference to the constructor; whatever the parent does with it decides
     * whether it is copied.
     */
    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(key, mode, provider);
    }

    public static TEl3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
      return new TEl3DESSymmetricCrypto(key, mode, cryptoProviderManager, provider);
    }

    /**
     * The body is empty, so the class's static initializer has no other effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }

  /**
   * A typed invoker for the `(int, mode, provider)` shape of `create__fpcvirtualclassmethod__`;
   * `invoke` fixes the argument order and the return type.
   */
  private static final class CreateInvoker1500 extends FpcBaseProcVarType {

        /**
         * Gives `create` an empty instance to receive the state of the resolved invoker through
         * `fpcDeepCopy`.
         */
        public CreateInvoker1500() {
        }

        /**
         * Hands the target object, method name and parameter types to the base type; `create`
         * passes cls as the target.
         */
        public CreateInvoker1500(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1500(TMethod arg) {
            super(arg);
        }

        /**
         * keyLength is autoboxed to an Integer in the argument array. The cast throws
         * `ClassCastException` if the resolved method returns something that is not a
         * TEl3DESSymmetricCrypto.
         */
        public final TEl3DESSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { keyLength, mode, provider });
        }
    }

    // Resolves create__fpcvirtualclassmethod__ on the given class and invokes it through a copied proc var
    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    		// Example: for `create(TEl3DESSymmetricCrypto.class, 24, mode, provider)` the lookup
    		// types are Class, int, mode and provider. That matches the
    		// `create__fpcvirtualclassmethod__` at 173, which returns `new
    		// TEl3DESSymmetricCrypto(24, mode, provider)`. The lookup list starts with Class,
    		// while `invoke` supplies only the three arguments after it.
    		CreateInvoker1500 createInvoker = new CreateInvoker1500();
        (new CreateInvoker1500(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        // This is the same object as createInvoker, not a second copy; the only copy is the
        // `fpcDeepCopy` into the empty instance.
        CreateInvoker1500 copiedInvoker = createInvoker;
        return copiedInvoker.invoke(keyLength, mode, provider);
    }
  /**
   * The key-array counterpart of CreateInvoker1500, with the same three constructors and a typed
   * `invoke`.
   */
  private static final class CreateInvoker1510 extends FpcBaseProcVarType {

        public CreateInvoker1510() {
        }

        public CreateInvoker1510(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1510(TMethod arg) {
            super(arg);
        }

        /**
         * The key is placed in the argument array as a single element, not spread out, so the byte
         * array stays intact.
         */
        public final TEl3DESSymmetricCrypto invoke(byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { key, mode, provider });
        }
    }

    /**
     * `Class.forName("[B")` yields `byte[].class`, which is why this overload declares
     * `ClassNotFoundException`. The rest follows the same resolve, copy and invoke steps as the
     * key-length overload.
     */
    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    		CreateInvoker1510 createInvoker = new CreateInvoker1510();
        (new CreateInvoker1510(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        CreateInvoker1510 copiedInvoker = createInvoker;
        return copiedInvoker.invoke(key, mode, provider);
    }
  /**
   * The invoker for the `(mode, provider)` shape, with neither a key nor a key length.
   */
  private static final class CreateInvoker1520 extends FpcBaseProcVarType {

        public CreateInvoker1520() {
        }

        public CreateInvoker1520(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1520(TMethod arg) {
            super(arg);
        }

        /**
         * Passes only the mode and provider; the resolved target on this class ends in the
         * constructor that sets FAlgID.
         */
        public final TEl3DESSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { mode, provider });
        }
    }

    /**
     * With this class as cls, the result is built by the two-argument mode constructor, so FAlgID
     * holds the value assigned there.
     */
    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    		CreateInvoker1520 createInvoker = new CreateInvoker1520();
        (new CreateInvoker1520(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        CreateInvoker1520 copiedInvoker = createInvoker;
        return copiedInvoker.invoke(mode, provider);
    }
  /**
   * The invoker for the key-length shape that also carries a provider manager.
   */
  private static final class CreateInvoker1530 extends FpcBaseProcVarType {

        public CreateInvoker1530() {
        }

        public CreateInvoker1530(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1530(TMethod arg) {
            super(arg);
        }

        /**
         * The argument order must match the lookup list in `create`: key length, mode, manager,
         * then provider.
         */
        public final TEl3DESSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { keyLength, mode, cryptoProviderManager, provider });
        }
    }

    /**
     * The lookup list adds the manager class between the mode and the provider, so it resolves the
     * overload at 177 rather than the one at 173.
     */
    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
    		CreateInvoker1530 createInvoker = new CreateInvoker1530();
        (new CreateInvoker1530(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        CreateInvoker1530 copiedInvoker = createInvoker;
        return copiedInvoker.invoke(keyLength, mode, cryptoProviderManager, provider);
    }
  /**
   * The invoker for the key-array shape with a provider manager.
   */
  private static final class CreateInvoker1540 extends FpcBaseProcVarType {

        public CreateInvoker1540() {
        }

        public CreateInvoker1540(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1540(TMethod arg) {
            super(arg);
        }

        public final TEl3DESSymmetricCrypto invoke(byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { key, mode, cryptoProviderManager, provider });
        }
    }

    /**
     * Uses `Class.forName("[B")` as the key-array overload above does, so it also declares
     * `ClassNotFoundException`.
     */
    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte [] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    		CreateInvoker1540 createInvoker = new CreateInvoker1540();
        (new CreateInvoker1540(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        CreateInvoker1540 copiedInvoker = createInvoker;
        return copiedInvoker.invoke(key, mode, cryptoProviderManager, provider);
    }
  /**
   * The invoker for the mode, manager and provider shape; it has no key or key length.
   */
  private static final class CreateInvoker1550 extends FpcBaseProcVarType {

        public CreateInvoker1550() {
        }

        public CreateInvoker1550(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1550(TMethod arg) {
            super(arg);
        }

        public final TEl3DESSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { mode, cryptoProviderManager, provider });
        }
    }

    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
    		// Like the two-argument create, this overload reaches a constructor that sets FAlgID.
    		CreateInvoker1550 createInvoker = new CreateInvoker1550();
        (new CreateInvoker1550(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        // Alias of createInvoker, now holding the copied state from the resolved invoker.
        CreateInvoker1550 copiedInvoker = createInvoker;
        return copiedInvoker.invoke(mode, cryptoProviderManager, provider);
    }
  /**
   * The invoker for the shape with both a key length and a block size, without a manager.
   */
  private static final class CreateInvoker1576 extends FpcBaseProcVarType {

        public CreateInvoker1576() {
        }

        public CreateInvoker1576(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1576(TMethod arg) {
            super(arg);
        }

        /**
         * Both ints are boxed in order, so keyLength and blockSize must not be swapped; the lookup
         * cannot tell them apart by type.
         */
        public final TEl3DESSymmetricCrypto invoke(int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { keyLength, blockSize, mode, provider });
        }
    }

    /**
     * `Integer.TYPE` appears twice because both leading values are primitive ints. The lookup
     * matches the `create__fpcvirtualclassmethod__` at 165, which calls the block-size
     * constructor.
     */
    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
    		CreateInvoker1576 createInvoker = new CreateInvoker1576();
        (new CreateInvoker1576(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        CreateInvoker1576 copiedInvoker = createInvoker;
        return copiedInvoker.invoke(keyLength, blockSize, mode, provider);
    }
  /**
   * The invoker for the key length, block size and manager shape, the longest of the eight.
   */
  private static final class CreateInvoker1586 extends FpcBaseProcVarType {

        public CreateInvoker1586() {
        }

        public CreateInvoker1586(Object selfArg, String methodName, Class<?>[] paramTypes) {
            super(selfArg, methodName, paramTypes);
        }

        public CreateInvoker1586(TMethod arg) {
            super(arg);
        }

        public final TEl3DESSymmetricCrypto invoke(int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
            return (TEl3DESSymmetricCrypto) invokeObjectFunc(new Object [] { keyLength, blockSize, mode, cryptoProviderManager, provider });
        }
    }

    /**
     * Resolves the target at 169 by its six-entry parameter list, then calls it through the copied
     * invoker as the other overloads do.
     */
    public static TEl3DESSymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockSize, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider provider) {
    		CreateInvoker1586 createInvoker = new CreateInvoker1586();
        (new CreateInvoker1586(cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class })).fpcDeepCopy(createInvoker);
        CreateInvoker1586 copiedInvoker = createInvoker;
        // The result comes straight from the resolved method after the cast inside `invoke`; no
        // further setup is done here.
        return copiedInvoker.invoke(keyLength, blockSize, mode, cryptoProviderManager, provider);
    }
}
