/*
 * Defines a TElSymmetricCrypto subclass whose only behaviour of its own is to set FAlgID to 28705
 * in the two constructors that take a mode but no key or key size. Every other constructor and
 * every static helper passes its arguments straight to TElSymmetricCrypto. Each static create
 * overload builds a typed wrapper from one of the private nested FpcBaseProcVarType subclasses,
 * binds it by name to a create__fpcvirtualclassmethod__ overload on the supplied class, and
 * invokes it. The create overloads, the wrappers and the create__fpcvirtualclassmethod__ overloads
 * come in matching triples with the same parameter list, so a change to one signature has to be
 * carried to the other two.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Declares no fields of its own; FAlgID and any other state are inherited from TElSymmetricCrypto.
 */
public class TElRabbitSymmetricCrypto extends TElSymmetricCrypto
{
    /**
     * Typed wrapper for the overload taking a key size, mode and provider; invoke boxes the int
     * into an Object[] for invokeObjectFunc and casts the result, so a bound method returning any
     * other non-null type fails with ClassCastException.
     */
    private static final class CreateIntModeProvider extends FpcBaseProcVarType
    {
        /**
         * Left unbound; each create method below creates one of these and passes it to fpcDeepCopy
         * before calling invoke on it.
         */
        public CreateIntModeProvider()
        {
        }

        /**
         * Binds to methodName on target, with parameterTypes choosing among overloads of that
         * name; the create methods pass a Class object as target.
         */
        public CreateIntModeProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        /**
         * Builds the wrapper from an existing TMethod, handed to the base unchanged.
         */
        public CreateIntModeProvider(TMethod method)
        {
            super(method);
        }

