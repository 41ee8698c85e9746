/*
 * Defines a TElSymmetricCrypto subclass whose constructors all forward to the superclass, two of
 * them also setting FAlgID to 28693. The static create overloads take a class object and build a
 * procedure variable bound to that class's create__fpcvirtualclassmethod__ overload, looked up by
 * name and parameter types. They copy it into a fresh holder with fpcDeepCopy and invoke it with
 * the remaining arguments. Each create__fpcvirtualclassmethod__ overload ignores its class
 * argument and calls the matching constructor here. The getDefaultKeyAndBlockLengths and
 * isAlgorithmSupported statics forward every argument, the class object included, to the
 * same-named superclass statics.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Declares no fields of its own; FAlgID, written by two of the constructors, is inherited.
 */
public class TElSerpentSymmetricCrypto extends TElSymmetricCrypto
{
  /**
   * Key size and mode pass straight to the superclass, so any check of the key size happens there
   * and not in this class.
   */
  public TElSerpentSymmetricCrypto(int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    super(AKeySize,AMode,AProvider);
  }
  
  /**
   * Takes key material instead of a size; this constructor hands the array reference to the
   * superclass unchanged.
   */
  public TElSerpentSymmetricCrypto(byte[]  key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    super(key,AMode,AProvider);
  }
  
  /**
   * Only mode and provider are given. The FAlgID write below runs after super(...) returns, as
   * Java requires, so it replaces any value the superclass constructor stored.
   */
  public TElSerpentSymmetricCrypto(TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    super(AMode,AProvider);
    // This constructor and the mode, manager and provider one assign FAlgID in this class. The other constructors leave it to the
    // superclass.
    FAlgID = 28693;
  }
  
  /**
   * Same as the key-size constructor above, with a provider manager passed to the superclass ahead
   * of the provider.
   */
  public TElSerpentSymmetricCrypto(int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    super(AKeySize,AMode,AManager,AProvider);
  }
  
  /**
   * Key-array form with a provider manager; argument order matches the manager overload of the
   * superclass.
   */
  public TElSerpentSymmetricCrypto(byte[]  key, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    super(key,AMode,AManager,AProvider);
  }
  
  public TElSerpentSymmetricCrypto(TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    super(AMode,AManager,AProvider);
    // Same fixed value as the mode-and-provider constructor; if one changes, the other must change
    // with it or instances differ by which constructor built them.
    FAlgID = 28693;
  }
  
  /**
   * No-argument form; FAlgID and all other state are left to the superclass no-argument
   * constructor.
   */
  public TElSerpentSymmetricCrypto()
  {
    super();
  }
  
  /**
   * The constructors taking both a key size and a block size are the only ones that let the caller
   * choose the block size; the others pass none.
   */
  public TElSerpentSymmetricCrypto(int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    super(AKeySize,ABlockSize,AMode,AProvider);
  }
  
  /**
   * Block-size form with a provider manager inserted before the provider.
   */
  public TElSerpentSymmetricCrypto(int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    super(AKeySize,ABlockSize,AMode,AManager,AProvider);
  }
  
  
  /**
   * Runs once during class initialisation, before any static method of this class is reached.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Has no body, so class initialisation does no further work here.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Procedure-variable holder whose invoke signature matches the (key size, mode, provider) create
   * form; the other nested holders repeat this pattern with other argument lists.
   */
  private static final class CreateIntModeProvider extends FpcBaseProcVarType
  {

    /**
     * Empty holder; create fills it by copying a bound instance into it with fpcDeepCopy.
     */
    public CreateIntModeProvider()
    {
      super();
    }

    /**
     * Binds to the method of object with the given name and parameter types; create passes a Class
     * object here, so the target is that class's static overload.
     */
    public CreateIntModeProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    /**
     * Builds the holder from an already resolved TMethod.
     */
    public CreateIntModeProvider(TMethod method)
    {
      super(method);
    }

