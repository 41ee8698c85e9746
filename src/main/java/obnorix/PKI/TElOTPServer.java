package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;

/**
 * OTP server working with an OTP user storage.
 */
public class TElOTPServer extends TElOTPClass {
    /**
     * Starts at 0 and is kept only through its getter and setter here.
     */
    protected int FDelta = 0;

    /**
     * Keeps a reference to the storage passed in. Destroy does not free it.
     */
    protected TElOTPUserStorage FOTPUserStorage;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Keeps the caller's storage object itself, not a copy.
     */
    public TElOTPServer(TElOTPUserStorage OTPStorage) {

        super();

        FOTPUserStorage = OTPStorage;
    }

    public TElOTPServer() {
        super();

        FOTPUserStorage = null;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    public TElOTPServer(TSBBaseObject owner) {
        super(owner);
    }

    //QUESTION: Creates and initializes new OTP server object
    //INPUTS: cls - server class
    //        OTPStorage - OTP user storage object
    public static TElOTPServer create(Class<? extends TElOTPServer> cls, TElOTPUserStorage OTPStorage) {
        // dispatch to the virtual class method of cls
        __fpc_virtualclassmethod_pv_t158 procVar = new __fpc_virtualclassmethod_pv_t158();
        // The parameter list must match the signature of create__fpcvirtualclassmethod__ for the
        // method lookup to succeed.
        new __fpc_virtualclassmethod_pv_t158(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElOTPUserStorage.class}).fpcDeepCopy(procVar);
        return procVar.invoke(OTPStorage);
    }

    public static TElOTPServer create__fpcvirtualclassmethod__(Class<? extends TElOTPServer> cls, TElOTPUserStorage OTPStorage) {
        return new TElOTPServer(OTPStorage);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    //QUESTION: getter for Delta
    //INPUTS: None
    public int getDelta() {
        return FDelta;
    }

    //QUESTION: getter for OTPUserStorage
    //INPUTS: None
    public TElOTPUserStorage getOTPUserStorage() {
        return FOTPUserStorage;
    }

    //QUESTION: setter for Delta
    //INPUTS: value - new setting for the property
    public void setDelta(int value) {
        FDelta = value;
    }

    //QUESTION: setter for OTPUserStorage
    //INPUTS: value - new setting for the property
    public final void setOTPUserStorage(TElOTPUserStorage value) {
        // Assigns only when the reference actually changes. Otherwise this step has no effect.
        if (FOTPUserStorage != value) {
            FOTPUserStorage = value;
        }
    }

    private static final class __fpc_virtualclassmethod_pv_t158 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t158() {
        }

        public __fpc_virtualclassmethod_pv_t158(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t158(TMethod method) {
            super(method);
        }

        public final TElOTPServer invoke(TElOTPUserStorage OTPStorage) {
            return (TElOTPServer) invokeObjectFunc(new Object[]{OTPStorage});
        }
    }
}
