/*
 * Holds a callback that is given a sender, a TElPublicKeyMaterial and a TSBBoolean verdict, and
 * fires it through invoke, which forwards the three values unchanged in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBRawPublicKeyValidateEvent extends FpcBaseProcVarType {

    public TSBRawPublicKeyValidateEvent() {
    }

    public TSBRawPublicKeyValidateEvent(Callback callback) {
        // The method name and the three-entry type list describe the Callback method; the
        // temporary's method record is then copied into this instance.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbRawPublicKeyValidateEventCallback", new Class<?>[] {TObject.class, TElPublicKeyMaterial.class, TSBBoolean.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBRawPublicKeyValidateEvent(TMethod method) {
        super(method);
    }

    public TSBRawPublicKeyValidateEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, TElPublicKeyMaterial publicKey, TSBBoolean valid) {
        this.invokeObjectFunc(new Object[] {sender, publicKey, valid});
    }

    public static interface Callback {

        void tsbRawPublicKeyValidateEventCallback(TObject sender, TElPublicKeyMaterial publicKey, TSBBoolean valid);
    }
}
