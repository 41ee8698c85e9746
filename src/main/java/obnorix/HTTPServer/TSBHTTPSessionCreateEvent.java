/*
 * Wraps a handler that takes a sender, request parameters, a TElHTTPSession and a session
 * identifier string. invoke forwards all four in their declared order. The handler receives the
 * session object itself, so changes it makes to that session's fields are visible to the caller.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPSessionCreateEvent extends FpcBaseProcVarType {
    public TSBHTTPSessionCreateEvent() { }

    public TSBHTTPSessionCreateEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBHTTPSessionCreateEvent(TMethod tm) { super(tm); }

    public TSBHTTPSessionCreateEvent(Callback callback)
    {
        super(callback, "tsbhttpSessionCreateEventCallback", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TElHTTPSession.class, String.class});
    }

    public final void invoke(TObject Sender, TElHTTPServerRequestParams Request, TElHTTPSession Session, String SessionId)
    {
        invokeObjectFunc(new Object[] {Sender, Request, Session, SessionId});
    }

    public interface Callback {
        void tsbhttpSessionCreateEventCallback(TObject Sender, TElHTTPServerRequestParams Request, TElHTTPSession Session, String SessionId);
    }

}
