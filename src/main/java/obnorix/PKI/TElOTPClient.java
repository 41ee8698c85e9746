package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/**
 * One-time password client holding the key secret and the password length.
 */
public class TElOTPClient extends TElOTPClass {

    protected int FHashAlgorithm;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Copies keySecret, so changes the caller makes to its array afterwards do not affect this
     * client.
     */
    public TElOTPClient(byte[] keySecret, int passwordLength) {

        super();

        FKeySecret = SBBufferUtils.cloneArray(keySecret);
        FPasswordLen = passwordLength;
    }

    public TElOTPClient() {
        super();
        // The no-argument form starts with an empty secret and a password length of 0.
        FKeySecret = SBUtils.emptyArray();
        FPasswordLen = 0;
    }

    //QUESTION: Destructor
    //INPUTS: None
    @Override
    public void Destroy() {
        // releaseArray works through a one-element holder, and the field is then set to whatever
        // the holder contains afterwards.
        byte[][] b = new byte[1][];
        system.fpc_initialize_array_dynarr(b, 0);
        b[0] = FKeySecret;
        SBUtils.releaseArray(b);
        FKeySecret = b[0];

        // The secret is released first, then the parent is destroyed.
        super.Destroy();
    }

    /**
     * This constructor does not initialise the secret or the password length.
     */
    public TElOTPClient(TSBBaseObject owner) {
        super(owner);
    }

    //QUESTION: Creates an instance of TElOTPClient class with specific parameters
    //INPUTS: cls - a TElOTPOTPClientClass to create
    //        keySecret - sequence for OTP creation
    //        passwordLength - length of OTP
    public static TElOTPClient create(Class<? extends TElOTPClient> cls, byte[] keySecret, int passwordLength) throws ClassNotFoundException {
        // dispatch to the virtual class method of cls
        __fpc_virtualclassmethod_pv_t16 procVar = new __fpc_virtualclassmethod_pv_t16();
        // The parameter types must match the signature of create__fpcvirtualclassmethod__ exactly:
        // the class, then byte[] ("[B"), then int. If they do not, lookup fails.
        new __fpc_virtualclassmethod_pv_t16(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, Class.forName("[B"), int.class}).fpcDeepCopy(procVar);
        return procVar.invoke(keySecret, passwordLength);
    }

    public static TElOTPClient create__fpcvirtualclassmethod__(Class<? extends TElOTPClient> cls, byte[] keySecret, int passwordLength) {
        // Always builds the base TElOTPClient, whatever cls is passed in.
        return new TElOTPClient(keySecret, passwordLength);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public byte[] getKeySecret() {
        return super.getKeySecret();
    }

    //QUESTION: Length of OTP
    //INPUTS: None
    public int getPasswordLen() {
        return FPasswordLen;
    }

    @Override
    public void setKeySecret(byte[] value) {
        super.setKeySecret(value);
    }

    //QUESTION: Sets length of OTP
    //INPUTS: value - new length of OTP
    public void setPasswordLen(int value) {
        FPasswordLen = value;
    }

    private static final class __fpc_virtualclassmethod_pv_t16 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t16() {
        }

        public __fpc_virtualclassmethod_pv_t16(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t16(TMethod method) {
            super(method);
        }

        public final TElOTPClient invoke(byte[] keySecret, int passwordLength) {
            return (TElOTPClient) invokeObjectFunc(new Object[]{keySecret, passwordLength});
        }
    }
}
