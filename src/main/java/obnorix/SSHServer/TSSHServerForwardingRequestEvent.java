/*
 * Binds a handler to FpcBaseProcVarType in one of three ways: a target with a method name and
 * parameter classes, a TMethod, or a Callback. invoke then passes an address, a port, and
 * TSBBoolean and TSBInteger objects through invokeObjectFunc to whatever is bound.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;

public final class TSSHServerForwardingRequestEvent extends FpcBaseProcVarType {
    public TSSHServerForwardingRequestEvent() {
        super();
    }

    public TSSHServerForwardingRequestEvent(Object target, String funcName, Class[] aParams) {
        super(target, funcName, aParams);
    }

    public TSSHServerForwardingRequestEvent(TMethod method) {
        super(method);
    }

    public TSSHServerForwardingRequestEvent(Callback pCallback) {
        // The name and class list, with Integer.TYPE for the primitive port, have to match the
        // Callback declaration so that tsshServerForwardingRequestEventCallback is the method
        // bound; this instance's method record is then handed to the wrapper's fpcDeepCopy.
        FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(pCallback, "tsshServerForwardingRequestEventCallback", new Class[]{TObject.class, String.class, Integer.TYPE, TSBBoolean.class, TSBInteger.class});
        callbackProc.method.fpcDeepCopy(method);
    }
    public final void invoke(TObject event, String address, int port, TSBBoolean accept, TSBInteger originatorPort) {
        // The array order must follow the parameter order, and port is boxed here; accept and
        // originatorPort are passed as references, so the handler gets the caller's own instances.
        invokeObjectFunc(new Object[]{event, address, port, accept, originatorPort});
    }
    public interface Callback {
        void tsshServerForwardingRequestEventCallback(TObject event, String address, int port, TSBBoolean accept, TSBInteger originatorPort);
    }
}
