/*
 * Holds a callback that takes one sender object as a procedure-variable value, and fires it
 * through invoke, which hands the sender to invokeObjectFunc in a one-element array.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBOpenConnectionEvent extends FpcBaseProcVarType {

    public TSBOpenConnectionEvent() {
    }

    public TSBOpenConnectionEvent(Callback callback) {
        // Builds a temporary wrapper around the callback, then copies its method record into this
        // instance's own method.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbOpenConnectionEventCallback", new Class<?>[] {TObject.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBOpenConnectionEvent(TMethod method) {
        super(method);
    }

    public TSBOpenConnectionEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender) {
        this.invokeObjectFunc(new Object[] {sender});
    }

    public static interface Callback {

        void tsbOpenConnectionEventCallback(TObject sender);
    }
}
