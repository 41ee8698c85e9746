/*
 * Adds a settable integer counter to the TElSymmetricCrypto base and otherwise defers to the base
 * class. The counter lives in FCounter until a provider context exists, after which getCounter
 * reads it from the context's SB_CTXPROP_CHACHA20_COUNTER property and setCounter writes both
 * places. Constructors forward to the base class, with three of them fixing the identifier at
 * 28708 and passing a null provider. The static create overloads resolve a
 * create__fpcvirtualclassmethod__ overload on the supplied class by name and parameter types, and
 * call it through a small typed wrapper class. The static length and support queries forward
 * unchanged to the base class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * The class that implements the ChaCha20 symmetric encryption algorithm.
 */
public class TElChaCha20SymmetricCrypto extends TElSymmetricCrypto
{
	   /**
	    * Counter used while FContext is null; once a context exists, getCounter ignores this field
	    * and reads the context property instead. It is reset to 0 by init.
	    */
	   int FCounter;

   /**
    * Runs once when the class loads; the helper it calls has an empty body, so loading the class
    * has no further effect here.
    */
   static
   {
   fpc_init_typed_consts_helper();
   }

  /** 
   * Constructs a ChaCha20 object; the algorithm identifier and the provider arguments are not used.
   */
public TElChaCha20SymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
   {
   // The base constructor gets the fixed value 28708 and a null provider whatever the caller
   // passed. FMode is then assigned from mode so the field holds the caller's mode whatever the
   // base constructor did with it.
   super(28708, mode, null);
   FMode = mode;
   }

  /** 
   * Constructs a ChaCha20 object; the algorithm OID and the provider arguments are not used.
   */
public TElChaCha20SymmetricCrypto(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
   {
   super(28708, mode, null);
   FMode = mode;
   }

  /** 
   * Constructs a ChaCha20 object; the provider argument is not used.
   */
public TElChaCha20SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
   {
   super(28708, mode, null);
   FMode = mode;
   }

/**
 * Unlike the shorter overloads, this one passes the caller's algorithm, manager and provider
 * straight to the base constructor, so the identifier is not replaced by 28708 here.
 */
public TElChaCha20SymmetricCrypto(int algorithm, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
   {
   super(algorithm, mode, manager, provider);
   FMode = mode;
   }

/**
 * Forwards the OID, manager and provider unchanged, then stores mode in FMode as the other
 * mode-taking constructors do.
 */
public TElChaCha20SymmetricCrypto(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
   {
   super(algOID, mode, manager, provider);
   FMode = mode;
   }

/**
 * Forwards mode, manager and provider unchanged, with no algorithm or OID argument, then stores
 * mode in FMode.
 */
public TElChaCha20SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
   {
   super(mode, manager, provider);
   FMode = mode;
   }

   /**
    * With a context, the property bytes are decoded as an integer starting at offset 0. For
    * example, after setCounter(5) on an object that has a context, both FCounter and the property
    * hold 5, and this returns the 5 read back from the context. Without a context, it returns
    * FCounter directly.
    */
   public final int getCounter()
   {
   return FContext == null ? FCounter : SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), null), 0);
   }

   /**
    * FCounter is always updated, so the value survives when no context is present yet. The context
    * property is written only when FContext is non-null, as an integer encoded into a byte buffer.
    */
   public final void setCounter(int Value)
   {
   FCounter = Value;
   if (FContext != null)
      FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_CHACHA20_COUNTER), SBCryptoProvUtils.getBufferFromInteger(Value));
   }

/**
 * The base init runs first, and FCounter is cleared afterwards, so any counter value set earlier
 * is lost when init is called.
 */
@Override
protected void init()
   {
   super.init();
   FCounter = 0;
   }

/**
 * No-argument constructor; it runs the base no-argument constructor and sets neither FMode nor
 * FCounter here.
 */
public TElChaCha20SymmetricCrypto() {
}

/**
 * Passes key length, block length, mode and provider to the base constructor; this constructor
 * assigns no field itself.
 */
public TElChaCha20SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
		        TElCustomCryptoProvider provider) {
		    super(keyLength, blockLength, mode, provider);
	}

/**
 * Same as the previous constructor, with a provider manager also passed through to the base class.
 */
