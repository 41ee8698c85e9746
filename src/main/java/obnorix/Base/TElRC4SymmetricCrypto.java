/*
 * Defines a subclass of TElSymmetricCrypto that adds one integer setting, FSkipKeystreamBytes, and
 * hands construction, initialization and the class-level queries to the base class. Instances come
 * from its constructors or from the static create overloads. Each create overload binds a
 * procedure variable to a create__fpcvirtualclassmethod__ method through the given class object
 * and invokes it, and that target calls the matching constructor. Only the two mode-only
 * constructors set the algorithm identifier and force cmDefault; the others leave those fields to
 * the base. init clears the skip count, and the setter can change it afterward.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElRC4SymmetricCrypto extends TElSymmetricCrypto {
   /**
    * Holds the value given to setSkipKeystreamBytes. init resets it to 0, and within this class
    * only the getter reads it.
    */
   int FSkipKeystreamBytes;

   static {
      // Runs once when the class loads. The helper it calls has an empty body, so the call changes
      // no state here.
      fpc_init_typed_consts_helper();
   }

   /**
    * The key-size, key-array and key-and-block constructors only forward to the matching super
    * constructor. FAlgID and FMode therefore keep whatever the base assigns, unlike in the
    * mode-only forms.
    */
   public TElRC4SymmetricCrypto(int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(keyBytes, mode, manager, provider);
   }

   public TElRC4SymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(key, mode, manager, provider);
   }

   public TElRC4SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(mode, manager, provider);
      // Both assignments come after super(...) because Java requires the super call first. They
      // overwrite whatever the base constructor stored in these fields.
      FAlgID = 28673;
      FMode = TSBSymmetricCryptoMode.cmDefault;
   }

   /**
    * Each getDefaultKeyAndBlockLengths and isAlgorithmSupported overload below passes its
    * arguments unchanged to the same-signature static in TElSymmetricCrypto. cls is passed on as
    * received, so the base still sees the caller's class rather than this one.
    */
   protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int minKeyBytes, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, minKeyBytes, result, provider);
   }

   protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, int minKeyBytes, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, minKeyBytes, result, manager, provider);
   }

   /**
    * The byte[] overloads declare ClassNotFoundException because the base methods they call
    * declare it. The byte[] forms with the __fpcvirtualclassmethod__ suffix declare no checked
    * exception.
    */
   protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider provider) throws ClassNotFoundException {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, result, provider);
   }

   protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, key, result, manager, provider);
   }

   /**
    * These __fpcvirtualclassmethod__ variants mirror the plain overloads. Each calls the base
    * method of the same name with identical arguments and fills result instead of returning a
    * value.
    */
   protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int minKeyBytes, TElSymmetricKeyAndBlockLengths result, 
           TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, minKeyBytes, result, provider);
   }

   protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int minKeyBytes, TElSymmetricKeyAndBlockLengths result, 
           TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, minKeyBytes, result, manager, provider);
   }

   protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, result, provider);
   }

   protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElSymmetricKeyAndBlockLengths result, 
           TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(cls, key, result, manager, provider);
   }

   /**
    * This class adds no check of keyBytes or key before deferring, so the answer is exactly the
    * base class's answer for cls.
    */
   protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported(cls, keyBytes, provider);
   }

   protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported(cls, keyBytes, manager, provider);
   }

   protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProvider provider) throws ClassNotFoundException {
      return TElSymmetricCrypto.isAlgorithmSupported(cls, key, provider);
   }

   protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProviderManager manager, 
           TElCustomCryptoProvider provider) throws ClassNotFoundException {
      return TElSymmetricCrypto.isAlgorithmSupported(cls, key, manager, provider);
   }

   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyBytes, provider);
   }

   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, keyBytes, manager, provider);
   }

   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, provider);
   }

   protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TElCustomCryptoProviderManager manager,
           TElCustomCryptoProvider provider) {
      return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(cls, key, manager, provider);
   }

   /**
    * Empty body; it exists only as the method the static initializer calls.
    */
   public static void fpc_init_typed_consts_helper() {
   }

   /**
    * Same pass-through pattern as the manager-aware constructors, with no manager argument.
    */
   public TElRC4SymmetricCrypto(int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(keyBytes, mode, provider);
   }

   public TElRC4SymmetricCrypto(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(key, mode, provider);
   }

   public TElRC4SymmetricCrypto(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(mode, provider);
      // This constructor and its manager variant set the algorithm identifier and force
      // cmDefault, overriding the mode the caller passed in.
      FAlgID = 28673;
      FMode = TSBSymmetricCryptoMode.cmDefault;
   }

   /**
    * Runs the base initialization first and then zeros the skip count, so any call to init leaves
    * the count at 0 whatever was set before.
    */
   protected void init() {
      super.init();
      FSkipKeystreamBytes = 0;
   }

   /**
    * Adds nothing to the base encryption setup, and the skip count is not consulted here.
    */
   public void initializeEncryption() {
      super.initializeEncryption();
   }

   /**
    * Pure delegation, matching initializeEncryption.
    */
   public void initializeDecryption() {
      super.initializeDecryption();
   }

   /**
    * Runs only the implicit no-argument super constructor, so FAlgID and FMode are not assigned
    * here.
    */
   public TElRC4SymmetricCrypto() {
   }

   public TElRC4SymmetricCrypto(int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      super(keyBytes, blockBytes, mode, provider);
   }

   public TElRC4SymmetricCrypto(int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      super(keyBytes, blockBytes, mode, manager, provider);
   }

   /**
    * Builds an empty procedure variable, then a second one bound to cls, the method name and a
    * parameter list that starts with Class.class. fpcDeepCopy copies the bound state into the
    * empty one, which is then invoked with the remaining arguments. With cls equal to this class,
    * the call lands on the method just below, which runs the four-argument constructor.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      CreateProcVarIntIntModeProvider procVar = new CreateProcVarIntIntModeProvider();
      // The bound temporary is used only as the source of the copy and is not invoked itself; only
      // procVar receives the call.
      new CreateProcVarIntIntModeProvider(cls, "create__fpcvirtualclassmethod__",
         new Class[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
      return procVar.invoke(keyBytes, blockBytes, mode, provider);
   }

   /**
    * Calls the constructor directly with no checks, so keyBytes and blockBytes reach the base
    * constructor exactly as given.
    */
   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return new TElRC4SymmetricCrypto(keyBytes, blockBytes, mode, provider);
   }

   /**
    * Same bind, copy and invoke sequence as the overload without a manager, with the manager type
    * inserted before the provider in both the parameter list and the invoke arguments.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      CreateProcVarIntIntModeManagerProvider procVar = new CreateProcVarIntIntModeManagerProvider();
      new CreateProcVarIntIntModeManagerProvider(cls, "create__fpcvirtualclassmethod__",
         new Class[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
      return procVar.invoke(keyBytes, blockBytes, mode, manager, provider);
   }

   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElRC4SymmetricCrypto(keyBytes, blockBytes, mode, manager, provider);
   }

   /**
    * The parameter list has a single int after Class.class. It must match this target's signature,
    * or the lookup by name would reach a different overload.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      CreateProcVarIntModeManagerProvider procVar = new CreateProcVarIntModeManagerProvider();
      new CreateProcVarIntModeManagerProvider(cls, "create__fpcvirtualclassmethod__",
         new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
      return procVar.invoke(keyBytes, mode, manager, provider);
   }

   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElRC4SymmetricCrypto(keyBytes, mode, manager, provider);
   }

   /**
    * Resolves to the target below, which reaches one of the two constructors that fix FAlgID and
    * the mode.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      CreateProcVarModeManagerProvider procVar = new CreateProcVarModeManagerProvider();
      new CreateProcVarModeManagerProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }).fpcDeepCopy(procVar);
      return procVar.invoke(mode, manager, provider);
   }

   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      // Builds the instance through the manager-aware three-argument constructor, which sets
      // FAlgID and forces cmDefault like the two-argument form.
      return new TElRC4SymmetricCrypto(mode, manager, provider);
   }

   /**
    * Class.forName("[B") produces the byte[] class for the parameter list. That lookup is the
    * reason this overload throws ClassNotFoundException while the int-based overloads do not.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) throws ClassNotFoundException {
      CreateProcVarBytesModeManagerProvider procVar = new CreateProcVarBytesModeManagerProvider();
      new CreateProcVarBytesModeManagerProvider(
            cls,
            "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class }
         )
       .fpcDeepCopy(procVar);
      return procVar.invoke(key, mode, manager, provider);
   }

   /**
    * Passes the key array on as received; this class neither copies nor checks it.
    */
   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
      return new TElRC4SymmetricCrypto(key, mode, manager, provider);
   }

   /**
    * Four-entry parameter list. The types must line up one-to-one with the static target below,
    * including the leading Class for cls.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      CreateProcVarIntModeProvider procVar = new CreateProcVarIntModeProvider();
      new CreateProcVarIntModeProvider(
            cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }
         ).fpcDeepCopy(procVar);
      return procVar.invoke(keyBytes, mode, provider);
   }

   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return new TElRC4SymmetricCrypto(keyBytes, mode, provider);
   }

   /**
    * The shortest form: the list holds only Class, mode and provider, so invoke passes just mode
    * and provider.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      CreateProcVarModeProvider procVar = new CreateProcVarModeProvider();
      new CreateProcVarModeProvider(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class })
         .fpcDeepCopy(procVar);
      return procVar.invoke(mode, provider);
   }

   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      // Routes to the constructor that sets FAlgID and resets the mode to cmDefault.
      return new TElRC4SymmetricCrypto(mode, provider);
   }

   /**
    * Uses the same byte[] lookup as the manager overload, but the target here is the
    * three-argument key constructor without a manager.
    */
   public static TElRC4SymmetricCrypto create(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) throws ClassNotFoundException {
      CreateProcVarBytesModeProvider procVar = new CreateProcVarBytesModeProvider();
      new CreateProcVarBytesModeProvider(
            cls,
            "create__fpcvirtualclassmethod__",
            new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class }
         ).fpcDeepCopy(procVar);
      return procVar.invoke(key, mode, provider);
   }

   public static TElRC4SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> cls, byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
      return new TElRC4SymmetricCrypto(key, mode, provider);
   }

   /**
    * Returns the stored count, which is 0 after init until the setter changes it.
    */
   public final int getSkipKeystreamBytes() {
      return FSkipKeystreamBytes;
   }

   /**
    * Stores the value as given. A later call to init resets it to 0.
    */
   public final void setSkipKeystreamBytes(int value) {
      FSkipKeystreamBytes = value;
   }

   /**
    * Each nested procedure-variable class below types one create signature. invoke packs its
    * arguments into an Object array in declaration order, hands the array to invokeObjectFunc and
    * casts the result back to this class.
    */
   private static final class CreateProcVarBytesModeManagerProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         // The array order must match the bound parameter types that follow the leading Class
         // entry. If the bound method returns an object of another type, the cast throws
         // ClassCastException.
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { key, mode, manager, provider });
      }

      /**
       * Starts unbound; create fills it by deep copy from a bound instance.
       */
      public CreateProcVarBytesModeManagerProvider() {
      }

      /**
       * Binds to the named method on instance with these parameter types. The create overloads
       * pass the class object as instance.
       */
      public CreateProcVarBytesModeManagerProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      /**
       * Builds the variable from an existing TMethod instead of a lookup by name.
       */
      public CreateProcVarBytesModeManagerProvider(TMethod method) {
         super(method);
      }
   }

   /**
    * Signature without a manager for the key-array path: key, mode and provider, in that order.
    */
   private static final class CreateProcVarBytesModeProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { key, mode, provider });
      }

      public CreateProcVarBytesModeProvider() {
      }

      public CreateProcVarBytesModeProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      /**
       * Alternative to binding by name, mirroring the other procedure-variable classes.
       */
      public CreateProcVarBytesModeProvider(TMethod method) {
         super(method);
      }
   }

   /**
    * Carries no key data, only mode, manager and provider, for the mode-only create path.
    */
   private static final class CreateProcVarModeManagerProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { mode, manager, provider });
      }

      public CreateProcVarModeManagerProvider() {
      }

      public CreateProcVarModeManagerProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      public CreateProcVarModeManagerProvider(TMethod method) {
         super(method);
      }
   }

   /**
    * The two-argument variant, used by the shortest create overload.
    */
   private static final class CreateProcVarModeProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
         // The result comes from whichever create__fpcvirtualclassmethod__ the binding resolved,
         // cast back to this class.
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { mode, provider });
      }

      public CreateProcVarModeProvider() {
      }

      public CreateProcVarModeProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      public CreateProcVarModeProvider(TMethod method) {
         super(method);
      }
   }

   /**
    * Typed for the key-and-block sizes plus manager. In the array the two ints are autoboxed to
    * Integer values.
    */
   private static final class CreateProcVarIntIntModeManagerProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         // keyBytes precedes blockBytes, matching the order of the parameter list built in create.
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { keyBytes, blockBytes, mode, manager, provider });
      }

      public CreateProcVarIntIntModeManagerProvider() {
      }

      public CreateProcVarIntIntModeManagerProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      public CreateProcVarIntIntModeManagerProvider(TMethod m) {
         super(m);
      }
   }

   /**
    * Same as the class above, without the manager argument.
    */
   private static final class CreateProcVarIntIntModeProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(int keyBytes, int blockBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { keyBytes, blockBytes, mode, provider });
      }

      public CreateProcVarIntIntModeProvider() {
      }

      public CreateProcVarIntIntModeProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      public CreateProcVarIntIntModeProvider(TMethod m) {
         super(m);
      }
   }

   /**
    * Key-size variant with a manager; the single int is boxed like the others.
    */
   private static final class CreateProcVarIntModeManagerProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { keyBytes, mode, manager, provider });
      }

      public CreateProcVarIntModeManagerProvider() {
      }

      public CreateProcVarIntModeManagerProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      public CreateProcVarIntModeManagerProvider(TMethod m) {
         super(m);
      }
   }

   /**
    * Key-size variant without a manager, the last of the typed create signatures.
    */
   private static final class CreateProcVarIntModeProvider extends FpcBaseProcVarType {
      public final TElRC4SymmetricCrypto invoke(int keyBytes, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider) {
         // The three arguments go in the same order as the Class.class-led list built by the
         // matching create overload.
         return (TElRC4SymmetricCrypto)invokeObjectFunc(new Object[] { keyBytes, mode, provider });
      }

      public CreateProcVarIntModeProvider() {
      }

      public CreateProcVarIntModeProvider(Object instance, String methodName, Class[] parTypes) {
         super(instance, methodName, parTypes);
      }

      public CreateProcVarIntModeProvider(TMethod m) {
         super(m);
      }
   }
}
