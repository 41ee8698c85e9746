/*
 * Packages a handler that checks user credentials as a procedure-variable object. It receives the
 * sender, request parameters, an auth mechanism value, two TSBString values and a TSBBoolean. The
 * target comes from a Callback, an owner plus method name, or a TMethod. invoke passes the six
 * arguments in declared order through invokeObjectFunc, and no connection id is involved.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;

public final class TSBVerifyUserAuthInfoEvent extends FpcBaseProcVarType
{
    public TSBVerifyUserAuthInfoEvent()
    {
    }

    public TSBVerifyUserAuthInfoEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBVerifyUserAuthInfoEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * The six Class entries mix types from three packages and must follow Callback's parameter
     * order exactly, with both TSBString entries between the mechanism and the TSBBoolean.
     */
    public TSBVerifyUserAuthInfoEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbVerifyUserAuthInfoEventCallback", new Class[] {TObject.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbVerifyUserAuthInfoEventCallback(TObject sender, TElHTTPServerRequestParams requestParams, TSBHTTPAuthMechanism authType, TSBString userName, TSBString password, TSBBoolean allow);
    }

    /**
     * Each object reference, including the TSBString and TSBBoolean values, goes into the array as
     * passed, so the handler sees the caller's own objects.
     */
    public final void invoke(TObject sender, TElHTTPServerRequestParams requestParams, TSBHTTPAuthMechanism authType, TSBString userName, TSBString password, TSBBoolean allow)
    {
        invokeObjectFunc(new Object[] {sender, requestParams, authType, userName, password, allow});
    }
}
