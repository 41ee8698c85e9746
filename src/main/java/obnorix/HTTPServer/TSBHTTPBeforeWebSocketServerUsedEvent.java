/*
 * Wraps a handler that takes a sender and a TElWebSocketServer, so application code can work with
 * that server object when the event fires. A Callback implementation is bound by method name and
 * parameter types, and invoke passes both arguments on in their declared order.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPBeforeWebSocketServerUsedEvent extends FpcBaseProcVarType {
    public TSBHTTPBeforeWebSocketServerUsedEvent() { }

    public TSBHTTPBeforeWebSocketServerUsedEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBHTTPBeforeWebSocketServerUsedEvent(TMethod tm) { super(tm); }

    public TSBHTTPBeforeWebSocketServerUsedEvent(Callback callback)
    {
        super(callback, "tsbhttpBeforeWebSocketServerUsedEventCallback", new Class[] {TObject.class, TElWebSocketServer.class});
    }

    public final void invoke(TObject Sender, TElWebSocketServer WebSocketServer)
    {
        invokeObjectFunc(new Object[] {Sender, WebSocketServer});
    }

    public interface Callback {
        void tsbhttpBeforeWebSocketServerUsedEventCallback(TObject Sender, TElWebSocketServer WebSocketServer);
    }

}
