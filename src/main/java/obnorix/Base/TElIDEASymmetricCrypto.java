/*
 * Provides a TElSymmetricCrypto subclass whose constructors forward to the superclass; the two
 * mode-only constructors also ask the suitable provider whether ID 28692 is supported in the given
 * mode, then fix FAlgID to 28692. Each public static create overload binds a private ProcVar
 * holder to the name create__fpcvirtualclassmethod__ on the passed class, deep-copies it into a
 * second holder and calls invoke, which packs the arguments into an Object array and casts the
 * result to this class. The create__fpcvirtualclassmethod__ overloads just call the matching
 * constructor. The getDefaultKeyAndBlockLengths and isAlgorithmSupported overloads pass every
 * argument unchanged to the TElSymmetricCrypto statics of the same name.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Declares no fields of its own; FAlgID is inherited and is written in this class only by the two
 * mode-only constructors.
 */
public class TElIDEASymmetricCrypto extends TElSymmetricCrypto {
    static {
        // Runs once when the class is loaded; the helper it calls has an empty body here, so
        // loading this class sets up no state of its own.
        fpc_init_typed_consts_helper();
    }

    /**
     * AlgID form: the ID goes to the superclass as given, and this class neither checks nor
     * overrides it.
     */
    public TElIDEASymmetricCrypto(int AlgID, obnorix.Base.TSBSymmetricCryptoMode Mode, obnorix.Base.TElCustomCryptoProvider provider_obj) {
        super(AlgID, Mode, provider_obj);

    }

