/*
 * Holds a refresh-lock handler in an FpcBaseProcVarType. Its target receives Sender, a path, a
 * lock token, a long Timeout and a TSBBoolean status, and invoke forwards exactly those five
 * values. The Callback constructor binds a lambda, while the others delegate to the base class.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBWebDAVRefreshLockEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVRefreshLockEventCallback(TObject Sender, String Path, String LockToken, long Timeout, TSBBoolean Status);
    }

    public TSBWebDAVRefreshLockEvent() {
    }

    public TSBWebDAVRefreshLockEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVRefreshLockEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVRefreshLockEvent(TSBWebDAVRefreshLockEvent.Callback cb) {
        // Timeout is listed as long.class, not Long.class, to match the primitive Callback
        // parameter. The local wrapper's method then goes through fpcDeepCopy into this instance's
        // method field.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVRefreshLockEventCallback", new Class[] { TObject.class, String.class,  String.class,  long.class, TSBBoolean.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, String LockToken, long Timeout, TSBBoolean Status)
    {
        // Timeout is autoboxed to Long here. The order Sender, Path, LockToken, Timeout, Status
        // follows the Class array.
        invokeObjectFunc(new Object[] {  Sender,  Path,  LockToken,  Timeout,  Status });
    }
}
