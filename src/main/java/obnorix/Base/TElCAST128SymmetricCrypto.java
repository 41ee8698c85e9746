/*
 * Builds a symmetric-crypto class that adds no cipher logic of its own: every constructor forwards
 * to TElSymmetricCrypto, and two of them then overwrite FAlgID with a fixed identifier. Each
 * public create overload looks up a static create__fpcvirtualclassmethod__ by name and parameter
 * classes on the Class passed in. It wraps that method in a small FpcBaseProcVarType subclass and
 * calls it through invoke. For this class, each such factory simply calls the matching
 * constructor. The key/block length and support queries pass their arguments unchanged to the base
 * class statics, and a static initializer runs once at class initialization.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Only the (mode, provider) and (mode, manager, provider) constructors reassign the inherited
 * FAlgID; all other constructors leave it as the superclass set it.
 */
public class
    TElCAST128SymmetricCrypto extends TElSymmetricCrypto
{
    
    /**
     * Key length, mode and provider go straight to the matching superclass constructor, and no
     * algorithm identifier is assigned here, unlike the constructor that takes mode and provider
     * alone.
     */
    public
        TElCAST128SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(keyLength, aMode, aProvider);
    }
    
    /**
     * The seed array is handed to the superclass constructor by reference, so the superclass
     * decides how null or empty input is handled.
     */
    public
        TElCAST128SymmetricCrypto(byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(seed, aMode, aProvider);
    }
    
    public
        TElCAST128SymmetricCrypto(TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(aMode, aProvider);
        // This constructor and its manager variant set FAlgID after the superclass constructor
        // runs, so that it replaces whatever the superclass stored.
        FAlgID = 28691;
    }
    
    /**
     * Same as the (keyLength, mode, provider) form, but also passes a provider manager through to
     * the superclass.
     */
    public
        TElCAST128SymmetricCrypto(int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        super(keyLength, aMode, aProviderManager, aProvider);
    }
    
    public
        TElCAST128SymmetricCrypto(byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        super(seed, aMode, aProviderManager, aProvider);
    }
    
    public
        TElCAST128SymmetricCrypto(TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        super(aMode, aProviderManager, aProvider);
        // The superclass constructor has already finished when this runs, so any code inside it
        // that reads FAlgID still sees the value from before this assignment.
        FAlgID = 28691;
    }
    
    /**
     * Java runs the superclass's no-argument constructor implicitly here, and no mode, provider or
     * FAlgID is set.
     */
    public
        TElCAST128SymmetricCrypto()
    {
    }
    
    /**
     * Only this constructor and the next one take an explicit block length next to the key length;
     * the two factories and the two create overloads that carry blockLength lead here.
     */
    public
        TElCAST128SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        super(keyLength, blockLength, aMode, aProvider);
    }
    
    public
        TElCAST128SymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        super(keyLength, blockLength, aMode, aProviderManager, aProvider);
    }
    
    /**
     * Typed wrapper for a bound (int, mode, provider) factory: invoke boxes its arguments into an
     * Object array, lets invokeObjectFunc call the bound method and casts the result, so a
     * non-null result of another type fails with ClassCastException.
     */
    private final static class CreateProcVarIntModeProvider extends FpcBaseProcVarType
    {
        /**
         * Empty instance, used as the target passed to fpcDeepCopy in getCreateProcInstance.
         */
        public CreateProcVarIntModeProvider()
        {
        }
        
        /**
         * The parameter classes are what tell the many create__fpcvirtualclassmethod__ overloads
         * apart, since they all share one name.
         */
        public CreateProcVarIntModeProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarIntModeProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        public final TElCAST128SymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            // keyLength is autoboxed to Integer when the array is built; the order of the elements
            // follows the parameter list of invoke.
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { keyLength, aMode, aProvider });
        }
    }
    // Binds the create__fpcvirtualclassmethod__ overload of the given class, so the call is dispatched virtually
    private static CreateProcVarIntModeProvider getCreateProcInstance(Class<? extends TElSymmetricCrypto> _cls)
    {
        // Nothing is cached here, so each create call builds two new wrapper objects.
        CreateProcVarIntModeProvider pvar = new CreateProcVarIntModeProvider();
        // Class.class comes first because every create__fpcvirtualclassmethod__ takes the target
        // class first; Integer.TYPE is the primitive int, which matches keyLength's declared type,
        // whereas Integer.class would not.
        CreateProcVarIntModeProvider instance = new CreateProcVarIntModeProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        // The returned pvar is the object passed to fpcDeepCopy, not the one built with the method
        // name, so any binding pvar carries can only reach it through this call; without it the
        // empty wrapper would be returned.
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    /**
     * Example: create(TElCAST128SymmetricCrypto.class, 16, mode, provider) binds the (Class, int,
     * mode, provider) factory with _cls as the bound object, and ends in new
     * TElCAST128SymmetricCrypto(16, mode, provider).
     */
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        CreateProcVarIntModeProvider pvar = getCreateProcInstance(_cls);
        return pvar.invoke(keyLength, aMode, aProvider);
    }
    
    /**
     * Ignores _cls and always constructs this class, so a caller passing any class that resolves
     * to this method gets a TElCAST128SymmetricCrypto.
     */
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TElCAST128SymmetricCrypto(keyLength, aMode, aProvider);
    }
    
    /**
     * Wrapper for the (mode, provider) factory; its argument array has no key length, and the
     * result comes from the constructor that assigns FAlgID.
     */
    private final static class CreateProcVarModeProvider extends FpcBaseProcVarType
    {
        public CreateProcVarModeProvider()
        {
        }
        
        public CreateProcVarModeProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarModeProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        public final TElCAST128SymmetricCrypto invoke(TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { aMode, aProvider });
        }
    }
    /**
     * Same steps as getCreateProcInstance, with its own wrapper type so that invoke's parameter
     * list fits this signature.
     */
    private static CreateProcVarModeProvider getCreateProcInstance1(Class<? extends TElSymmetricCrypto> _cls)
    {
        CreateProcVarModeProvider pvar = new CreateProcVarModeProvider();
        // The signature has no int parameter, so this binds the (Class, mode, provider) factory.
        CreateProcVarModeProvider instance = new CreateProcVarModeProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    /**
     * Ends in the (mode, provider) constructor of this class, so the returned object has FAlgID
     * set as that constructor does.
     */
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        CreateProcVarModeProvider pvar = getCreateProcInstance1(_cls);
        return pvar.invoke(aMode, aProvider);
    }
    
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TElCAST128SymmetricCrypto(aMode, aProvider);
    }
    
    /**
     * Wrapper for the (int, mode, manager, provider) factory; the order of invoke's array matches
     * the parameter classes listed in getCreateProcInstance2.
     */
    private final static class CreateProcVarIntModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateProcVarIntModeManagerProvider()
        {
        }
        
        public CreateProcVarIntModeManagerProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarIntModeManagerProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        public final TElCAST128SymmetricCrypto invoke(int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
        {
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { keyLength, aMode, aProviderManager, aProvider });
        }
    }
    private static CreateProcVarIntModeManagerProvider getCreateProcInstance2(Class<? extends TElSymmetricCrypto> _cls)
    {
        CreateProcVarIntModeManagerProvider pvar = new CreateProcVarIntModeManagerProvider();
        // Manager comes before provider, as in the constructor; with the two swapped, the list
        // would describe a signature that no factory here declares.
        CreateProcVarIntModeManagerProvider instance = new CreateProcVarIntModeManagerProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        // Builds a fresh wrapper each call, then hands all four arguments to it unchanged.
        CreateProcVarIntModeManagerProvider pvar = getCreateProcInstance2(_cls);
        return pvar.invoke(keyLength, aMode, aProviderManager, aProvider);
    }
    
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        return new TElCAST128SymmetricCrypto(keyLength, aMode, aProviderManager, aProvider);
    }
    
    /**
     * Wrapper for the (mode, manager, provider) factory, which leads to the second constructor
     * that sets FAlgID.
     */
    private final static class CreateProcVarModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateProcVarModeManagerProvider()
        {
        }
        
        public CreateProcVarModeManagerProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarModeManagerProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        public final TElCAST128SymmetricCrypto invoke(TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
        {
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { aMode, aProviderManager, aProvider });
        }
    }
    private static CreateProcVarModeManagerProvider getCreateProcInstance3(Class<? extends TElSymmetricCrypto> _cls)
    {
        CreateProcVarModeManagerProvider pvar = new CreateProcVarModeManagerProvider();
        // No Integer.TYPE entry, so the lookup cannot land on the key-length manager factory.
        CreateProcVarModeManagerProvider instance = new CreateProcVarModeManagerProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        CreateProcVarModeManagerProvider pvar = getCreateProcInstance3(_cls);
        return pvar.invoke(aMode, aProviderManager, aProvider);
    }
    
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        // Builds through the manager constructor that reassigns FAlgID after the superclass
        // constructor returns.
        return new TElCAST128SymmetricCrypto(aMode, aProviderManager, aProvider);
    }
    
    /**
     * Wrapper for seed-based creation; the seed array goes into the argument array by reference,
     * not as a copy.
     */
    private final static class CreateProcVarBytesModeProvider extends FpcBaseProcVarType
    {
        public CreateProcVarBytesModeProvider()
        {
        }
        
        public CreateProcVarBytesModeProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarBytesModeProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        public final TElCAST128SymmetricCrypto invoke(byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { seed, aMode, aProvider });
        }
    }
    private static CreateProcVarBytesModeProvider getCreateProcInstance4(Class<? extends TElSymmetricCrypto> _cls) throws ClassNotFoundException
    {
        CreateProcVarBytesModeProvider pvar = new CreateProcVarBytesModeProvider();
        // Class.forName("[B") yields the same Class object as byte[].class; the checked exception
        // it declares is why this method and the seed create overloads carry throws
        // ClassNotFoundException.
        CreateProcVarBytesModeProvider instance = new CreateProcVarBytesModeProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    /**
     * The ClassNotFoundException from the class lookup reaches the caller here, before any
     * instance is built.
     */
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider) throws ClassNotFoundException
    {
        CreateProcVarBytesModeProvider pvar = getCreateProcInstance4(_cls);
        return pvar.invoke(seed, aMode, aProvider);
    }
    
    /**
     * Target of the lookup in getCreateProcInstance4; unlike the create that reaches it, it
     * declares no checked exception.
     */
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TElCAST128SymmetricCrypto(seed, aMode, aProvider);
    }
    
    private final static class CreateProcVarBytesModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateProcVarBytesModeManagerProvider()
        {
        }
        
        public CreateProcVarBytesModeManagerProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarBytesModeManagerProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        /**
         * Argument order is seed, mode, manager, provider, matching the parameter class list in
         * getCreateProcInstance5.
         */
        public final TElCAST128SymmetricCrypto invoke(byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
        {
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { seed, aMode, aProviderManager, aProvider });
        }
    }
    private static CreateProcVarBytesModeManagerProvider getCreateProcInstance5(Class<? extends TElSymmetricCrypto> _cls) throws ClassNotFoundException
    {
        CreateProcVarBytesModeManagerProvider pvar = new CreateProcVarBytesModeManagerProvider();
        // Like getCreateProcInstance4, this resolves the byte-array class by name, so it also
        // throws ClassNotFoundException.
        CreateProcVarBytesModeManagerProvider instance = new CreateProcVarBytesModeManagerProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider) throws ClassNotFoundException
    {
        CreateProcVarBytesModeManagerProvider pvar = getCreateProcInstance5(_cls);
        return pvar.invoke(seed, aMode, aProviderManager, aProvider);
    }
    
    /**
     * Ignores _cls and builds through the seed-and-manager constructor.
     */
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        return new TElCAST128SymmetricCrypto(seed, aMode, aProviderManager, aProvider);
    }
    
    /**
     * Block-length factories: these are the targets that getCreateProcInstance6 and
     * getCreateProcInstance7 bind, and like the others they disregard _cls.
     */
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        return new TElCAST128SymmetricCrypto(keyLength, blockLength, aMode, aProvider);
    }
    
    public static TElCAST128SymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        return new TElCAST128SymmetricCrypto(keyLength, blockLength, aMode, aProviderManager, aProvider);
    }
    
    /**
     * Both length arguments are int and share Integer.TYPE in the signature, so swapping keyLength
     * and blockLength in invoke would still match the lookup and would silently exchange the two
     * lengths.
     */
    private final static class CreateProcVarIntIntModeProvider extends FpcBaseProcVarType
    {
        public CreateProcVarIntIntModeProvider()
        {
        }
        
        public CreateProcVarIntIntModeProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarIntIntModeProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        public final TElCAST128SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
        {
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { keyLength, blockLength, aMode, aProvider });
        }
    }
    private static CreateProcVarIntIntModeProvider getCreateProcInstance6(Class<? extends TElSymmetricCrypto> _cls)
    {
        CreateProcVarIntIntModeProvider pvar = new CreateProcVarIntIntModeProvider();
        // Two Integer.TYPE entries in a row, for keyLength then blockLength, set this apart from
        // the single-int key-length factory.
        CreateProcVarIntIntModeProvider instance = new CreateProcVarIntIntModeProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    /**
     * Example: create(TElCAST128SymmetricCrypto.class, 16, 8, mode, provider) ends in new
     * TElCAST128SymmetricCrypto(16, 8, mode, provider), with key length 16 and block length 8.
     */
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProvider aProvider)
    {
        CreateProcVarIntIntModeProvider pvar = getCreateProcInstance6(_cls);
        return pvar.invoke(keyLength, blockLength, aMode, aProvider);
    }
    
    /**
     * Wrapper for the fullest signature: two ints, mode, manager and provider, in that order.
     */
    private final static class CreateProcVarIntIntModeManagerProvider extends FpcBaseProcVarType
    {
        public CreateProcVarIntIntModeManagerProvider()
        {
        }
        
        public CreateProcVarIntIntModeManagerProvider(Object _pobject, String _pmethod, Class[] argClasses)
        {
            super(_pobject,_pmethod,argClasses);
        }
        
        public CreateProcVarIntIntModeManagerProvider(TMethod pmethod)
        {
            super(pmethod);
        }
        
        public final TElCAST128SymmetricCrypto invoke(int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
        {
            return (TElCAST128SymmetricCrypto) invokeObjectFunc(new Object[] { keyLength, blockLength, aMode, aProviderManager, aProvider });
        }
    }
    private static CreateProcVarIntIntModeManagerProvider getCreateProcInstance7(Class<? extends TElSymmetricCrypto> _cls)
    {
        CreateProcVarIntIntModeManagerProvider pvar = new CreateProcVarIntIntModeManagerProvider();
        // The six parameter classes must line up with the factory that takes keyLength,
        // blockLength, mode, manager and provider after the Class argument.
        CreateProcVarIntIntModeManagerProvider instance = new CreateProcVarIntIntModeManagerProvider(_cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, Integer.TYPE, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        instance.fpcDeepCopy(pvar);
        return pvar;
    }
    
    public static TElCAST128SymmetricCrypto create(Class<? extends TElSymmetricCrypto> _cls, int keyLength, int blockLength, TSBSymmetricCryptoMode aMode, TElCustomCryptoProviderManager aProviderManager, TElCustomCryptoProvider aProvider)
    {
        // Same flow as the other create overloads: build a wrapper, then invoke it with the
        // arguments in declared order.
        CreateProcVarIntIntModeManagerProvider pvar = getCreateProcInstance7(_cls);
        return pvar.invoke(keyLength, blockLength, aMode, aProviderManager, aProvider);
    }
    
    /**
     * The length and support queries add nothing for this class: each passes its arguments, _cls
     * included, to the TElSymmetricCrypto static with the same name and shape. Being static, they
     * hide the base methods rather than override them, so which one runs depends on the class
     * named at the call site.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_cls, keyLength, lengths, provider);
    }
    
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_cls, keyLength, lengths, providerManager, provider);
    }
    
    /**
     * The lengths object is passed through, so any values it holds afterward come from the base
     * method.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_cls, seed, lengths, provider);
    }
    
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(_cls, seed, lengths, providerManager, provider);
    }
    
    /**
     * The forms without the suffix delegate the same way, to the base methods of the same name.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, keyLength, lengths, provider);
    }
    
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, keyLength, lengths, providerManager, provider);
    }
    
    /**
     * Only the seed forms without the suffix declare ClassNotFoundException; the suffixed seed
     * forms do not.
     */
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, seed, lengths, provider);
    }
    
    protected static void getDefaultKeyAndBlockLengths(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElSymmetricKeyAndBlockLengths lengths, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(_cls, seed, lengths, providerManager, provider);
    }
    
    /**
     * Returns the base class's answer for the given key length and provider, unchanged.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_cls, keyLength, provider);
    }
    
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_cls, keyLength, providerManager, provider);
    }
    
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(_cls, keyLength, provider);
    }
    
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _cls, int keyLength, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported(_cls, keyLength, providerManager, provider);
    }
    
    /**
     * The answer for a seed comes wholly from the base method; this class applies no check of its
     * own.
     */
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(_cls, seed, provider);
    }
    
    protected static boolean isAlgorithmSupported(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider) throws ClassNotFoundException
    {
        return TElSymmetricCrypto.isAlgorithmSupported(_cls, seed, providerManager, provider);
    }
    /**
     * Suffixed seed variant; it returns the base result directly and declares no checked
     * exception.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_cls, seed, provider);
    }
    
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElSymmetricCrypto> _cls, byte[] seed, TElCustomCryptoProviderManager providerManager, TElCustomCryptoProvider provider)
    {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(_cls, seed, providerManager, provider);
    }

    static{
    // Runs once when the class is initialized, before first use of any static member declared
    // here.
    fpc_init_typed_consts_helper();
    }
    
    /**
     * Has an empty body here, so the static initializer's call changes no state.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