    /**
     * The int key size is autoboxed to Integer inside the argument array; the returned object is
     * cast, so a result that is not a TElSerpentSymmetricCrypto throws ClassCastException.
     */
    public final TElSerpentSymmetricCrypto invoke(int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
    {
      return (TElSerpentSymmetricCrypto)invokeObjectFunc(new Object[]{AKeySize, AMode, AProvider});
    }
  }

  // Dispatches to create__fpcvirtualclassmethod__ of the given class through a reflective procedure variable
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    // This holder is the one invoked, after the bound temporary on the next line is copied into
    // it.
    CreateIntModeProvider pr = new CreateIntModeProvider();

    // The type list starts with Class.class to match the leading _CLS parameter of the target
    // overloads, and uses the primitive int.class because the target parameter is int, not
    // Integer.
    new CreateIntModeProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    // With CLS equal to this class, the call ends in the (key size, mode, provider) constructor
    // and returns the new instance.
    return pr.invoke(AKeySize, AMode, AProvider);
  }
  

  /**
   * Holder for the (key size, mode, manager, provider) form.
   */
  private static final class CreateIntModeManagerProvider extends FpcBaseProcVarType
  {

    public CreateIntModeManagerProvider()
    {
      super();
    }

    public CreateIntModeManagerProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    public CreateIntModeManagerProvider(TMethod method)
    {
      super(method);
    }

    public final TElSerpentSymmetricCrypto invoke(int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
      return (TElSerpentSymmetricCrypto)invokeObjectFunc(new Object[]{AKeySize, AMode, AManager, AProvider});
    }
  }

  /**
   * Same dispatch as the three-argument form; the manager sits before the provider both in the
   * type list and in the argument array, and the two orders must agree for the bound overload to
   * receive its arguments in place.
   */
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    CreateIntModeManagerProvider pr = new CreateIntModeManagerProvider();

