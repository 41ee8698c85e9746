/*
 * Holds an unlock handler in an FpcBaseProcVarType. The handler receives Sender, a path, a lock
 * token and a TSBBoolean named AllowAnonymous, and invoke forwards exactly those four values. The
 * Callback constructor accepts a lambda, and the others pass a TMethod or method class details to
 * the base class.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final  class TSBWebDAVUnlockResourceEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVUnlockResourceEventCallback(TObject Sender, String Path, String LockToken, TSBBoolean AllowAnonymous);
    }

    public TSBWebDAVUnlockResourceEvent() {
    }

    public TSBWebDAVUnlockResourceEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVUnlockResourceEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVUnlockResourceEvent(TSBWebDAVUnlockResourceEvent.Callback cb) {
        // The two String.class entries cover Path then LockToken, and TSBBoolean closes the list.
        // The temporary wrapper matters only through fpcDeepCopy into method.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVUnlockResourceEventCallback", new Class[] { TObject.class, String.class,  String.class,  TSBBoolean.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, String LockToken,
                             TSBBoolean AllowAnonymous)
    {
        // Path and LockToken share a type, so keeping them in this order is the only thing that
        // stops a silent swap.
        invokeObjectFunc(new Object[] {  Sender,  Path,  LockToken,  AllowAnonymous });
    }
}
