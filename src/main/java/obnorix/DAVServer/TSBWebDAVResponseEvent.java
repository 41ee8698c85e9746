/*
 * Binds a response handler as an FpcBaseProcVarType and relays calls through invoke. The handler
 * is given Sender, TElHTTPServerResponseParams and a TElMemoryStream body. Its parameter list
 * differs from the request wrapper's only in the params type, so the two are not interchangeable.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElMemoryStream;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public final  class TSBWebDAVResponseEvent extends FpcBaseProcVarType
{
    @FunctionalInterface
    public interface Callback
    {
        void tsbWebDAVResponseEventCallback(TObject Sender, TElHTTPServerResponseParams ResponseParams, TElMemoryStream Body );
    }

    public TSBWebDAVResponseEvent() {
    }

    public TSBWebDAVResponseEvent(Object methodClass, String className, Class[] argClasses) {
        super(methodClass, className, argClasses);
    }

    public TSBWebDAVResponseEvent(TMethod m) {
        super(m);
    }

    public TSBWebDAVResponseEvent(TSBWebDAVResponseEvent.Callback cb) {
        // Uses TElHTTPServerResponseParams.class where the request wrapper uses the request type.
        // The local wrapper's method reaches this object only through fpcDeepCopy into the
        // inherited method field.
        FpcBaseProcVarType callbackWrapper = new FpcBaseProcVarType(cb, "tsbWebDAVResponseEventCallback", new Class[] { TObject.class, TElHTTPServerResponseParams.class,  TElMemoryStream.class});
        callbackWrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElHTTPServerResponseParams ResponseParams,
                             TElMemoryStream Body)
    {
        // Forwards three references in order; nothing is boxed.
        invokeObjectFunc(new Object[] {  Sender,  ResponseParams,  Body });
    }
}
