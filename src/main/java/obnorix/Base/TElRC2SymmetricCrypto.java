/*
 * Builds RC2 symmetric cipher objects on top of TElSymmetricCrypto, adding only constructors,
 * static forwarders and factory methods. Each public create overload binds a small proc-var
 * wrapper to the method named create__fpcvirtualclassmethod__ on the class object passed in,
 * copies that binding into an empty wrapper and invokes it, so the class argument picks which
 * factory body runs. Each create__fpcvirtualclassmethod__ overload here ignores its class argument
 * and returns a new TElRC2SymmetricCrypto from the matching constructor. The
 * getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads pass every argument unchanged to
 * the same-named base methods.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Each constructor passes its arguments straight to the matching base constructor; overloads
 * differ only in whether they take a key length, a key array, key plus block length, or just a
 * mode, and whether a provider manager comes with the provider.
 */
public class TElRC2SymmetricCrypto extends TElSymmetricCrypto
{
    /**
     * The key length is forwarded as is; no range check on it is made in this class.
     */
    public TElRC2SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(keyLength, mode, provider);
    }

    public TElRC2SymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        super(key, mode, provider);
    }

    /**
     * Of all constructors in this class, only this one and the mode, manager and provider overload
     * assign FAlgID; the others leave it to the base class.
     */
    public TElRC2SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider){
        super(mode, provider);
        // RC2 algorithm identifier
        FAlgID = 0x7004;
    }

    public TElRC2SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super(keyLength, mode, providerManager, provider);
    }

    public TElRC2SymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super(key, mode, providerManager, provider);
    }

    public TElRC2SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        super(mode, providerManager, provider);
        // Assigned after super returns, so this value replaces any identifier the base constructor
        // may have stored, as in the mode and provider overload.
        FAlgID = 0x7004;
    }


	/**
	 * No explicit super call, so Java runs the base class's no-argument constructor and no mode,
	 * key or provider is set here.
	 */
	public TElRC2SymmetricCrypto(){

	}

    /**
     * Takes an explicit block length as well as the key length, and both go to the base without
     * adjustment.
     */
    public TElRC2SymmetricCrypto(
        int keyLength, 
        int blockLength, 
        TSBSymmetricCryptoMode mode, 
        TElCustomCryptoProvider provider)
    {
        super(keyLength, blockLength, mode, provider);
    }

    /**
     * Same as the key and block length overload, with a provider manager passed alongside the
     * provider.
     */
    public TElRC2SymmetricCrypto(
        int keyLength, 
        int blockLength, 
        TSBSymmetricCryptoMode mode, 
        TElCustomCryptoProviderManager providerManager, 
        TElCustomCryptoProvider provider)
    {
        super(keyLength, blockLength, mode, providerManager, provider);
    }
    
    /**
     * Static forwarder: cls is handed through unchanged, so the base method receives whichever
     * class the caller named rather than this one. Result is filled in by the base call; nothing
     * is returned here.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int reserved, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls,reserved, result, provider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int reserved, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, reserved, result, providerManager, provider);
    }

    /**
     * The byte-array overload passes the key itself instead of a reserved integer; a
     * ClassNotFoundException is allowed to propagate from this wrapper.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls,key, result, provider);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls,key, result, providerManager, provider);
    }

    /**
     * Forwards to the base's __fpcvirtualclassmethod__ variant, not to the plain
     * getDefaultKeyAndBlockLengths, so each call stays at the same-named level in the base class.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int reserved, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, reserved, result, provider);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int reserved, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, reserved, result, providerManager, provider);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, result, provider);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, result, providerManager, provider);
    }

    /**
     * Returns the base class's answer for cls unchanged; this class adds no support check of its
     * own.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int reserved, TElCustomCryptoProvider provider)
    {
       return TElSymmetricCrypto.isAlgorithmSupported(cls, reserved, provider);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int reserved, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, reserved, providerManager, provider);
    }

    /**
     * Key-based variant of the support query; a ClassNotFoundException from the base call reaches
     * the caller.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls,key, provider);
    }

    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(cls, key, providerManager, provider);
    }

    /**
     * Mirrors the plain isAlgorithmSupported overloads but calls the base's
     * __fpcvirtualclassmethod__ variants with identical arguments.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int reserved, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, reserved, provider);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int reserved, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, reserved, providerManager, provider);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, provider);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, providerManager, provider);
    }

    /**
     * Factory entry point: the returned object comes from a create__fpcvirtualclassmethod__ bound
     * through cls, not from a direct constructor call, so the class passed in decides which
     * factory body runs.
     */
    public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        // resolve the factory on the given class so that subclasses get their own instances
        CreateIntModeProvider procVar = new CreateIntModeProvider();
        // The Class array lists the target method's parameter types in order, starting with
        // Class.class for its class argument, and must match the parameter list of the
        // create__fpcvirtualclassmethod__ overload below with the same arguments. The bound
        // wrapper is a temporary whose state fpcDeepCopy copies into procVar, which is why procVar
        // has to exist first.
        new CreateIntModeProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
        // invoke passes only keyLength, mode and provider; the class argument is not in its array,
        // and keyLength is boxed to an Integer for the Object array.
        TElRC2SymmetricCrypto res = procVar.invoke(keyLength, mode, provider);
        return res;
    }

    /**
     * Target of the binding above; cls is not read, so this body builds a TElRC2SymmetricCrypto
     * through the key-length constructor whatever class is passed.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(keyLength, mode, provider);
    }

    /**
     * Same bind, copy and invoke sequence as the key-length factory, with the provider manager
     * added to both the type array and the invoke arguments.
     */
    public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        CreateIntModeManagerProvider procVar = new CreateIntModeManagerProvider();
        new CreateIntModeManagerProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
        return procVar.invoke(keyLength, mode, providerManager, provider);
    }

    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(keyLength, mode, providerManager, provider);
    }

    /**
     * Class.forName("[B") is the runtime name for byte[] and is what makes this overload declare
     * ClassNotFoundException; the key array is passed to invoke as one element of the argument
     * array, not spread out.
     */
    public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
    CreateBytesModeProvider procVar = new CreateBytesModeProvider();
    new CreateBytesModeProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
    TElRC2SymmetricCrypto result = procVar.invoke(key, mode, provider);
    return result;
  }

    /**
     * Ignores cls and constructs from the raw key through the key, mode and provider constructor.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(key, mode, provider);
    }

    /**
     * Byte-key factory with a provider manager; it also uses "[B" for the key type, hence the
     * declared ClassNotFoundException.
     */
    public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
        CreateBytesModeManagerProvider procVar = new CreateBytesModeManagerProvider();
        new CreateBytesModeManagerProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
        return procVar.invoke(key, mode, providerManager, provider);
    }

    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(key, mode, providerManager, provider);
    }

    /**
     * Mode-only factory; the create__fpcvirtualclassmethod__ below with these types builds through
     * the mode and provider constructor, which also sets FAlgID.
     */
    public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        CreateModeProvider procVar = new CreateModeProvider();
        new CreateModeProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
        TElRC2SymmetricCrypto result = procVar.invoke(mode, provider);
        return result;
    }

    /**
     * Delegates to the constructor that sets FAlgID to 0x7004 after the base constructor returns.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(mode, provider);
    }

    /**
     * Mode-only factory with a provider manager; it targets the four-parameter
     * create__fpcvirtualclassmethod__ through the same bind, copy and invoke order.
     */
    public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        CreateModeManagerProvider procVar = new CreateModeManagerProvider();
        new CreateModeManagerProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
        TElRC2SymmetricCrypto result = procVar.invoke(mode, providerManager, provider);
        return result;
    }

    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(mode, providerManager, provider);
    }

    /**
     * Key and block length factory; the type array carries two int.class entries, one per length,
     * ahead of the mode.
     */
    public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
    CreateIntIntModeProvider procVar = new CreateIntIntModeProvider();
    new CreateIntIntModeProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
    TElRC2SymmetricCrypto result = procVar.invoke(keyLength, blockLength, mode, provider);
        return result;
    }

  /**
   * Adds the provider manager to the key and block length factory; invoke receives five arguments
   * while the type array lists six, because the leading Class entry is not passed to invoke.
   */
  public static TElRC2SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
    CreateIntIntModeManagerProvider procVar = new CreateIntIntModeManagerProvider();
    new CreateIntIntModeManagerProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
    TElRC2SymmetricCrypto result = procVar.invoke(keyLength, blockLength, mode, providerManager, provider);
        return result;
    }

    /**
     * Target for the key and block length factory; cls is unused and both lengths go unchanged to
     * the constructor.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(keyLength, blockLength, mode, provider);
    }
    
    /**
     * Same as the previous target, with the provider manager passed on.
     */
    public static TElRC2SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return new TElRC2SymmetricCrypto(keyLength, blockLength, mode, providerManager, provider);
    }

