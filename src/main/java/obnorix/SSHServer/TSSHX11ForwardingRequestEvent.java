/*
 * Binds a handler for an X11 forwarding request. invoke forwards the single-connection flag, the
 * auth protocol and cookie strings, the screen number and an Accept object to the bound target
 * through invokeObjectFunc.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSSHX11ForwardingRequestEvent extends FpcBaseProcVarType {
    public TSSHX11ForwardingRequestEvent() {
        super();
    }

    public TSSHX11ForwardingRequestEvent(Object target, String funcName, Class[] aParams) {
        super(target, funcName, aParams);
    }

    public TSSHX11ForwardingRequestEvent(TMethod method) {
        super(method);
    }

    public TSSHX11ForwardingRequestEvent(Callback pCallback) {
        // Boolean.TYPE and Integer.TYPE stand for the primitive boolean and int parameters;
        // Boolean.class or Integer.class would describe a different signature from the Callback
        // method.
        FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(pCallback, "tsshx11ForwardingRequestEventCallback", new Class[]{TObject.class, Boolean.TYPE, String.class, String.class, Integer.TYPE, TSBBoolean.class});
        callbackProc.method.fpcDeepCopy(method);
    }
    public final void invoke(TObject Sender, boolean singleConnection, String authProtocol, String authCookie, int screenNumber, TSBBoolean Accept) {
        // singleConnection and screenNumber are boxed into the array; the array order has to
        // follow the parameter order.
        invokeObjectFunc(new Object[]{Sender, singleConnection, authProtocol, authCookie, screenNumber, Accept});
    }
    public interface Callback {
        void tsshx11ForwardingRequestEventCallback(TObject Sender, boolean singleConnection, String authProtocol, String authCookie, int screenNumber, TSBBoolean Accept);
    }
}
