/*
 * Carries a remove-property handler as an FpcBaseProcVarType. Its target takes Sender, a path, a
 * property name, its namespace and a TSBInteger status. A Callback lambda, a TMethod, or a method
 * class with name and parameter types can be bound, and invoke passes the five arguments on.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBWebDAVRemovePropertyEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVRemovePropertyEventCallback(TObject Sender, String Path, String PropName, String PropNamespace, TSBInteger Status);
    }

    public TSBWebDAVRemovePropertyEvent() {
    }

    public TSBWebDAVRemovePropertyEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVRemovePropertyEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVRemovePropertyEvent(TSBWebDAVRemovePropertyEvent.Callback cb) {
        // Three consecutive String.class entries cover Path, PropName and PropNamespace, so only
        // position tells them apart. The wrapper's method then reaches this object through
        // fpcDeepCopy.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVRemovePropertyEventCallback", new Class[] { TObject.class, String.class,  String.class,  String.class, TSBInteger.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, String PropName,
                             String PropNamespace, TSBInteger Status)
    {
        // The order must stay Sender, Path, PropName, PropNamespace, Status. Because three slots
        // share the String type, swapping two of them would compile and run without any error.
        invokeObjectFunc(new Object[] {  Sender,  Path,  PropName,  PropNamespace,  Status });
    }
}