public TElChaCha20SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
	        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
	    super(keyLength, blockLength, mode, manager, provider);
}

  /** 
   * Creates an instance of the given class through its virtual class constructor.
   */
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
	    TElCustomCryptoProvider provider)
	{
	  // An empty wrapper is created first, then a second wrapper bound to cls and to the method
	  // named create__fpcvirtualclassmethod__ is deep-copied into it. The type list starts with
	  // Class.class to match the cls parameter of the target overloads. Here {Class, int, int,
	  // mode, provider} selects the keyLength/blockLength overload. Because lookup goes through
	  // cls, the class passed in decides which method runs. A result that is not a
	  // TElChaCha20SymmetricCrypto fails the cast inside invoke.
	  __fpc_virtualclassmethod_pv_t2464 procVar = new __fpc_virtualclassmethod_pv_t2464();
	  new __fpc_virtualclassmethod_pv_t2464(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
	  return procVar.invoke(keyLength, blockLength, mode, provider);
	}
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
{
  // Same dispatch as above, with the manager type added to the list so the five-argument
  // keyLength/blockLength overload is the one matched.
  __fpc_virtualclassmethod_pv_t2474 procVar = new __fpc_virtualclassmethod_pv_t2474();
  new __fpc_virtualclassmethod_pv_t2474(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
  return procVar.invoke(keyLength, blockLength, mode, manager, provider);
}
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int algorithm, TSBSymmetricCryptoMode mode, 
	    TElCustomCryptoProvider provider)
	{
	  // The list {Class, int, mode, provider} matches the algorithm-identifier overload. The int
	  // is boxed into the argument array when invoke runs.
	  __fpc_virtualclassmethod_pv_t2388 procVar = new __fpc_virtualclassmethod_pv_t2388();
	  new __fpc_virtualclassmethod_pv_t2388(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
	  return procVar.invoke(algorithm, mode, provider);
	}
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int algorithm, TSBSymmetricCryptoMode mode, 
        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
{
  // Adds the manager type so the algorithm-plus-manager overload is matched rather than the
  // three-argument one.
  __fpc_virtualclassmethod_pv_t2418 procVar = new __fpc_virtualclassmethod_pv_t2418();
  new __fpc_virtualclassmethod_pv_t2418(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
  return procVar.invoke(algorithm, mode, manager, provider);
}
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
	  // The shortest list, {Class, mode, provider}, matches the overload that takes only a mode
	  // and a provider.
	  __fpc_virtualclassmethod_pv_t2408 procVar = new __fpc_virtualclassmethod_pv_t2408();
	  new __fpc_virtualclassmethod_pv_t2408(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
	  return procVar.invoke(mode, provider);
	}
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, 
	    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
{
  // Matches the mode, manager and provider overload; argument order in invoke must follow the type
  // list after its leading Class entry.
  __fpc_virtualclassmethod_pv_t2438 procVar = new __fpc_virtualclassmethod_pv_t2438();
  new __fpc_virtualclassmethod_pv_t2438(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
  return procVar.invoke(mode, manager, provider);
}
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] algOID, TSBSymmetricCryptoMode mode, 
        TElCustomCryptoProvider provider) throws ClassNotFoundException
{
  // Class.forName("[B") yields the byte[] class, which is why this overload declares
  // ClassNotFoundException. The OID array is passed through to the factory as given.
  __fpc_virtualclassmethod_pv_t2398 procVar = new __fpc_virtualclassmethod_pv_t2398();
  new __fpc_virtualclassmethod_pv_t2398(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
  return procVar.invoke(algOID, mode, provider);
}
public static TElChaCha20SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] algOID, TSBSymmetricCryptoMode mode, 
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException
{
  // Byte-array OID dispatch with a manager; the same byte[] type lookup applies, so the same
  // checked exception is declared.
  __fpc_virtualclassmethod_pv_t2428 procVar = new __fpc_virtualclassmethod_pv_t2428();
  new __fpc_virtualclassmethod_pv_t2428(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
  return procVar.invoke(algOID, mode, manager, provider);
}

/**
 * Factory bodies ignore cls and always construct this class with the remaining arguments, so each
 * one maps one-to-one onto a constructor with the same non-class parameters.
 */
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
        TElCustomCryptoProvider provider)
{
  return new TElChaCha20SymmetricCrypto(keyLength, blockLength, mode,provider);
}
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
{
  return new TElChaCha20SymmetricCrypto(keyLength, blockLength, mode, manager, provider);
}
/**
 * Goes through the constructor that substitutes 28708 and a null provider, so the algorithm and
 * provider given to create do not reach the base class on this path.
 */
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algorithm, TSBSymmetricCryptoMode mode, 
    TElCustomCryptoProvider provider)
{
  return new TElChaCha20SymmetricCrypto(algorithm, mode, provider);
}
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algorithm, TSBSymmetricCryptoMode mode, 
    TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
{
  return new TElChaCha20SymmetricCrypto(algorithm, mode, manager, provider);
}
/**
 * Also reaches a constructor that passes a null provider to the base class.
 */
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
	{
	  return new TElChaCha20SymmetricCrypto(mode, provider);
	}
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, 
	TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
{
  return new TElChaCha20SymmetricCrypto(mode,manager, provider);
}
/**
 * Reaches the OID constructor that substitutes 28708 and a null provider, so the OID given here is
 * not passed on.
 */
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls,byte[] algOID, TSBSymmetricCryptoMode mode, 
	    TElCustomCryptoProvider provider)
	{
	  return new TElChaCha20SymmetricCrypto( algOID, mode,provider);
	}
public static TElChaCha20SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls,byte[] algOID, TSBSymmetricCryptoMode mode, 
	TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
{
  return new TElChaCha20SymmetricCrypto( algOID, mode,manager, provider);
}

/**
 * Called from the static initializer; its body is empty.
 */
public static void fpc_init_typed_consts_helper()
{
}

/**
 * These overloads hand cls and every other argument to the base static method of the same name.
 * The result is therefore whatever the base class computes for that class.
 */
protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProvider provider)
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, ml, provider);
}
protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algorithm, ml, manager, provider);
}
protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProvider provider) throws ClassNotFoundException
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algOID, ml, provider);
}
protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider) throws ClassNotFoundException
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, algOID, ml, manager, provider);
}
/**
 * The __fpcvirtualclassmethod__ forms likewise forward to the matching base forms, so overriding
 * either name here changes only the path that calls it.
 */
protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProvider provider)
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithm, ml, provider);
}
protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algorithm, ml, manager, provider);
}
protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProvider provider)
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algOID, ml, provider);
}
protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElSymmetricKeyAndBlockLengths ml,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
{
   TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, algOID, ml, manager, provider);
}

/**
 * The answer is taken unchanged from the base class. The byte[] overloads declare
 * ClassNotFoundException because the base methods they call do.
 */
protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElCustomCryptoProvider provider)
{
  return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, provider);
}
protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
{
  return TElSymmetricCrypto.isAlgorithmSupported(cls, algorithm, manager, provider);
}
protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElCustomCryptoProvider provider) throws ClassNotFoundException
{
  return TElSymmetricCrypto.isAlgorithmSupported(cls, algOID, provider);
}
protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider) throws ClassNotFoundException
{
  return TElSymmetricCrypto.isAlgorithmSupported(cls, algOID, manager, provider);
}
/**
 * Forwarding counterparts of the support checks above; no class-specific rule is applied before
 * delegating.
 */
protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElCustomCryptoProvider provider)
{
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithm, provider);
}
protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int algorithm
,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
{
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algorithm, manager, provider);
}
protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElCustomCryptoProvider provider)
{
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algOID, provider);
}
protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] algOID
,TElCustomCryptoProviderManager manager,TElCustomCryptoProvider provider)
{
  return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, algOID, manager, provider);
}

  /**
   * Typed wrapper for the algorithm-plus-provider call. invoke packs its arguments into an Object
   * array in parameter order and casts the object returned by invokeObjectFunc.
   */
  private static final class __fpc_virtualclassmethod_pv_t2388 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2388() { }
	  public __fpc_virtualclassmethod_pv_t2388(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2388(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(int algorithm, TSBSymmetricCryptoMode mode, 
    	        TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{algorithm, mode, provider});
      }
    }
  /**
   * Wrapper for the byte-array OID call without a manager; the array itself is placed in the
   * argument list.
   */
  private static final class __fpc_virtualclassmethod_pv_t2398 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2398() { }
	  public __fpc_virtualclassmethod_pv_t2398(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2398(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(byte[] algOID, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{algOID, mode, provider});
      }
    }
  /**
   * Wrapper for the two-argument mode and provider call.
   */
  private static final class __fpc_virtualclassmethod_pv_t2408 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2408() { }
	  public __fpc_virtualclassmethod_pv_t2408(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2408(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{mode, provider});
      }
    }
  /**
   * Wrapper for the algorithm, mode, manager and provider call.
   */
  private static final class __fpc_virtualclassmethod_pv_t2418 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2418() { }
	  public __fpc_virtualclassmethod_pv_t2418(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2418(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(int algorithm, TSBSymmetricCryptoMode mode,
    	        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{algorithm, mode, manager, provider});
      }
    }
  /**
   * Wrapper for the byte-array OID call with a manager.
   */
  private static final class __fpc_virtualclassmethod_pv_t2428 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2428() { }
	  public __fpc_virtualclassmethod_pv_t2428(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2428(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(byte[] algOID, TSBSymmetricCryptoMode mode,
    	        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{algOID, mode, manager, provider});
      }
    }
  /**
   * Wrapper for the mode, manager and provider call.
   */
  private static final class __fpc_virtualclassmethod_pv_t2438 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2438() { }
	  public __fpc_virtualclassmethod_pv_t2438(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2438(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(TSBSymmetricCryptoMode mode,TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{mode, manager, provider});
      }
    }
  /**
   * Wrapper for the keyLength/blockLength call without a manager. Its two ints are boxed in
   * keyLength, blockLength order, the order the type list in create gives after Class.
   */
  private static final class __fpc_virtualclassmethod_pv_t2464 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2464() { }
	  public __fpc_virtualclassmethod_pv_t2464(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2464(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
    	        TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{keyLength, blockLength,mode, provider});
      }
    }
  /**
   * Wrapper for the keyLength/blockLength call with a manager; its argument order matches the
   * five-entry type list used in create, leading Class aside.
   */
  private static final class __fpc_virtualclassmethod_pv_t2474 extends FpcBaseProcVarType
  {
	  public __fpc_virtualclassmethod_pv_t2474() { }
	  public __fpc_virtualclassmethod_pv_t2474(Object target, String methodName, Class<?>[] plist) { super(target, methodName, plist); }
      public __fpc_virtualclassmethod_pv_t2474(TMethod m) { super(m); }
      public final TElChaCha20SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, 
    	        TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
      {
        return (TElChaCha20SymmetricCrypto)invokeObjectFunc(new Object[]{keyLength, blockLength,mode,manager, provider});
      }
    }
}
