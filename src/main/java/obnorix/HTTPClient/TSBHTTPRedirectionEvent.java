/*
 * Wraps a redirection handler called with a sender and the Location received. It also gets
 * TSBString and TSBBoolean holders in which it can store NewLocation and Confirm. invoke hands
 * over the caller's holder objects directly, so whatever the handler stores in them is what the
 * caller reads afterwards.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBHTTPRedirectionEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbhttpRedirectionEventCallback(TObject Sender, String Location, obnorix.Base.TSBString NewLocation, obnorix.Base.TSBBoolean Confirm);
    }

    public TSBHTTPRedirectionEvent()
    {
    }

    public TSBHTTPRedirectionEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBHTTPRedirectionEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBHTTPRedirectionEvent(Callback callback)
    {
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbhttpRedirectionEventCallback",
                new Class[]{TObject.class, String.class, TSBString.class, TSBBoolean.class});
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String Location, obnorix.Base.TSBString NewLocation, obnorix.Base.TSBBoolean Confirm)
    {
        invokeObjectFunc(new Object[]{Sender, Location, NewLocation, Confirm});
    }

}
