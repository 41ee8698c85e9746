/*
 * Packages a per-request handler as a procedure-variable object. It receives the sender, a long
 * connection id, request and response parameter objects and a TSBBoolean. One of three
 * constructors sets the target, and invoke forwards all five values in declared order via
 * invokeObjectFunc.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleHTTPSServerRequestEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSServerRequestEvent()
    {
    }

    public TSBSimpleHTTPSServerRequestEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSServerRequestEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * The request and response parameter classes sit in the same package, so they need no import;
     * the five entries must track Callback's signature.
     */
    public TSBSimpleHTTPSServerRequestEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSServerRequestEventCallback", new Class[] {TObject.class, long.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, TSBBoolean.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbSimpleHTTPSServerRequestEventCallback(TObject sender, long connection, TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams, TSBBoolean handled);
    }

    /**
     * Every argument is put into the Object array at the same index as its Class entry; connection
     * is autoboxed to Long.
     */
    public final void invoke(TObject sender, long connection, TElHTTPServerRequestParams requestParams, TElHTTPServerResponseParams responseParams, TSBBoolean handled)
    {
        invokeObjectFunc(new Object[] {sender, connection, requestParams, responseParams, handled});
    }
}
