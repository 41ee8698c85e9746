/*
 * Shared base for the OTP client and server: it keeps a key secret, which setKeySecret stores as a
 * clone and getKeySecret returns directly, plus a password length.
 */
package obnorix.PKI;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TSBBaseObject;

/**
 * Base class for OTP.
 */
public class TElOTPClass extends TSBBaseObject {
    /**
     * Both constructors here leave this null until a subclass or setKeySecret assigns it.
     */
    protected byte[] FKeySecret;

    protected int FPasswordLen;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElOTPClass(TSBBaseObject owner) {
    }

    public TElOTPClass() {
    }


    @Override
    public void Destroy() {
        super.Destroy();
    }

    protected void setKeySecret(byte[] value) {
        FKeySecret = SBBufferUtils.cloneArray(value);
    }

    public static void fpc_init_typed_consts_helper() {
    }


    protected byte[] getKeySecret() {
        return FKeySecret;
    }
}
