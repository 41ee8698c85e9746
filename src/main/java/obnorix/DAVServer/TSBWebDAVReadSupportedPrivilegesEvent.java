/*
 * Adapts a handler into an FpcBaseProcVarType that callers fire through invoke. The handler takes
 * Sender, a path string, a TElWebDAVPrincipal and a TSBInteger status. The Callback constructor
 * binds a lambda. The other constructors pass a method class with name and types, or a TMethod,
 * straight to the base class.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBWebDAVReadSupportedPrivilegesEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVReadSupportedPrivilegesEventCallback(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams, TSBInteger Status);
    }

    public TSBWebDAVReadSupportedPrivilegesEvent() {
    }

    public TSBWebDAVReadSupportedPrivilegesEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVReadSupportedPrivilegesEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVReadSupportedPrivilegesEvent(TSBWebDAVReadSupportedPrivilegesEvent.Callback cb) {
        // The four Class entries mirror the Callback parameters in order, and the string repeats
        // the interface method's name. Only the fpcDeepCopy into this object's method field keeps
        // the binding once the local wrapper goes away.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVReadSupportedPrivilegesEventCallback", new Class[] { TObject.class, String.class,  TElWebDAVPrincipal.class, TSBInteger.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams, TSBInteger Status)
    {
        // No argument is primitive, so the references go into the array in the same order as the
        // Class list.
        invokeObjectFunc(new Object[] {  Sender,  Path,  PrivilegeParams,  Status });
    }
}
