/*
 * Package-private procedure value for a handler asked for a password when a key-container file
 * element is protected. The Callback constructor binds the handler by method name and six
 * parameter classes. invoke forwards sender, encapsulated element, protection info, hint, username
 * and handled flag to invokeObjectFunc in that order and returns nothing.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

final class TSBCKSFProtectionPasswordNeededEvent extends FpcBaseProcVarType {
    
    public TSBCKSFProtectionPasswordNeededEvent() {
        super();
    }
    
    public TSBCKSFProtectionPasswordNeededEvent(Object pHandler, String pMethodAddress, Class[] pParams) {
        super(pHandler, pMethodAddress, pParams);
    }
    
    public TSBCKSFProtectionPasswordNeededEvent(TMethod pMethod) {
        super(pMethod);
    }
    
    public TSBCKSFProtectionPasswordNeededEvent(Callback pCallback) {
        // The two TSBString slots are hint then username in invoke, and this type list cannot tell
        // them apart, so swapping them in the Callback signature would still match it.
        FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
                "tsbcksfProtectionPasswordNeededEventCallback", new Class[]{TObject.class,
                    TElBuiltInCryptoKeyContainerFileEncapsulatedElement.class,
                    TElBuiltInCryptoKeyContainerFileProtectionInfo.class, TSBString.class,
                    TSBString.class, TSBBoolean.class});
        tmpCallback.method.fpcDeepCopy(method);
    }
    
    public final void invoke(TObject pSender,
            TElBuiltInCryptoKeyContainerFileEncapsulatedElement pEncapsulatedElement,
            TElBuiltInCryptoKeyContainerFileProtectionInfo pProtectionInfo,
            TSBString pPasswordHint, TSBString pUsername,
            TSBBoolean pHandled) {
        // All six references are passed exactly as the caller holds them; no copy is taken.
        invokeObjectFunc(new Object[]{pSender, pEncapsulatedElement, pProtectionInfo,
                    pPasswordHint, pUsername, pHandled});
    }
    
    public interface Callback {

        void tsbcksfProtectionPasswordNeededEventCallback(TObject pSender,
                TElBuiltInCryptoKeyContainerFileEncapsulatedElement pEncapsulatedElement,
                TElBuiltInCryptoKeyContainerFileProtectionInfo pProtectionInfo, TSBString pPasswordHint,
                TSBString pUsername, TSBBoolean pHandled);
    }
}