/**
 * Typed wrapper over FpcBaseProcVarType for a function taking key length, mode and provider; each
 * of the eight nested wrappers here follows this shape and differs only in the invoke parameter
 * list.
 */
private static final class CreateIntModeProvider extends FpcBaseProcVarType {
    /**
     * Empty instance used in create as the fpcDeepCopy destination before invoke is called.
     */
    public CreateIntModeProvider() {

    }

    /**
     * Binds to the named method on _self with the given parameter types; create passes the class
     * object as _self.
     */
    public CreateIntModeProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    /**
     * Builds the wrapper from an existing TMethod; the create methods in this class use only the
     * name-based constructor and the empty one.
     */
    public CreateIntModeProvider(TMethod method) {
      super(method);
    }

    /**
     * invoke boxes keyLength, hands the argument array to invokeObjectFunc and casts the result,
     * so a return of any other type raises ClassCastException here.
     */
    public final TElRC2SymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {keyLength, mode, provider});
    }
  }

/**
 * Wrapper for the byte-key factory; the key array is placed as a single element of the argument
 * array.
 */
private static final class CreateBytesModeProvider extends FpcBaseProcVarType
  {
    public CreateBytesModeProvider() {

    }

    public CreateBytesModeProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    public CreateBytesModeProvider(TMethod method) {
      super(method);
    }

    public final TElRC2SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {key, mode, provider});
    }
  }

  /**
   * Wrapper for the mode-only factory, with two invoke arguments.
   */
  private static final class CreateModeProvider extends FpcBaseProcVarType
  {
    public CreateModeProvider() {

    }

    public CreateModeProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    public CreateModeProvider(TMethod method) {
      super(method);
    }

    public final TElRC2SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {mode, provider});
    }
  }

