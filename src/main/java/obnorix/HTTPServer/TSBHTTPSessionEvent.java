/*
 * Wraps a handler that takes a sender, request parameters and a TElHTTPSession. The Callback
 * constructor binds the interface method by name and a three-element Class list. invoke packs the
 * same three arguments into an array in that order and forwards them.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPSessionEvent extends FpcBaseProcVarType {
    public TSBHTTPSessionEvent() { }

    public TSBHTTPSessionEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBHTTPSessionEvent(TMethod tm) { super(tm); }

    public TSBHTTPSessionEvent(Callback callback)
    {
        super(callback, "tsbhttpSessionEventCallback", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TElHTTPSession.class});
    }

    public final void invoke(TObject Sender, TElHTTPServerRequestParams Request, TElHTTPSession Session)
    {
        invokeObjectFunc(new Object[] {Sender, Request, Session});
    }

    public interface Callback {
        void tsbhttpSessionEventCallback(TObject Sender, TElHTTPServerRequestParams Request, TElHTTPSession Session);
    }

}