    new CreateIntModeManagerProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    return pr.invoke(AKeySize, AMode, AManager, AProvider);
  }
  
  /**
   * Holder for the (mode, provider) form, which carries neither key nor key size.
   */
  private static final class CreateModeProvider extends FpcBaseProcVarType
  {

    public CreateModeProvider()
    {
      super();
    }

    public CreateModeProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    public CreateModeProvider(TMethod method)
    {
      super(method);
    }

    public final TElSerpentSymmetricCrypto invoke(TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
    {
      return (TElSerpentSymmetricCrypto)invokeObjectFunc(new Object[]{AMode, AProvider});
    }
  }

  /**
   * With CLS equal to this class, the call ends in the mode-and-provider constructor, so the
   * returned object has FAlgID set to 28693.
   */
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    CreateModeProvider pr = new CreateModeProvider();

    new CreateModeProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    return pr.invoke(AMode, AProvider);
  }
  
  /**
   * Holder for the (mode, manager, provider) form.
   */
  private static final class CreateModeManagerProvider extends FpcBaseProcVarType
  {

    public CreateModeManagerProvider()
    {
      super();
    }

    public CreateModeManagerProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    public CreateModeManagerProvider(TMethod method)
    {
      super(method);
    }

    public final TElSerpentSymmetricCrypto invoke(TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
      return (TElSerpentSymmetricCrypto)invokeObjectFunc(new Object[]{AMode, AManager, AProvider});
    }
  }

  /**
   * With CLS equal to this class this reaches the mode, manager and provider constructor, the
   * other one that assigns FAlgID.
   */
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    CreateModeManagerProvider pr = new CreateModeManagerProvider();

    new CreateModeManagerProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    return pr.invoke(AMode, AManager, AProvider);
  }
  
  /**
   * Holder for the (key array, mode, provider) form.
   */
  private static final class CreateBytesModeProvider extends FpcBaseProcVarType
  {

    public CreateBytesModeProvider()
    {
      super();
    }

    public CreateBytesModeProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    public CreateBytesModeProvider(TMethod method)
    {
      super(method);
    }

    /**
     * The key array goes into the argument array as a single element because the Object[] is built
     * explicitly rather than through varargs.
     */
    public final TElSerpentSymmetricCrypto invoke(byte[] AKey, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
    {
      return (TElSerpentSymmetricCrypto)invokeObjectFunc(new Object[]{AKey, AMode, AProvider});
    }
  }

  /**
   * Declares ClassNotFoundException because Class.forName is called to obtain the byte-array class
   * for the lookup.
   */
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, byte[] AKey, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
  {
    CreateBytesModeProvider pr = new CreateBytesModeProvider();

    // Class.forName("[B") resolves the JVM binary name of byte[], the same class as byte[].class,
    // matching the byte AKey[] parameter of the target overload.
    new CreateBytesModeProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    return pr.invoke(AKey, AMode, AProvider);
  }
  
  /**
   * Holder for the (key array, mode, manager, provider) form.
   */
  private static final class CreateBytesModeManagerProvider extends FpcBaseProcVarType
  {

    public CreateBytesModeManagerProvider()
    {
      super();
    }

    public CreateBytesModeManagerProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    public CreateBytesModeManagerProvider(TMethod method)
    {
      super(method);
    }

    public final TElSerpentSymmetricCrypto invoke(byte[] AKey, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
      return (TElSerpentSymmetricCrypto)invokeObjectFunc(new Object[]{AKey, AMode, AManager, AProvider});
    }
  }

  /**
   * Byte-key dispatch with a provider manager; like the three-argument byte form it can throw
   * ClassNotFoundException from Class.forName.
   */
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, byte[] AKey, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
  {
    CreateBytesModeManagerProvider pr = new CreateBytesModeManagerProvider();

    new CreateBytesModeManagerProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    return pr.invoke(AKey, AMode, AManager, AProvider);
  }
  


  /**
   * Holder for the (key size, block size, mode, provider) form.
   */
  private static final class CreateIntIntModeProvider extends FpcBaseProcVarType
  {

    public CreateIntIntModeProvider()
    {
      super();
    }

    public CreateIntIntModeProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    public CreateIntIntModeProvider(TMethod method)
    {
      super(method);
    }

    public final TElSerpentSymmetricCrypto invoke(int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
    {
      // Both ints are boxed in the order key size, block size, matching the two int.class entries
      // of the type list.
      return (TElSerpentSymmetricCrypto) invokeObjectFunc(new Object[]{AKeySize, ABlockSize, AMode, AProvider});
    }
  }

  /**
   * Example: with CLS equal to this class, key size 256 and block size 128, this ends in new
   * TElSerpentSymmetricCrypto(256, 128, AMode, AProvider).
   */
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    CreateIntIntModeProvider pr = new CreateIntIntModeProvider();

    new CreateIntIntModeProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    return pr.invoke(AKeySize, ABlockSize, AMode, AProvider);
  }

  private static final class CreateIntIntModeManagerProvider extends FpcBaseProcVarType
  {

    public CreateIntIntModeManagerProvider()
    {
      super();
    }

    public CreateIntIntModeManagerProvider(Object object, String methodName, Class[] parameters)
    {
      super(object, methodName, parameters);
    }

    public CreateIntIntModeManagerProvider(TMethod method)
    {
      super(method);
    }

    public final TElSerpentSymmetricCrypto invoke(int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
    {
      return (TElSerpentSymmetricCrypto)invokeObjectFunc(new Object[]{AKeySize, ABlockSize, AMode, AManager, AProvider});
    }
  }

  /**
   * Six-argument form; the two int slots and the manager-before-provider order must stay aligned
   * with the type list on the bind line.
   */
  public static TElSerpentSymmetricCrypto create(Class<? extends TElSymmetricCrypto> CLS, int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    CreateIntIntModeManagerProvider pr = new CreateIntIntModeManagerProvider();

    new CreateIntIntModeManagerProvider(CLS, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pr);
    return pr.invoke(AKeySize, ABlockSize, AMode, AManager, AProvider);
  }
  

  /**
   * Ignores _CLS and always builds this class; the leading Class parameter exists so the
   * reflective lookup in create, which lists Class.class first, finds this overload.
   */
  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AKeySize, ABlockSize, AMode, AProvider);
  }

  /**
   * Same as above with a provider manager; pairs with the six-argument create.
   */
  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, int ABlockSize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AKeySize, ABlockSize, AMode, AManager, AProvider);
  }
  
  /**
   * Target of the (key size, mode, provider) create; the result keeps whatever FAlgID the
   * superclass sets.
   */
  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AKeySize, AMode, AProvider);
  }

  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AKeySize, AMode, AManager, AProvider);
  }

  /**
   * Target of the (mode, provider) create; goes through the constructor that sets FAlgID.
   */
  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AMode, AProvider);
  }

  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AMode, AManager, AProvider);
  }

  /**
   * Uses the byte AKey[] array syntax, which has the same type as byte[] and so matches the "[B"
   * class in the lookup.
   */
  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, byte AKey[], TSBSymmetricCryptoMode AMode, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AKey,AMode,AProvider);
  }

  public static TElSerpentSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, byte AKey[], TSBSymmetricCryptoMode AMode, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    return new TElSerpentSymmetricCrypto(AKey,AMode,AManager,AProvider);
  }


  /**
   * Static methods hide rather than override, so this is reached only through a call that names
   * this class; _CLS is forwarded unchanged, leaving any per-class choice of lengths to the
   * superclass.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProvider AProvider)
  {
    // The TElSymmetricCrypto qualifier is needed: an unqualified call would resolve to this same
    // method and recurse without end.
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_CLS, AKeySize, ADefaultLengths, AProvider);
  }

  protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_CLS, AKeySize, ADefaultLengths, AManager, AProvider);
  }

  /**
   * Algorithm-identifier form; the lengths are filled into ADefaultLengths by the superclass
   * method, not returned.
   */
  protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_CLS, AAlgID, ADefaultLengths, AProvider);
  }

  protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_CLS, AAlgID, ADefaultLengths, AManager, AProvider);
  }

  /**
   * Forwards to the superclass method of the same name, again qualified so it does not call
   * itself.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProvider AProvider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_CLS, AKeySize, ADefaultLengths, AProvider);
  }

  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_CLS, AKeySize, ADefaultLengths, AManager, AProvider);
  }

  /**
   * Unlike the byte-array getDefaultKeyAndBlockLengths, this variant declares no checked
   * exception.
   */
  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProvider AProvider)
  {
     TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_CLS, AAlgID, ADefaultLengths, AProvider);
  }

  protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElSymmetricKeyAndBlockLengths ADefaultLengths, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
       TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_CLS, AAlgID, ADefaultLengths, AManager, AProvider);
  }

    

  /**
   * Returns the superclass answer unchanged for this key size and provider; nothing here narrows
   * or widens it.
   */
  protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElCustomCryptoProvider AProvider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported(_CLS, AKeySize, AProvider);
  }

  protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported(_CLS, AKeySize, AManager, AProvider);
  }

  /**
   * Identifier-based check, answered entirely by the superclass method with the same class object.
   */
  protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElCustomCryptoProvider AProvider) throws ClassNotFoundException
  {
    return TElSymmetricCrypto.isAlgorithmSupported(_CLS, AAlgID, AProvider);
  }

  protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider) throws ClassNotFoundException
  {
    return TElSymmetricCrypto.isAlgorithmSupported(_CLS, AAlgID, AManager, AProvider);
  }

  /**
   * Delegates to the same-named superclass static with _CLS unchanged, so the result depends only
   * on what the superclass does with that class object.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElCustomCryptoProvider AProvider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_CLS, AKeySize, AProvider);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, int AKeySize, TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_CLS, AKeySize, AManager, AProvider);
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElCustomCryptoProvider AProvider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_CLS, AAlgID, AProvider);
  }

  /**
   * Last of the forwarding statics; the manager comes before the provider, in the same order as
   * every other overload here.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _CLS, byte AAlgID[], TElCustomCryptoProviderManager AManager, TElCustomCryptoProvider AProvider)
  {
    return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_CLS, AAlgID, AManager, AProvider);
  }

}
