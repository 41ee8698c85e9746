/*
 * Wraps a handler that receives a sender and a cookie string. It can be bound from a Callback, a
 * named method or an existing TMethod, and invoke forwards both values unchanged.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPCookieEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbhttpCookieEventCallback(TObject Sender, String Cookie);
    }

    public TSBHTTPCookieEvent()
    {
    }

    public TSBHTTPCookieEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBHTTPCookieEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBHTTPCookieEvent(Callback callback)
    {
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbhttpCookieEventCallback",
                new Class[]{TObject.class, String.class});
        // Only the copied method stays with this object once the constructor returns; pv itself is
        // discarded.
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Cookie)
    {
        invokeObjectFunc(new Object[]{Sender, Cookie});
    }

}