        public final TElRabbitSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{keyLength, mode, provider});
        }
    }
    /**
     * Same pattern as CreateIntModeProvider, but the first argument is a raw key byte array
     * instead of a key size.
     */
    private static final class CreateKeyModeProvider extends FpcBaseProcVarType
    {
        public CreateKeyModeProvider()
        {
        }

        public CreateKeyModeProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateKeyModeProvider(TMethod method)
        {
            super(method);
        }

        /**
         * The key array goes into the Object[] as is; no copy is made at this point.
         */
        public final TElRabbitSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{key, mode, provider});
        }
    }
    /**
     * Wrapper for the overloads that take only a mode and a provider, the ones that end in the
     * constructors setting FAlgID.
     */
    private static final class CreateModeProvider extends FpcBaseProcVarType
    {
        public CreateModeProvider()
        {
        }

        public CreateModeProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateModeProvider(TMethod method)
        {
            super(method);
        }

        public final TElRabbitSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{mode, provider});
        }
    }
    /**
     * Manager variant of CreateIntModeProvider; in every call the TElCustomCryptoProviderManager
     * sits between the mode and the provider.
     */
    private static final class CreateIntModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateIntModeManagerProvider()
        {
        }

        public CreateIntModeManagerProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateIntModeManagerProvider(TMethod method)
        {
            super(method);
        }

        public final TElRabbitSymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{keyLength, mode, manager, provider});
        }
    }
    /**
     * Manager variant of CreateKeyModeProvider, carrying key array, mode, manager and provider in
     * that order.
     */
    private static final class CreateKeyModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateKeyModeManagerProvider()
        {
        }

        public CreateKeyModeManagerProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateKeyModeManagerProvider(TMethod method)
        {
            super(method);
        }

        public final TElRabbitSymmetricCrypto invoke(byte[] key, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{key, mode, manager, provider});
        }
    }
    /**
     * Manager variant of CreateModeProvider, with three arguments.
     */
    private static final class CreateModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateModeManagerProvider()
        {
        }

        public CreateModeManagerProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateModeManagerProvider(TMethod method)
        {
            super(method);
        }

        public final TElRabbitSymmetricCrypto invoke(TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{mode, manager, provider});
        }
    }
    /**
     * Wrapper for the overloads that take both a key size and a block size ahead of the mode and
     * provider.
     */
    private static final class CreateTwoIntModeProvider extends FpcBaseProcVarType
    {
        public CreateTwoIntModeProvider()
        {
        }

        public CreateTwoIntModeProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateTwoIntModeProvider(TMethod method)
        {
            super(method);
        }

        /**
         * Both ints are boxed to Integer in the array, key size first, then block size.
         */
        public final TElRabbitSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{keyLength, blockLength, mode, provider});
        }
    }
    /**
     * Manager variant of CreateTwoIntModeProvider; with five arguments it is the widest of the
     * eight wrappers.
     */
    private static final class CreateTwoIntModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateTwoIntModeManagerProvider()
        {
        }

        public CreateTwoIntModeManagerProvider(Object target, String methodName, Class<?>[] parameterTypes)
        {
            super(target, methodName, parameterTypes);
        }

        public CreateTwoIntModeManagerProvider(TMethod method)
        {
            super(method);
        }

        public final TElRabbitSymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode mode, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider)
        {
            return (TElRabbitSymmetricCrypto)invokeObjectFunc(new Object[]{keyLength, blockLength, mode, manager, provider});
        }
    }
    /**
     * Passes the key size straight to the base; FAlgID is not assigned here, so it keeps whatever
     * the base constructor leaves.
     */
    public TElRabbitSymmetricCrypto(int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        super(KeySize, Mode, Provider);
    }

    /**
     * The key array goes to the base unchanged, and FAlgID is again left to the base.
     */
    public TElRabbitSymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        super(Key, Mode, Provider);
    }

    /**
     * Reached from create__fpcvirtualclassmethod__ with only mode and provider.
     */
    public TElRabbitSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        super(Mode, Provider);
        // This constructor and its manager variant assign FAlgID after super, so it replaces any
        // value the base constructor left.
        FAlgID = 28705;
    }

    /**
     * Manager counterpart of the key-size constructor; like it, it does not assign FAlgID.
     */
    public TElRabbitSymmetricCrypto(int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        super(KeySize, Mode, Manager, Provider);
    }

    public TElRabbitSymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        super(Key, Mode, Manager, Provider);
    }

    /**
     * Manager counterpart of the mode-only constructor; it assigns the same constant, so both
     * keyless paths agree on FAlgID.
     */
    public TElRabbitSymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        super(Mode, Manager, Provider);
        FAlgID = 28705;
    }

    /**
     * Takes no mode or provider and sets nothing beyond what the base constructor does.
     */
    public TElRabbitSymmetricCrypto()
    {
        super();
    }

    /**
     * Key size and block size both go to the base; no range check on either happens in this class.
     */
    public TElRabbitSymmetricCrypto(int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        super(KeySize, BlockSize, Mode, Provider);
    }

    public TElRabbitSymmetricCrypto(int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        super(KeySize, BlockSize, Mode, Manager, Provider);
    }

    // Virtual class constructors dispatch by name to create__fpcvirtualclassmethod__ on the given class
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        // Starts from an unbound wrapper; this is the object passed to fpcDeepCopy on the next
        // line and the one whose invoke is then called.
        CreateTwoIntModeProvider method = new CreateTwoIntModeProvider();
        // The type array lists the signature of the first create__fpcvirtualclassmethod__ overload
        // below, with Class.class first for objectClass and Integer.TYPE twice because those
        // parameters are primitive int, not Integer; if that overload's signature changes, this
        // array must change in step.
        new CreateTwoIntModeProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        // Returns whatever the bound overload returns, cast by invoke; when objectClass is this
        // class, the overload here builds a new instance from KeySize, BlockSize, Mode and
        // Provider.
        return method.invoke(KeySize, BlockSize, Mode, Provider);
    }

    /**
     * Manager form of the previous create; the manager type sits between mode and provider in the
     * type array, just as in the call.
     */
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        CreateTwoIntModeManagerProvider method = new CreateTwoIntModeManagerProvider();
        new CreateTwoIntModeManagerProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(KeySize, BlockSize, Mode, Manager, Provider);
    }

    /**
     * Key-size form without a block size, so the type array holds a single Integer.TYPE entry.
     */
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        CreateIntModeProvider method = new CreateIntModeProvider();
        new CreateIntModeProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(KeySize, Mode, Provider);
    }

    /**
     * Manager form of the key-size create, matched by CreateIntModeManagerProvider and its type
     * array.
     */
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        CreateIntModeManagerProvider method = new CreateIntModeManagerProvider();
        new CreateIntModeManagerProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(KeySize, Mode, Manager, Provider);
    }

    /**
     * Mode and provider only; through this class's own overload it ends in the constructor that
     * sets FAlgID to 28705.
     */
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        CreateModeProvider method = new CreateModeProvider();
        new CreateModeProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(Mode, Provider);
    }

    /**
     * Manager form of the mode-only create, ending, for this class, in the manager constructor
     * that also sets FAlgID.
     */
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        CreateModeManagerProvider method = new CreateModeManagerProvider();
        new CreateModeManagerProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(Mode, Manager, Provider);
    }

    /**
     * Class.forName("[B") resolves the JVM binary name of byte[], the same class as byte[].class,
     * and that lookup is why this overload declares ClassNotFoundException.
     */
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider) throws ClassNotFoundException
    {
        CreateKeyModeProvider method = new CreateKeyModeProvider();
        new CreateKeyModeProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(Key, Mode, Provider);
    }

    /**
     * Manager form of the key create, declaring ClassNotFoundException for the same Class.forName
     * lookup.
     */
    public static TElRabbitSymmetricCrypto create(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
    {
        CreateKeyModeManagerProvider method = new CreateKeyModeManagerProvider();
        new CreateKeyModeManagerProvider(objectClass, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(method);
        return method.invoke(Key, Mode, Manager, Provider);
    }

    /**
     * objectClass is ignored: this overload always builds a TElRabbitSymmetricCrypto, so a
     * subclass needs its own overload to get instances of itself.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(KeySize, BlockSize, Mode, Provider);
    }

    /**
     * Same as above with a manager; the five construction arguments pass through in order.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, int BlockSize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(KeySize, BlockSize, Mode, Manager, Provider);
    }

    /**
     * Target of the create overload with key size, mode and provider.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(KeySize, Mode, Provider);
    }

    /**
     * Target of the manager key-size create.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(KeySize, Mode, Manager, Provider);
    }

    /**
     * Routes to the mode-only constructor, one of the two paths that assigns FAlgID.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(Mode, Provider);
    }

    /**
     * Routes to the manager mode-only constructor, the other path that assigns FAlgID.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(Mode, Manager, Provider);
    }

    /**
     * The key array is handed to the constructor as is.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(Key, Mode, Provider);
    }

    /**
     * Manager key form; like the others here, it disregards objectClass.
     */
    public static TElRabbitSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return new TElRabbitSymmetricCrypto(Key, Mode, Manager, Provider);
    }

    /**
     * Runs once when the class is initialised; the helper it calls has an empty body here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Has no body, so class initialisation adds nothing beyond loading the class.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Forwards unchanged to the TElSymmetricCrypto overload, passing objectClass and the same
     * lengths reference, so the default lengths are whatever the base computes.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider Provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(objectClass, KeySize, lengths, Provider);
    }

    /**
     * Manager form, forwarded in the same way with the manager placed before the provider.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(objectClass, KeySize, lengths, Manager, Provider);
    }

    /**
     * The byte[] forms declare ClassNotFoundException, as the byte[] create overloads do, while
     * the __fpcvirtualclassmethod__ forms below declare none.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider Provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(objectClass, Key, lengths, Provider);
    }

    /**
     * Manager form of the key overload, forwarded unchanged.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(objectClass, Key, lengths, Manager, Provider);
    }

    /**
     * The __fpcvirtualclassmethod__ forms forward to the base methods of the same name, not to the
     * plain forms above.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider Provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(objectClass, KeySize, lengths, Provider);
    }

    /**
     * Manager key-size form, forwarded to the base method of the same name.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(objectClass, KeySize, lengths, Manager, Provider);
    }

    /**
     * Key-array form, forwarded without any check of the key in this class.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider Provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(objectClass, Key, lengths, Provider);
    }

    /**
     * Manager key-array form, forwarded unchanged.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(objectClass, Key, lengths, Manager, Provider);
    }

    /**
     * Returns exactly what the base reports; this class adds no rule of its own on key size or
     * provider.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElCustomCryptoProvider Provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(objectClass, KeySize, Provider);
    }

    /**
     * Manager form; the manager is passed to the base ahead of the provider.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(objectClass, KeySize, Manager, Provider);
    }

    /**
     * Key-array form, with the same ClassNotFoundException declaration as the other byte[] forms.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElCustomCryptoProvider Provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(objectClass, Key, Provider);
    }

    /**
     * Manager key-array form, returning the base answer unchanged.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(objectClass, Key, Manager, Provider);
    }

    /**
     * Forwards to the base method of the same name, keeping the plain and
     * __fpcvirtualclassmethod__ families separate.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElCustomCryptoProvider Provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(objectClass, KeySize, Provider);
    }

    /**
     * Manager key-size form, forwarded unchanged.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, int KeySize, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(objectClass, KeySize, Manager, Provider);
    }

    /**
     * Key-array form; unlike the plain key form above, it declares no checked exception.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElCustomCryptoProvider Provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(objectClass, Key, Provider);
    }

    /**
     * Manager key-array form, the last forwarder, returning the base result as is.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> objectClass, byte[] Key, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(objectClass, Key, Manager, Provider);
    }
}
