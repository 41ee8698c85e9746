/*
 * Holds a callback that is offered a sender, an int array of methods, an int array for the
 * selection and a TSBBoolean default-processing flag. invoke hands the callback a fresh copy of
 * methods rather than the caller's array.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class TSBSocksAuthMethodChooseEvent extends FpcBaseProcVarType {

    public TSBSocksAuthMethodChooseEvent() {
    }

    public TSBSocksAuthMethodChooseEvent(Callback callback) throws ClassNotFoundException {
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbSocksAuthMethodChooseEventCallback", new Class<?>[] {TObject.class, Class.forName("[I"), Class.forName("[I"), TSBBoolean.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBSocksAuthMethodChooseEvent(TMethod method) {
        super(method);
    }

    public TSBSocksAuthMethodChooseEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, int[] methods, int[] selected, TSBBoolean defaultProcessing) {
        // A null methods gives a zero-length copy, so the callback always receives a non-null
        // array. Because it is a copy, the callback's writes to it stay out of the caller's array.
        int[] methods2 = new int[methods != null ? methods.length : 0];
        system.fpc_copy_shallow_array(methods, methods2, -1, -1);

        this.invokeObjectFunc(new Object[] {sender, methods2, selected, defaultProcessing});
    }

    public static interface Callback {

        void tsbSocksAuthMethodChooseEventCallback(TObject sender, int[] methods, int[] selected, TSBBoolean defaultProcessing);
    }
}
