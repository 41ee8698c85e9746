/*
 * Holds a callback that is given a sender, a user name, a password and a TSBBoolean
 * default-processing flag, and fires it through invoke with the four values in that order. It can
 * be built from a Callback, a TMethod, or an object with a method name and types.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSocksAuthPasswordEvent extends FpcBaseProcVarType {

    public TSBSocksAuthPasswordEvent() {
    }

    public TSBSocksAuthPasswordEvent(Callback callback) {
        // The type list names String twice, once for the user name parameter of the Callback
        // method and once for its password parameter.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbSocksAuthPasswordEventCallback", new Class<?>[] {TObject.class, String.class, String.class, TSBBoolean.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBSocksAuthPasswordEvent(TMethod method) {
        super(method);
    }

    public TSBSocksAuthPasswordEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, String userName, String password, TSBBoolean defaultProcessing) {
        this.invokeObjectFunc(new Object[] {sender, userName, password, defaultProcessing});
    }

    public static interface Callback {

        void tsbSocksAuthPasswordEventCallback(TObject sender, String userName, String password, TSBBoolean defaultProcessing);
    }
}