/**
 * Wrapper for the key-length factory that also takes a provider manager.
 */
private static final class CreateIntModeManagerProvider extends FpcBaseProcVarType 
  {
    public CreateIntModeManagerProvider() {

    }

    public CreateIntModeManagerProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    public CreateIntModeManagerProvider(TMethod method) {
      super(method);
    }

    public final TElRC2SymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {keyLength, mode, providerManager, provider});
    }
  }

/**
 * Wrapper for the byte-key factory with a provider manager.
 */
private static final class CreateBytesModeManagerProvider extends FpcBaseProcVarType
  {
    public CreateBytesModeManagerProvider() {

    }

    public CreateBytesModeManagerProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    public CreateBytesModeManagerProvider(TMethod method) {
      super(method);
    }

    public final TElRC2SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {key, mode, providerManager, provider});
    }
  }

  /**
   * Wrapper for the mode-only factory with a provider manager.
   */
  private static final class CreateModeManagerProvider extends FpcBaseProcVarType
  {
    public CreateModeManagerProvider() {

    }

    public CreateModeManagerProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    public CreateModeManagerProvider(TMethod method) {
      super(method);
    }

    public final TElRC2SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {mode, providerManager, provider});
    }
  }

/**
 * Wrapper for the key and block length factory; both ints are boxed in the order keyLength,
 * blockLength, which must follow the int.class order in the type array.
 */
private static final class CreateIntIntModeProvider extends FpcBaseProcVarType {
    public CreateIntIntModeProvider() {

    }

    public CreateIntIntModeProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    public CreateIntIntModeProvider(TMethod method) {
      super(method);
    }

    public final TElRC2SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {keyLength, blockLength, mode, provider});
    }
  }

/**
 * Key and block length wrapper with a provider manager, taking five invoke arguments.
 */
private static final class CreateIntIntModeManagerProvider extends FpcBaseProcVarType {
    public CreateIntIntModeManagerProvider() {

    }

    public CreateIntIntModeManagerProvider(Object _self, String _methodName, Class<?>[] paramTypes) {
      super(_self, _methodName, paramTypes);
    }

    public CreateIntIntModeManagerProvider(TMethod method) {
      super(method);
    }

    public final TElRC2SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) {
      return (TElRC2SymmetricCrypto)invokeObjectFunc(new Object[] {keyLength, blockLength, mode, providerManager, provider});
    }
  }
  static {
    // Runs once during class initialization; the helper it calls has an empty body, so loading
    // this class sets up no typed constants.
    fpc_init_typed_consts_helper();
  }
  /**
   * Public and empty; calling it again has no effect.
   */
  public static void fpc_init_typed_consts_helper() {
  }

}
