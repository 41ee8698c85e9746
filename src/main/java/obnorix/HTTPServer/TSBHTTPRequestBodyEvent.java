/*
 * Wraps a handler that takes a sender and the request parameters and returns nothing. A handler
 * implements Callback and is bound through the method name and Class list given to the base
 * constructor. invoke packs the two arguments into an array and forwards them.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPRequestBodyEvent extends FpcBaseProcVarType {
    public TSBHTTPRequestBodyEvent() { }

    public TSBHTTPRequestBodyEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBHTTPRequestBodyEvent(TMethod tm) { super(tm); }

    public TSBHTTPRequestBodyEvent(Callback callback)
    {
        super(callback, "tsbhttpRequestBodyEventCallback", new Class[] {TObject.class, TElHTTPServerRequestParams.class});
    }

    public final void invoke(TObject Sender, TElHTTPServerRequestParams Request)
    {
        invokeObjectFunc(new Object[] {Sender, Request});
    }

    public interface Callback {
        void tsbhttpRequestBodyEventCallback(TObject Sender, TElHTTPServerRequestParams Request);
    }

}
