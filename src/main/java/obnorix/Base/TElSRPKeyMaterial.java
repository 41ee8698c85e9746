/*
 * Keeps the SRP values for one party in a single TSRPContext and hands them out as byte arrays.
 * Each constructor creates and initializes that context, and Destroy releases it. The load methods
 * fill the group values, salt, verifier or peer values into the context. loadPublic(N, G, Salt, V)
 * then runs the server setup, and prepareServerKeyParam works on whatever has been loaded. assign
 * copies every value through the getters, and clone builds on assign. The static create overloads
 * reach the constructors through a proc-var bound by name to create__fpcvirtualclassmethod__ on
 * the class passed in.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElSRPKeyMaterial extends TElPublicKeyMaterial {
    /**
     * Owned by this object and shared by every getter and loader. Each constructor creates it, and
     * Destroy frees it.
     */
    protected TSRPContext FSRPContext;

    static {
        // Runs the class's typed-constant setup, whose body is empty.
        fpc_init_typed_consts_helper();
    }

    public TElSRPKeyMaterial(TElCustomCryptoProvider aprovider) {
        super(aprovider);
        SBSRP.srpInitContext(this.FSRPContext = new TSRPContext());
    }

    public TElSRPKeyMaterial(TElCustomCryptoProviderManager amgr, TElCustomCryptoProvider aprovider) {
        super(amgr, aprovider);
        SBSRP.srpInitContext(this.FSRPContext = new TSRPContext());
    }

    /**
     * Sets the key and provider fields directly instead of passing them to a superclass
     * constructor. When aprovider is null the provider comes from ainternalkey, so ainternalkey
     * must then be non-null or this throws NullPointerException.
     */
    public TElSRPKeyMaterial(TElCustomCryptoKey ainternalkey, TElCustomCryptoProvider aprovider) {
        SBSRP.srpInitContext(this.FSRPContext = new TSRPContext());
        this.FCryptoKey = ainternalkey;
        this.FProvider = aprovider == null ? ainternalkey.getCryptoProvider() : aprovider;
    }

    public TElSRPKeyMaterial() {
        super(null);
        SBSRP.srpInitContext(this.FSRPContext = new TSRPContext());
    }

    @Override
    public void Destroy() {
        // Frees the SRP context before the superclass does its own cleanup.
        SBSRP.srpDestroyContext(this.FSRPContext);
        super.Destroy();
    }

    public final byte[] getSalt() {
        // Returns the context's own array, so a caller that changes it changes the stored salt.
        // assign and the loaders clone incoming salts for this reason.
        return this.FSRPContext.Salt;
    }

    public final byte[] getN() {
        // Like the other big-number getters, this converts the stored value to a fresh byte array
        // on each call.
        return SBSRP.lIntToBytes(this.FSRPContext.N);
    }

    public final byte[] getG() {
        return SBSRP.lIntToBytes(this.FSRPContext.G);
    }

    public final byte[] getX() {
        return SBSRP.lIntToBytes(this.FSRPContext.X);
    }

    public final byte[] getA() {
        return SBSRP.lIntToBytes(this.FSRPContext.A);
    }

    public final byte[] getK() {
        return SBSRP.lIntToBytes(this.FSRPContext.K);
    }

    public final byte[] getA_small() {
        return SBSRP.lIntToBytes(this.FSRPContext.A_Small);
    }

    public final byte[] getB() {
        return SBSRP.lIntToBytes(this.FSRPContext.B);
    }

    public final byte[] getB_small() {
        return SBSRP.lIntToBytes(this.FSRPContext.B_Small);
    }

    public final byte[] getV() {
        return SBSRP.lIntToBytes(this.FSRPContext.V);
    }

    public final byte[] getU() {
        return SBSRP.lIntToBytes(this.FSRPContext.U);
    }

    public final byte[] getS() {
        // Only S uses the implicit byte conversion. The other values use lIntToBytes.
        return SBSRP.srpLIntToBytesImplicit(this.FSRPContext.S);
    }

    @Override
    public void assign(TElKeyMaterial source) {
        // Only another SRP key material can be assigned. Any other type throws.
        if (!(source instanceof TElSRPKeyMaterial)) {
            throw new EElPublicKeyCryptoError("Invalid key material type");
        }

        TElSRPKeyMaterial param = (TElSRPKeyMaterial) source;
        // Each value is turned into bytes by the source's getter and written into this context's
        // matching field, so both objects end up holding the same numbers.
        SBSRP.lInitBytes(this.FSRPContext.N, param.getN());
        this.FSRPContext.Salt = SBBufferUtils.cloneArray(param.getSalt());
        SBSRP.lInitBytes(this.FSRPContext.G, param.getG());
        SBSRP.lInitBytes(this.FSRPContext.X, param.getX());
        SBSRP.lInitBytes(this.FSRPContext.A, param.getA());
        SBSRP.lInitBytes(this.FSRPContext.K, param.getK());
        SBSRP.lInitBytes(this.FSRPContext.A_Small, param.getA_small());
        SBSRP.lInitBytes(this.FSRPContext.B, param.getB());
        SBSRP.lInitBytes(this.FSRPContext.B_Small, param.getB_small());
        SBSRP.lInitBytes(this.FSRPContext.V, param.getV());
        SBSRP.lInitBytes(this.FSRPContext.U, param.getU());
        SBSRP.lInitBytes(this.FSRPContext.S, param.getS());
        // The context is marked initialized here without running srpServerInit.
        this.FSRPContext.Initialized = true;
    }

    @Override
    public Object clone() {
        // Creates an instance with the same provider, then copies all SRP values into it with
        // assign.
        TElKeyMaterial clone = new TElSRPKeyMaterial(this.FProvider);
        clone.assign(this);
        return clone;
    }

    public final boolean loadPublic(byte[] buffer) {
        // This overload reads nothing from the buffer and always reports failure.
        return false;
    }

    public final boolean loadPublic(byte[] N, byte[] G, byte[] Salt, byte[] V) {
        SBSRP.lInitBytes(this.FSRPContext.N, N);
        this.FSRPContext.Salt = SBBufferUtils.cloneArray(Salt);
        SBSRP.lInitBytes(this.FSRPContext.G, G);
        SBSRP.lInitBytes(this.FSRPContext.V, V);
        // The server setup runs only after N, G, salt and verifier are all stored. The method then
        // always returns true.
        SBSRP.srpServerInit(this.FSRPContext);
        return true;
    }

    /**
     * Stores N, G, salt and B but, unlike loadPublic, runs no server setup and does not set
     * Initialized.
     */
    public final void loadPublicValues(byte[] N, byte[] G, byte[] Salt, byte[] B) {
        // pointerToLInt takes a one-element array as an out-parameter and may put a different
        // TLInt in it, so the result is written back to the field. A null input is passed with
        // length 0.
        TLInt[] TempVar = new TLInt[]{this.FSRPContext.N};
        SBMath.pointerToLInt(TempVar, N, N != null ? N.length : 0);
        this.FSRPContext.N = TempVar[0];
        TempVar = new TLInt[]{this.FSRPContext.G};
        SBMath.pointerToLInt(TempVar, G, G != null ? G.length : 0);
        this.FSRPContext.G = TempVar[0];
        this.FSRPContext.Salt = SBBufferUtils.cloneArray(Salt);
        TempVar = new TLInt[]{this.FSRPContext.B};
        SBMath.pointerToLInt(TempVar, B, B != null ? B.length : 0);
        this.FSRPContext.B = TempVar[0];
    }

    /**
     * Takes the same inputs as loadPublic but stores them with pointerToLInt and skips the server
     * setup.
     */
    public final void loadVerifier(byte[] N, byte[] G, byte[] Salt, byte[] V) {
        TLInt[] TempVar = new TLInt[]{this.FSRPContext.N};
        SBMath.pointerToLInt(TempVar, N, N != null ? N.length : 0);
        this.FSRPContext.N = TempVar[0];
        TempVar = new TLInt[]{this.FSRPContext.G};
        SBMath.pointerToLInt(TempVar, G, G != null ? G.length : 0);
        this.FSRPContext.G = TempVar[0];
        this.FSRPContext.Salt = SBBufferUtils.cloneArray(Salt);
        TempVar = new TLInt[]{this.FSRPContext.V};
        SBMath.pointerToLInt(TempVar, V, V != null ? V.length : 0);
        this.FSRPContext.V = TempVar[0];
    }

    /**
     * Stores only the client's A. Nothing else in the context is recomputed here.
     */
    public final void loadClientPublicValue(byte[] A) {
        TLInt[] TempVar = new TLInt[]{this.FSRPContext.A};
        SBMath.pointerToLInt(TempVar, A, A != null ? A.length : 0);
        this.FSRPContext.A = TempVar[0];
    }

    public final void prepareServerKeyParam() {
        // Works on the shared context, so the values loaded before this call are its input.
        SBSRP.srpPrepareServerPreKeyTLS(this.FSRPContext);
    }

    // The create methods dispatch by name to the virtual class constructor of the given class
    public static TElSRPKeyMaterial create(Class<? extends TElPublicKeyMaterial> Self) {
        // The bound proc-var targets Self and the named method, and fpcDeepCopy moves that binding
        // into the empty wrapper, which is then invoked. For example,
        // create(TElSRPKeyMaterial.class) reaches create__fpcvirtualclassmethod__(Self) and
        // returns new TElSRPKeyMaterial().
        CreateProcVar method = new CreateProcVar();
        FpcBaseProcVarType bound = new CreateProcVar(Self, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class});
        bound.fpcDeepCopy(method);
        return method.invoke();
    }

    /**
     * Same dispatch as above, with aprovider passed through to the matching target overload.
     */
    public static TElSRPKeyMaterial create(Class<? extends TElPublicKeyMaterial> Self, TElCustomCryptoProvider aprovider) {
        CreateWithProviderProcVar method = new CreateWithProviderProcVar();
        FpcBaseProcVarType bound = new CreateWithProviderProcVar(Self, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class});
        bound.fpcDeepCopy(method);
        return method.invoke(aprovider);
    }

    /**
     * Same dispatch, with both amgr and aprovider passed through in that order.
     */
    public static TElSRPKeyMaterial create(Class<? extends TElPublicKeyMaterial> Self, TElCustomCryptoProviderManager amgr,
            TElCustomCryptoProvider aprovider) {
        CreateWithManagerProcVar method = new CreateWithManagerProcVar();
        FpcBaseProcVarType bound = new CreateWithManagerProcVar(Self, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
        bound.fpcDeepCopy(method);
        return method.invoke(amgr, aprovider);
    }

    /**
     * Self is ignored here, and a TElSRPKeyMaterial is built in every case.
     */
    public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> Self) {
        return new TElSRPKeyMaterial();
    }

    public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> Self,
            TElCustomCryptoProvider aprovider) {
        return new TElSRPKeyMaterial(aprovider);
    }

    public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(Class<? extends TElPublicKeyMaterial> Self,
            TElCustomCryptoProviderManager amgr, TElCustomCryptoProvider aprovider) {
        return new TElSRPKeyMaterial(amgr, aprovider);
    }

    /**
     * Called from the static initializer. It does nothing.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Proc-var wrapper for the one-argument create target. invoke passes aprovider in an argument
     * array and casts the result.
     */
    private static final class CreateWithProviderProcVar extends FpcBaseProcVarType {
        public CreateWithProviderProcVar() {
        }

        public CreateWithProviderProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateWithProviderProcVar(TMethod method) {
            super(method);
        }

        public final TElSRPKeyMaterial invoke(TElCustomCryptoProvider aprovider) {
            return (TElSRPKeyMaterial) invokeObjectFunc(new Object[]{aprovider});
        }
    }

    /**
     * Wrapper for the two-argument target. The argument order amgr, aprovider must match the bound
     * parameter types.
     */
    private static final class CreateWithManagerProcVar extends FpcBaseProcVarType {
        public CreateWithManagerProcVar() {
        }

        public CreateWithManagerProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateWithManagerProcVar(TMethod method) {
            super(method);
        }

        public final TElSRPKeyMaterial invoke(TElCustomCryptoProviderManager amgr, TElCustomCryptoProvider aprovider) {
            return (TElSRPKeyMaterial) invokeObjectFunc(new Object[]{amgr, aprovider});
        }
    }

    /**
     * Wrapper for the target that takes only the class, so it is invoked with an empty argument
     * array.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType {
        public CreateProcVar() {
        }

        public CreateProcVar(Object target, String methodName, Class[] paramTypes) {
            super(target, methodName, paramTypes);
        }

        public CreateProcVar(TMethod method) {
            super(method);
        }

        public final TElSRPKeyMaterial invoke() {
            return (TElSRPKeyMaterial) invokeObjectFunc(new Object[0]);
        }
    }
}
