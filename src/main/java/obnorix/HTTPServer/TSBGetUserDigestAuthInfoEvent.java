/*
 * Wraps a handler that receives a sender, request parameters, a username and a PasswordHashed
 * flag, and answers through the Password and Found objects. PasswordHashed is a plain boolean.
 * Password and Found are TSBString and TSBBoolean objects, so the handler can write results into
 * them for the caller to read.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBGetUserDigestAuthInfoEvent extends FpcBaseProcVarType {
    public TSBGetUserDigestAuthInfoEvent() { }

    public TSBGetUserDigestAuthInfoEvent(Object ptarget, String pmethodname, Class[] pargtypes) { super(ptarget, pmethodname, pargtypes); }

    public TSBGetUserDigestAuthInfoEvent(TMethod tm) { super(tm); }

    public TSBGetUserDigestAuthInfoEvent(Callback callback)
    {
        // The method name and the Class list must match the method declared in Callback, since the
        // binding is built from them.
        super(callback, "tsbGetUserDigestAuthInfoEventCallback", new Class[] {TObject.class, TElHTTPServerRequestParams.class, String.class, boolean.class, TSBString.class, TSBBoolean.class});
    }

    public final void invoke(TObject Sender, TElHTTPServerRequestParams Params, String Username, boolean PasswordHashed, TSBString Password, TSBBoolean Found)
    {
        invokeObjectFunc(new Object[] {Sender, Params, Username, PasswordHashed, Password, Found});
    }

    public interface Callback {
        void tsbGetUserDigestAuthInfoEventCallback(TObject Sender, TElHTTPServerRequestParams Params, String Username, boolean PasswordHashed, TSBString Password, TSBBoolean Found);
    }

}
