/*
 * Binds a handler for an authentication attempt on a connection as a procedure-variable object. It
 * takes the sender, a long connection id, five strings and a TSBBoolean. Constructors fix the
 * target from a Callback, an owner and method name, or a TMethod, and invoke passes the eight
 * values through invokeObjectFunc.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleHTTPSServerAuthAttemptEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSServerAuthAttemptEvent()
    {
    }

    public TSBSimpleHTTPSServerAuthAttemptEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSServerAuthAttemptEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * The list has eight entries, with long.class for the connection; it must mirror the Callback
     * method's parameters one for one.
     */
    public TSBSimpleHTTPSServerAuthAttemptEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSServerAuthAttemptEventCallback", new Class[] {TObject.class, long.class, String.class, String.class, String.class, String.class, String.class, TSBBoolean.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbSimpleHTTPSServerAuthAttemptEventCallback(TObject sender, long connection, String auth, String userName, String password, String realm, String URI, TSBBoolean satisfied);
    }

    /**
     * The primitive connection value is autoboxed to Long when it is placed in the array; the
     * position of every argument must match the Class list.
     */
    public final void invoke(TObject sender, long connection, String auth, String userName, String password, String realm, String URI, TSBBoolean satisfied)
    {
        invokeObjectFunc(new Object[] {sender, connection, auth, userName, password, realm, URI, satisfied});
    }
}
