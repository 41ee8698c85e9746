/*
 * Wraps a handler that takes a sender and a TElWebSocketServer, for the event raised when a
 * WebSocket connection is established. A handler implements Callback and is bound by method name
 * and parameter types. invoke forwards both arguments unchanged, in their declared order.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPWebSocketConnectionEstablishedEvent extends FpcBaseProcVarType {
    public TSBHTTPWebSocketConnectionEstablishedEvent() { }

    public TSBHTTPWebSocketConnectionEstablishedEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBHTTPWebSocketConnectionEstablishedEvent(TMethod tm) { super(tm); }

    public TSBHTTPWebSocketConnectionEstablishedEvent(Callback callback)
    {
        super(callback, "tsbhttpWebSocketConnectionEstablishedEventCallback", new Class[] {TObject.class, TElWebSocketServer.class});
    }

    public final void invoke(TObject Sender, TElWebSocketServer WebSocketServer)
    {
        invokeObjectFunc(new Object[] {Sender, WebSocketServer});
    }

    public interface Callback {
        void tsbhttpWebSocketConnectionEstablishedEventCallback(TObject Sender, TElWebSocketServer WebSocketServer);
    }

}
