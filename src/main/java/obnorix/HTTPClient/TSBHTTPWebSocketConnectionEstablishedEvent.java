/*
 * Wraps a handler called with the sender and the TElWebSocketClient once a WebSocket connection is
 * established. It can be bound from a Callback, a named method or a TMethod, and invoke passes
 * both objects on as they are.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPWebSocketConnectionEstablishedEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbhttpWebSocketConnectionEstablishedEventCallback(TObject Sender, TElWebSocketClient Client);
    }

    public TSBHTTPWebSocketConnectionEstablishedEvent()
    {
    }

    public TSBHTTPWebSocketConnectionEstablishedEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBHTTPWebSocketConnectionEstablishedEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBHTTPWebSocketConnectionEstablishedEvent(Callback callback)
    {
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbhttpWebSocketConnectionEstablishedEventCallback",
                new Class[]{TObject.class, TElWebSocketClient.class});
        // Stores the binding in this object's method field; that field is the one invokeObjectFunc
        // later uses.
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElWebSocketClient Client)
    {
        invokeObjectFunc(new Object[]{Sender, Client});
    }

}
