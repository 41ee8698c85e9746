/*
 * Wraps, as a procedure variable, a handler that receives a sender, the TElWebSocketClient about
 * to be used and the TElHTTPSClient involved. A Callback is bound by the name and parameter types
 * of its single method, and invoke passes the three arguments through invokeObjectFunc.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPBeforeWebSocketClientUsedEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbhttpBeforeWebSocketClientUsedEventCallback(TObject Sender, TElWebSocketClient Client, TElHTTPSClient Https)
            throws ClassNotFoundException;
    }

    public TSBHTTPBeforeWebSocketClientUsedEvent()
    {
    }

    public TSBHTTPBeforeWebSocketClientUsedEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBHTTPBeforeWebSocketClientUsedEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBHTTPBeforeWebSocketClientUsedEvent(Callback callback)
    {
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbhttpBeforeWebSocketClientUsedEventCallback",
                new Class[]{TObject.class, TElWebSocketClient.class, TElHTTPSClient.class});
        // Copies the binding just built into this object's own method field. The temporary pv is
        // not kept.
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElWebSocketClient Client, TElHTTPSClient Https)
    {
        invokeObjectFunc(new Object[]{Sender, Client, Https});
    }

}
