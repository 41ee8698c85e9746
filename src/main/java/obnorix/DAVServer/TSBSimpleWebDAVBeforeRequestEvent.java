package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;

/* 
        @param Sender [in] This parameter provides the reference to the object which fired this event.
        @param MessageID [in] This parameter provides the ID of a server-side operation this event is assigned to, for further cross-referencing.
        @param Request [in] This parameter provides the reference to a RequestParams object which can be used to retrieve information about a HTTP request.
        @param RequestAccepted [out] If the application does not allow this operation to proceed, this parameter must be set to False. Otherwise, this parameter must remain unchanged.
        @param HTTPStatusCode [out] The HTTP status code to return back to the client in the case if the requested operation was denied. This parameter must remain unchanged if the operation is allowed to proceed.
        @param HTTPReason [out] This parameter can receive a reason phrase for the denial status.
        
        This event is triggered before a HTTP request is processed by SimpleWebDAVServer. This allows checking the request in order to see whether it should be allowed or denied.*/
public final class TSBSimpleWebDAVBeforeRequestEvent extends FpcBaseProcVarType {
    
    /**
     * The three var parameters are boxed so the handler can deny the request and set the status
     * code and reason phrase.
     */
    public interface Callback {
        public abstract void tsbSimpleWebDAVBeforeRequestEventCallback(TObject sender, long messageID, TElHTTPServerRequestParams request, TSBBoolean varRequestAccepted, TSBInteger varHTTPStatusCode, TSBString varHTTPReason);
    }

    public  TSBSimpleWebDAVBeforeRequestEvent() {
        super();
    }

    public  TSBSimpleWebDAVBeforeRequestEvent(Object target, String m, Class[] args) {
        super(target, m, args);
    }

    public  TSBSimpleWebDAVBeforeRequestEvent(TMethod method) {
        super(method);
    }

    /**
     * The name and Class array must stay in step with Callback; messageID is the primitive
     * long.class, not Long.class, so a boxed type here would not match.
     */
    public  TSBSimpleWebDAVBeforeRequestEvent(Callback callback) {
        super();
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleWebDAVBeforeRequestEventCallback", new Class[] {TObject.class, long.class, TElHTTPServerRequestParams.class, TSBBoolean.class, TSBInteger.class, TSBString.class});
        type.method.fpcDeepCopy(method);
    }

    /**
     * Argument order must match the Class array given when the handler was bound.
     */
    public final void invoke(TObject Sender, long MessageID, TElHTTPServerRequestParams request, TSBBoolean varRequestAccepted, TSBInteger varHTTPStatusCode, TSBString varHTTPReason) {
        invokeObjectFunc(new Object[] {Sender, MessageID, request, varRequestAccepted, varHTTPStatusCode, varHTTPReason});
    }

}
