/*
 * Holds a progress callback that receives a sender, processed and total counts and a TSBBoolean
 * cancel flag, and fires it through invoke in that argument order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProgressEvent extends FpcBaseProcVarType {

    public TSBProgressEvent() {
    }

    public TSBProgressEvent(Callback callback) {
        // Long.TYPE matches the primitive long parameters, and the type list must keep the same
        // order as the Callback method's parameters.
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbProgressEventCallback", new Class<?>[] {TObject.class, Long.TYPE, Long.TYPE, TSBBoolean.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBProgressEvent(TMethod method) {
        super(method);
    }

    public TSBProgressEvent(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    public final void invoke(TObject sender, long processed, long total, TSBBoolean canceled) {
        this.invokeObjectFunc(new Object[] {sender, processed, total, canceled});
    }

    public static interface Callback {

        void tsbProgressEventCallback(TObject sender, long processed, long total, TSBBoolean canceled);
    }
}
