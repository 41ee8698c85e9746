/*
 * Wraps a remove-resource handler in an FpcBaseProcVarType that callers trigger through invoke.
 * The handler takes only Sender, a path and a TSBInteger status. The Callback constructor adapts a
 * lambda, and the remaining constructors forward to the base class unchanged.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBWebDAVRemoveResourceEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVRemoveResourceEventCallback(TObject Sender, String Path, TSBInteger Status);
    }

    public TSBWebDAVRemoveResourceEvent() {
    }

    public TSBWebDAVRemoveResourceEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVRemoveResourceEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVRemoveResourceEvent(TSBWebDAVRemoveResourceEvent.Callback cb) {
        // Three Class entries for three parameters. The temporary wrapper is discarded after
        // fpcDeepCopy targets this instance's method field.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVRemoveResourceEventCallback", new Class[] { TObject.class, String.class, TSBInteger.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, TSBInteger Status)
    {
        // Forwards the three references in declaration order; nothing is boxed.
        invokeObjectFunc(new Object[] {  Sender,  Path,  Status });
    }
}
