/*
 * Holds a progress callback whose arguments come counts first: processed, then total, then a
 * sender and a TSBBoolean cancel flag. This is the reverse of the sender-first order in
 * TSBProgressEvent.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBProgressFunc extends FpcBaseProcVarType {

    public TSBProgressFunc() {
    }

    public TSBProgressFunc(Callback callback) {
        FpcBaseProcVarType bt = new FpcBaseProcVarType(callback, "tsbProgressFuncCallback", new Class<?>[] {Long.TYPE, Long.TYPE, TObject.class, TSBBoolean.class});
        bt.method.fpcDeepCopy(method);
    }

    public TSBProgressFunc(TMethod method) {
        super(method);
    }

    public TSBProgressFunc(Object aClass, String methodName, Class<?>[] aArgs) {
        super(aClass, methodName, aArgs);
    }

    /**
     * The two long counts are boxed to Long when they are packed into the argument array for
     * invokeObjectFunc.
     */
    public final void invoke(long processed, long total, TObject sender, TSBBoolean cancel) {
        this.invokeObjectFunc(new Object[] {processed, total, sender, cancel});
    }

    public static interface Callback {

        void tsbProgressFuncCallback(long processed, long total, TObject sender, TSBBoolean cancel);
    }
}
