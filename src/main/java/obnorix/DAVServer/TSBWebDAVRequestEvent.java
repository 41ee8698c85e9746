/*
 * Binds a request handler as an FpcBaseProcVarType fired through invoke. The handler receives
 * Sender, the TElHTTPServerRequestParams and a TElMemoryStream body, with no status holder
 * parameter. Construction accepts a Callback lambda, a TMethod, or a method class with name and
 * argument types.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElMemoryStream;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

public final  class TSBWebDAVRequestEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVRequestEventCallback(TObject Sender, TElHTTPServerRequestParams RequestParams, TElMemoryStream Body);
    }

    public TSBWebDAVRequestEvent() {
    }

    public TSBWebDAVRequestEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVRequestEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVRequestEvent(TSBWebDAVRequestEvent.Callback cb) {
        // The Class list names the HTTPServer request-params type and the Base memory-stream type
        // from the imports. The string must equal tsbWebDAVRequestEventCallback for the Callback
        // method to match.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVRequestEventCallback", new Class[] { TObject.class, TElHTTPServerRequestParams.class,  TElMemoryStream.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElHTTPServerRequestParams RequestParams,
                             TElMemoryStream Body)
    {
        // Passes the request parameters and body stream by reference, in declaration order.
        invokeObjectFunc(new Object[] {  Sender,  RequestParams,  Body });
    }
}
