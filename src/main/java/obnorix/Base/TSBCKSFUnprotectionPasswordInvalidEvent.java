/*
 * Package-private procedure value for a handler told that a key-container file element's password
 * was invalid. A Callback is bound by method name and four parameter classes, and invoke passes
 * sender, element, protection info and a TSBBoolean to invokeObjectFunc; nothing is returned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

final class TSBCKSFUnprotectionPasswordInvalidEvent extends FpcBaseProcVarType {

    public TSBCKSFUnprotectionPasswordInvalidEvent() {
        super();
    }

    public TSBCKSFUnprotectionPasswordInvalidEvent(Object pHandler, String pMethodAddress, Class[] pParams) {
        super(pHandler, pMethodAddress, pParams);
    }

    public TSBCKSFUnprotectionPasswordInvalidEvent(TMethod pMethod) {
        super(pMethod);
    }

    public TSBCKSFUnprotectionPasswordInvalidEvent(Callback pCallback) {
        // These four classes must follow the Callback method's parameter order and the array in
        // invoke; the bound method is then copied into this object's method field.
        FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
                "tsbcksfUnprotectionPasswordInvalidEventCallback", new Class[]{TObject.class,
                    TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class,
                    TElBuiltInCryptoKeyContainerFileProtectionInfo.class,
                    TSBBoolean.class});
        tmpCallback.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject pSender,
            TElBuiltInCryptoKeyContainerFileEncapsulatedElement pEncapsulatedElement,
            TElBuiltInCryptoKeyContainerFileProtectionInfo pProtectionInfo, TSBBoolean pUnknownID) {
        // pUnknownID is the caller's own TSBBoolean, not a copy, so the handler works on that same
        // object.
        invokeObjectFunc(new Object[]{pSender, pEncapsulatedElement, pProtectionInfo,
                    pUnknownID});
    }

    public interface Callback {

        void tsbcksfUnprotectionPasswordInvalidEventCallback(TObject pSender,
                TElBuiltInCryptoKeyContainerFileEncapsulatedElement pEncapsulatedElement,
                TElBuiltInCryptoKeyContainerFileProtectionInfo pProtectionInfo,
                TSBBoolean pUnknownID);
    }
}
