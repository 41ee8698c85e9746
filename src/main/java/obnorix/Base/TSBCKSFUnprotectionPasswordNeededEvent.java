/*
 * Package-private procedure value for a handler asked for a password when a key-container file
 * element is unprotected. The Callback constructor binds it by method name and six classes. invoke
 * forwards sender, element, protection info, hint, username and handled flag to invokeObjectFunc
 * and returns nothing.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

final class TSBCKSFUnprotectionPasswordNeededEvent extends FpcBaseProcVarType {

    public TSBCKSFUnprotectionPasswordNeededEvent() {
        super();
    }

    public TSBCKSFUnprotectionPasswordNeededEvent(Object pHandler, String pMethodAddress, Class[] pParams) {
        super(pHandler, pMethodAddress, pParams);
    }

    public TSBCKSFUnprotectionPasswordNeededEvent(TMethod pMethod) {
        super(pMethod);
    }

    public TSBCKSFUnprotectionPasswordNeededEvent(Callback pCallback) {
        // Unlike TSBCKSFProtectionPasswordNeededEvent, the hint slot here is a String, so the
        // fourth class must be String.class to match the Callback method.
        FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
                "tsbcksfUnprotectionPasswordNeededEventCallback", new Class[]{TObject.class,
                    TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class,
                    TElBuiltInCryptoKeyContainerFileProtectionInfo.class, String.class,
                    TSBString.class, TSBBoolean.class});
        tmpCallback.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject pSender,
            TElBuiltInCryptoKeyContainerFileEncapsulatedElement pEncapsulatedElement,
            TElBuiltInCryptoKeyContainerFileProtectionInfo pProtectionInfo,
            String pPasswordHint, TSBString pUsername, TSBBoolean pHandled) {
        // pPasswordHint is an immutable String, while pUsername and pHandled are wrapper objects
        // handed over without copying.
        invokeObjectFunc(new Object[]{pSender, pEncapsulatedElement, pProtectionInfo,
                    pPasswordHint, pUsername, pHandled});
    }

    public interface Callback {

        void tsbcksfUnprotectionPasswordNeededEventCallback(TObject pSender,
                TElBuiltInCryptoKeyContainerFileEncapsulatedElement pEncapsulatedElement,
                TElBuiltInCryptoKeyContainerFileProtectionInfo pProtectionInfo,
                String pPasswordHint, TSBString pUsername, TSBBoolean pHandled);
    }
}
