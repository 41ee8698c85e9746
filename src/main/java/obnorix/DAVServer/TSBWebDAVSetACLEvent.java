/*
 * Wraps a set-ACL handler in an FpcBaseProcVarType. The callback receives Sender, a path, a
 * TElWebDAVPrincipal, an ArrayList of ACEs, a TElWebDAVACLErrorParam and a TSBInteger status. A
 * lambda binds through the Callback constructor, and invoke passes all six values on through
 * invokeObjectFunc.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBInteger;

public final  class TSBWebDAVSetACLEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVSetACLEventCallback(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams, ArrayList ACEs, TElWebDAVACLErrorParam Errors, TSBInteger Status);
    }

    public TSBWebDAVSetACLEvent() {
    }

    public TSBWebDAVSetACLEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVSetACLEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVSetACLEvent(TSBWebDAVSetACLEvent.Callback cb) {
        // Six types for six parameters; ArrayList here is the obnorix.Base class imported
        // above, not java.util.ArrayList.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVSetACLEventCallback", new Class[] { TObject.class, String.class,  TElWebDAVPrincipal.class,  ArrayList.class, TElWebDAVACLErrorParam.class, TSBInteger.class});
        // The wrapper is local, so this fpcDeepCopy into the inherited method field is the only
        // step that keeps cb bound after the constructor returns.
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Path, TElWebDAVPrincipal PrivilegeParams, ArrayList ACEs,
                             TElWebDAVACLErrorParam Errors, TSBInteger Status)
    {
        // The order must be Sender, Path, PrivilegeParams, ACEs, Errors, Status to line up
        // position by position with the six-entry Class array.
        invokeObjectFunc(new Object[] {  Sender,  Path,  PrivilegeParams,  ACEs,  Errors,  Status });
    }
}
