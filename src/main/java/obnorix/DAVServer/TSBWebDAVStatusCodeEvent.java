/*
 * Binds a status-code handler as an FpcBaseProcVarType fired through invoke. The handler receives
 * Sender, a TSBInteger ServerErrorCode, and both the HTTP request and response parameter objects.
 * It can be built empty, from a method class with name and argument types, from a TMethod, or from
 * a Callback lambda.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public final  class TSBWebDAVStatusCodeEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVStatusCodeEventCallback(TObject Sender, TSBInteger ServerErrorCode, TElHTTPServerRequestParams RequestParams, TElHTTPServerResponseParams ResponseParams);
    }

    public TSBWebDAVStatusCodeEvent() {
    }

    public TSBWebDAVStatusCodeEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVStatusCodeEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVStatusCodeEvent(TSBWebDAVStatusCodeEvent.Callback cb) {
        // ServerErrorCode comes second, ahead of the request and response params, unlike the
        // wrappers whose TSBInteger sits last. The Class array must keep that position, and
        // fpcDeepCopy then moves the wrapper's method into this object.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVStatusCodeEventCallback", new Class[] { TObject.class, TSBInteger.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TSBInteger ServerErrorCode, TElHTTPServerRequestParams RequestParams,
                             TElHTTPServerResponseParams ResponseParams)
    {
        // The array keeps ServerErrorCode before RequestParams and ResponseParams. A misordered
        // array would not match the declared argument types.
        invokeObjectFunc(new Object[] {  Sender,  ServerErrorCode,  RequestParams,  ResponseParams });
    }
}