    /**
     * Key form: the key array reaches the superclass unchanged, and this class adds no length or
     * algorithm check.
     */
    public TElIDEASymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider provider_obj) {
        super(Key, Mode, provider_obj);

    }

    /**
     * Mode-only form with a single provider: unlike the AlgID and Key forms, it rejects a mode
     * that the provider cannot serve for ID 28692.
     */
    public TElIDEASymmetricCrypto(TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider provider_obj) {
        super(Mode, provider_obj);
        // The provider is fetched only after super() returns, so the check runs against whatever
        // provider the superclass constructor set up; the mode is converted with
        // SBSymmetricCrypto.convertSymmetricCryptoMode before it is tested.
        if (!getSuitableCryptoProvider().isAlgorithmSupported(28692, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode))) {
            // Throwing here aborts construction, so no instance is returned for a mode the
            // provider rejects; the %d in the message is filled from getAlgID().
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[]{getAlgID()}));
        }
        // Assigned only after the support check passes, replacing any ID the superclass
        // constructor stored in FAlgID.
        FAlgID = 28692;
    }

    /**
     * Same as the single-provider AlgID form, but both the manager and the provider are forwarded
     * as given; no check is made here.
     */
    public TElIDEASymmetricCrypto(int AlgID, obnorix.Base.TSBSymmetricCryptoMode Mode, 
		obnorix.Base.TElCustomCryptoProviderManager providermanager_obj,
		obnorix.Base.TElCustomCryptoProvider provider_obj) {
        super(AlgID, Mode, providermanager_obj, provider_obj);
    }

    /**
     * Key form with a manager: the key, mode, manager and provider all go to the superclass
     * unchanged.
     */
    public TElIDEASymmetricCrypto(byte[] Key, TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        super(Key, Mode, providermanager_obj, provider_obj);
    }

    /**
     * Mode-only form with a manager; like the single-provider version, it can throw
     * EElSymmetricCryptoError.
     */
    public TElIDEASymmetricCrypto(TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        super(Mode, providermanager_obj, provider_obj);
        // Same test as the single-provider form; here the superclass has also received the
        // manager, so the provider tested is whatever getSuitableCryptoProvider() returns after
        // that setup.
        if (!getSuitableCryptoProvider().isAlgorithmSupported(28692, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode))) {
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm %d", new Object[]{getAlgID()}));
        }
        // Set only on success, as in the single-provider mode constructor.
        FAlgID = 28692;
    }

    /**
     * Implicitly calls the superclass no-argument constructor; no mode, provider or algorithm ID
     * is set, and the support check is skipped.
     */
    public TElIDEASymmetricCrypto() {
    }

    /**
     * Length form: the key and block lengths are passed through with no range checks in this
     * class.
     */
    public TElIDEASymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode,
            TElCustomCryptoProvider provider_obj) {
        super(keyLength, blockLength, mode, provider_obj);
    }

    /**
     * Length form with a manager; all five arguments go to the superclass as given.
     */
    public TElIDEASymmetricCrypto(int keyLength, int blockLength, TSBSymmetricCryptoMode mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        super(keyLength, blockLength, mode, providermanager_obj, provider_obj);
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class by reflection.
    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            int keyLength, int blockLength, TSBSymmetricCryptoMode mode,
            TElCustomCryptoProvider provider_obj) {
        // pv is built empty with the no-argument constructor; fpcDeepCopy fills it from tempvar
        // before invoke is called on it.
        ProcVar949 pv = new ProcVar949();
        // The Class list starts with Class.class to match the leading class_inst parameter of the
        // target overload; the remaining entries select the keyLength/blockLength/provider
        // overload.
        FpcBaseProcVarType tempvar = new ProcVar949(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        // The two ints are boxed into the Object array by invoke, and the result is cast to
        // TElIDEASymmetricCrypto, so a target that returns another TElSymmetricCrypto subclass
        // would raise ClassCastException.
        return pv.invoke(keyLength, blockLength, mode, provider_obj);
    }

    /**
     * Length-based factory with a manager; it follows the same bind, copy and invoke steps as the
     * overload above, using ProcVar959.
     */
    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            int keyLength, int blockLength, TSBSymmetricCryptoMode mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        ProcVar959 pv = new ProcVar959();
        // The manager type in the Class list is what separates this target from the
        // single-provider length overload.
        FpcBaseProcVarType tempvar = new ProcVar959(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        return pv.invoke(keyLength, blockLength, mode, providermanager_obj, provider_obj);
    }

    /**
     * AlgID factory; it reaches the AlgID constructor, which does no support check of its own.
     */
    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, obnorix.Base.TSBSymmetricCryptoMode Mode,
            obnorix.Base.TElCustomCryptoProvider provider_obj) {
        ProcVar873 pv = new ProcVar873();
        // The int.class entry after Class.class selects the AlgID target rather than the length
        // target, which has two ints.
        FpcBaseProcVarType tempvar = new ProcVar873(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        return pv.invoke(AlgID, Mode, provider_obj);
    }

    /**
     * AlgID factory with a manager, going through ProcVar903 to the matching target.
     */
    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, obnorix.Base.TSBSymmetricCryptoMode Mode,
            obnorix.Base.TElCustomCryptoProviderManager providermanager_obj,
            obnorix.Base.TElCustomCryptoProvider provider_obj) {
        ProcVar903 pv = new ProcVar903();
        FpcBaseProcVarType tempvar = new ProcVar903(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        return pv.invoke(AlgID, Mode, providermanager_obj, provider_obj);
    }

    /**
     * Reaches the mode-only constructor through its target, so the 28692 support check runs on
     * this path.
     */
    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            TSBSymmetricCryptoMode Mode,
            obnorix.Base.TElCustomCryptoProvider provider_obj) {
        ProcVar893 pv = new ProcVar893();
        // Only Class.class, the mode and the provider are listed, which picks the mode-only target
        // over the AlgID and Key ones.
        FpcBaseProcVarType tempvar = new ProcVar893(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        return pv.invoke(Mode, provider_obj);
    }

    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        ProcVar923 pv = new ProcVar923();
        // The Class list matches the mode-with-manager overload at 184. Like the mode-only path,
        // that constructor checks support and sets FAlgID.
        FpcBaseProcVarType tempvar = new ProcVar923(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        return pv.invoke(Mode, providermanager_obj, provider_obj);
    }

    /**
     * Callers must catch or declare ClassNotFoundException because of this signature, even though
     * the target it names declares no checked exception.
     */
    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProvider provider_obj) throws ClassNotFoundException {
        ProcVar883 pv = new ProcVar883();
        // The byte[].class entry selects the Key target; the key array itself is passed by invoke
        // without copying in this method.
        FpcBaseProcVarType tempvar = new ProcVar883(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TSBSymmetricCryptoMode.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        return pv.invoke(Key, Mode, provider_obj);
    }

    /**
     * Key factory with a manager; it carries the same ClassNotFoundException clause as the
     * single-provider Key factory.
     */
    public static TElIDEASymmetricCrypto create(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) throws ClassNotFoundException {
        ProcVar913 pv = new ProcVar913();
        FpcBaseProcVarType tempvar = new ProcVar913(class_inst, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TSBSymmetricCryptoMode.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
        tempvar.fpcDeepCopy(pv);
        return pv.invoke(Key, Mode, providermanager_obj, provider_obj);
    }

    /**
     * Target for ProcVar949; class_inst is ignored, so a TElIDEASymmetricCrypto is built whatever
     * class was passed.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int keyLength, int blockLength, TSBSymmetricCryptoMode mode,
            TElCustomCryptoProvider provider_obj) {
        return new TElIDEASymmetricCrypto(keyLength, blockLength, mode, provider_obj);
    }

    /**
     * Target for ProcVar959; like every target here, it ignores class_inst and calls the matching
     * constructor.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int keyLength, int blockLength, TSBSymmetricCryptoMode mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        return new TElIDEASymmetricCrypto(keyLength, blockLength, mode, providermanager_obj, provider_obj);
    }

    /**
     * Target for ProcVar873; the AlgID constructor it calls performs no support check.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, obnorix.Base.TSBSymmetricCryptoMode Mode,
            obnorix.Base.TElCustomCryptoProvider provider_obj) {
        return new TElIDEASymmetricCrypto(AlgID, Mode, provider_obj);
    }

    /**
     * Target for ProcVar903, forwarding the manager and provider to the AlgID constructor.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, obnorix.Base.TSBSymmetricCryptoMode Mode,
            obnorix.Base.TElCustomCryptoProviderManager providermanager_obj,
            obnorix.Base.TElCustomCryptoProvider provider_obj) {
        return new TElIDEASymmetricCrypto(AlgID, Mode, providermanager_obj, provider_obj);
    }

    /**
     * This factory path reaches a constructor with the 28692 support check, so it can throw
     * EElSymmetricCryptoError.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            TSBSymmetricCryptoMode Mode,
            obnorix.Base.TElCustomCryptoProvider provider_obj) {
        return new TElIDEASymmetricCrypto(Mode, provider_obj);
    }

    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        // As with the single-provider mode target, this constructor checks support for 28692 and
        // can throw EElSymmetricCryptoError.
        return new TElIDEASymmetricCrypto(Mode, providermanager_obj, provider_obj);
    }

    /**
     * Target for ProcVar883; unlike the public Key factory, it declares no checked exception.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProvider provider_obj) {
        return new TElIDEASymmetricCrypto(Key, Mode, provider_obj);
    }

    /**
     * Target for ProcVar913, forwarding the key, mode, manager and provider to the constructor.
     */
    public static TElIDEASymmetricCrypto create__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TSBSymmetricCryptoMode Mode,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        return new TElIDEASymmetricCrypto(Key, Mode, providermanager_obj, provider_obj);
    }

    /**
     * Called from the static initializer; its empty body means nothing is initialized here.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Fills keyAndBlockLengths by calling the superclass static with the same arguments;
     * class_inst is forwarded unchanged, so any per-class choice is made there.
     */
    protected static void getDefaultKeyAndBlockLengths(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProvider provider_obj) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(class_inst, AlgID, keyAndBlockLengths, provider_obj);
    }

    /**
     * Manager variant; every argument is passed straight through to the superclass.
     */
    protected static void getDefaultKeyAndBlockLengths(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(class_inst, AlgID, keyAndBlockLengths, providermanager_obj, provider_obj);
    }

    /**
     * Key variant; the ClassNotFoundException clause lets the exception propagate from the
     * superclass call.
     */
    protected static void getDefaultKeyAndBlockLengths(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProvider provider_obj) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(class_inst, Key, keyAndBlockLengths, provider_obj);
    }

    /**
     * Key-and-manager variant, passed through the same way.
     */
    protected static void getDefaultKeyAndBlockLengths(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) throws ClassNotFoundException {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths(class_inst, Key, keyAndBlockLengths, providermanager_obj, provider_obj);
    }

    /**
     * Forwards to the same-named superclass static rather than to the plain
     * getDefaultKeyAndBlockLengths.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProvider provider_obj) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(class_inst, AlgID, keyAndBlockLengths, provider_obj);
    }

    /**
     * Manager form of the delegation above, with arguments kept in the same order.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(class_inst, AlgID, keyAndBlockLengths, providermanager_obj, provider_obj);
    }

    /**
     * Unlike the plain Key overload, this one declares no checked exception.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProvider provider_obj) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(class_inst, Key, keyAndBlockLengths, provider_obj);
    }

    /**
     * Key-and-manager form, delegating with all arguments unchanged.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElSymmetricKeyAndBlockLengths keyAndBlockLengths,
            TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        TElSymmetricCrypto.getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(class_inst, Key, keyAndBlockLengths, providermanager_obj, provider_obj);
    }

    /**
     * Answers through the superclass static; this class does not special-case 28692, so support is
     * decided entirely there.
     */
    protected static boolean isAlgorithmSupported(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElCustomCryptoProvider provider_obj) {
        return TElSymmetricCrypto.isAlgorithmSupported(class_inst, AlgID, provider_obj);
    }

    /**
     * Manager variant of the same pass-through.
     */
    protected static boolean isAlgorithmSupported(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        return TElSymmetricCrypto.isAlgorithmSupported(class_inst, AlgID, providermanager_obj, provider_obj);
    }

    /**
     * Key variant; it declares ClassNotFoundException, as the plain Key overloads of
     * getDefaultKeyAndBlockLengths do.
     */
    protected static boolean isAlgorithmSupported(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElCustomCryptoProvider provider_obj) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(class_inst, Key, provider_obj);
    }

    /**
     * Key-and-manager variant, delegating unchanged.
     */
    protected static boolean isAlgorithmSupported(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) throws ClassNotFoundException {
        return TElSymmetricCrypto.isAlgorithmSupported(class_inst, Key, providermanager_obj, provider_obj);
    }

    /**
     * Forwards to the same-named superclass static with the same arguments.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElCustomCryptoProvider provider_obj) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(class_inst, AlgID, provider_obj);
    }

    /**
     * Manager form, passing the manager and provider on in that order.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            int AlgID, TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(class_inst, AlgID, providermanager_obj, provider_obj);
    }

    /**
     * Key form, declaring no checked exception, unlike the plain Key overload.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElCustomCryptoProvider provider_obj) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(class_inst, Key, provider_obj);
    }

    /**
     * Key-and-manager form, delegating unchanged.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(
            Class<? extends TElSymmetricCrypto> class_inst,
            byte[] Key, TElCustomCryptoProviderManager providermanager_obj,
            TElCustomCryptoProvider provider_obj) {
        return TElSymmetricCrypto.isAlgorithmSupported__fpcvirtualclassmethod__(class_inst, Key, providermanager_obj, provider_obj);
    }

    /**
     * Typed holder for the AlgID-and-provider target; its no-argument constructor lets create make
     * an empty pv that is then filled by fpcDeepCopy.
     */
    private static final class ProcVar873 extends FpcBaseProcVarType {
        public ProcVar873() {

        }

        public ProcVar873(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);

        }

        public ProcVar873(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(int AlgID,
                obnorix.Base.TSBSymmetricCryptoMode Mode,
                obnorix.Base.TElCustomCryptoProvider provider_obj) {
            // Arguments are packed in declaration order, with AlgID boxed to Integer, and the
            // result is cast back to this class.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] { AlgID, Mode, provider_obj });
        }

    }

    /**
     * Typed holder for the Key-and-provider target used by the matching create overload.
     */
    private static final class ProcVar883 extends FpcBaseProcVarType {
        public ProcVar883() {

        }

        public ProcVar883(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);

        }

        public ProcVar883(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(byte[] Key,
                TSBSymmetricCryptoMode Mode, TElCustomCryptoProvider provider_obj) {
            // The key array is placed into the Object array as is, followed by the mode and the
            // provider.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] { Key, Mode, provider_obj });
        }
    }

    /**
     * Typed holder for the mode-only target, whose constructor runs the support check.
     */
    private static final class ProcVar893 extends FpcBaseProcVarType {
        public ProcVar893() {

        }

        public ProcVar893(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);

        }

        public ProcVar893(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(TSBSymmetricCryptoMode Mode,
                obnorix.Base.TElCustomCryptoProvider provider_obj) {
            // Only two arguments are packed here; the class argument is not part of the array.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] { Mode, provider_obj });
        }

    }

    /**
     * Typed holder for the AlgID, manager and provider target.
     */
    private static final class ProcVar903 extends FpcBaseProcVarType {
        public ProcVar903() {

        }

        public ProcVar903(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);

        }

        public ProcVar903(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(int AlgID, obnorix.Base.TSBSymmetricCryptoMode Mode,
                obnorix.Base.TElCustomCryptoProviderManager providermanager_obj,
                obnorix.Base.TElCustomCryptoProvider provider_obj) {
            // The order is AlgID, mode, manager, provider, matching the target's parameters after
            // class_inst.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] { AlgID, Mode, providermanager_obj, provider_obj });
        }
    }

    /**
     * Typed holder for the Key-and-manager target.
     */
    private static final class ProcVar913 extends FpcBaseProcVarType {
        public ProcVar913() {

        }

        public ProcVar913(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);

        }

        public ProcVar913(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(byte[] Key,
                TSBSymmetricCryptoMode Mode,
                TElCustomCryptoProviderManager providermanager_obj,
                TElCustomCryptoProvider provider_obj) {
            // The key, mode, manager and provider are packed in that order and the result is cast
            // to this class.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] { Key, Mode, providermanager_obj, provider_obj });
        }

    }

    /**
     * Typed holder for the mode-and-manager target, which can throw EElSymmetricCryptoError from
     * its constructor.
     */
    private static final class ProcVar923 extends FpcBaseProcVarType {
        public ProcVar923() {

        }

        public ProcVar923(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);
           
        }

        public ProcVar923(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(TSBSymmetricCryptoMode Mode, 
					TElCustomCryptoProviderManager providermanager_obj, 
					TElCustomCryptoProvider provider_obj) {
            // Three arguments are packed: mode, manager, provider.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] { Mode, providermanager_obj, provider_obj });
        }

    }

    /**
     * Typed holder for the length-and-provider target.
     */
    private static final class ProcVar949 extends FpcBaseProcVarType {
        public ProcVar949() {

        }

        public ProcVar949(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);

        }

        public ProcVar949(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(int keyLength,
                int blockLength, TSBSymmetricCryptoMode mode,
                TElCustomCryptoProvider provider_obj) {
            // Both lengths are boxed to Integer in the array before the mode and provider.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] { keyLength, blockLength, mode, provider_obj });
        }

    }

    /**
     * Typed holder for the length-and-manager target.
     */
    private static final class ProcVar959 extends FpcBaseProcVarType {
        public ProcVar959() {

        }

        public ProcVar959(Object aself, String aprocname, Class[] parameters) {
            super(aself, aprocname, parameters);
   
        }

        public ProcVar959(TMethod tm) {
            super(tm);

        }

        public final TElIDEASymmetricCrypto invoke(int keyLength,
                int blockLength, TSBSymmetricCryptoMode mode,
                TElCustomCryptoProviderManager providermanager_obj,
                TElCustomCryptoProvider provider_obj) {
            // Five arguments are packed in the target's order, and the cast fails with
            // ClassCastException if the target returns another type.
            return (TElIDEASymmetricCrypto) invokeObjectFunc(new Object[] {
                    keyLength, blockLength, mode, providermanager_obj,
                    provider_obj });
        }

    }
}
