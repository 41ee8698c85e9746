/*
 * Wraps a handler that takes a sender, request parameters and a TSBBoolean Handled object. Handled
 * is passed as an object, so the handler can set it and the caller sees the change. The Callback
 * constructor binds by method name and parameter types, which must stay in step with the interface
 * method.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPRequestHeadersEvent extends FpcBaseProcVarType {
    public TSBHTTPRequestHeadersEvent() { }

    public TSBHTTPRequestHeadersEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBHTTPRequestHeadersEvent(TMethod tm) { super(tm); }

    public TSBHTTPRequestHeadersEvent(Callback callback)
    {
        super(callback, "tsbhttpRequestHeadersEventCallback", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class});
    }

    public final void invoke(TObject Sender, TElHTTPServerRequestParams Request, TSBBoolean Handled)
    {
        invokeObjectFunc(new Object[] {Sender, Request, Handled});
    }

    public interface Callback {
        void tsbhttpRequestHeadersEventCallback(TObject Sender, TElHTTPServerRequestParams Request, TSBBoolean Handled);
    }

}
