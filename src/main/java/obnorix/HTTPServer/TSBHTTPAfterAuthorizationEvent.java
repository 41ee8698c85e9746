/*
 * Wraps a handler that takes a sender, request parameters and a TSBBoolean Handled object. invoke
 * forwards all three in their declared order. Handled is an object rather than a plain boolean, so
 * the handler can change it and the caller can read the change.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPAfterAuthorizationEvent extends FpcBaseProcVarType {
    public TSBHTTPAfterAuthorizationEvent() { }

    public TSBHTTPAfterAuthorizationEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBHTTPAfterAuthorizationEvent(TMethod tm) { super(tm); }

    public TSBHTTPAfterAuthorizationEvent(Callback callback)
    {
        // The name and types must match the Callback method, or the binding cannot find it.
        super(callback, "tsbhttpAfterAuthorizationEventCallback", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class});
    }

    public final void invoke(TObject Sender, TElHTTPServerRequestParams Request, TSBBoolean Handled)
    {
        invokeObjectFunc(new Object[] {Sender, Request, Handled});
    }

    public interface Callback {
        void tsbhttpAfterAuthorizationEventCallback(TObject Sender, TElHTTPServerRequestParams Request, TSBBoolean Handled);
    }

}
