/*
 * Turns a file-error handler into a procedure-variable object that receives the sender, a long
 * connection id, a file name and an int error code. Any of three constructors sets the target, and
 * invoke forwards the values in that order.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleHTTPSServerFileErrorEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSServerFileErrorEvent()
    {
    }

    public TSBSimpleHTTPSServerFileErrorEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSServerFileErrorEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * The primitive classes long.class and int.class describe the connection and error code
     * parameters, matching Callback's signature.
     */
    public TSBSimpleHTTPSServerFileErrorEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSServerFileErrorEventCallback", new Class[] {TObject.class, long.class, String.class, int.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbSimpleHTTPSServerFileErrorEventCallback(TObject sender, long connection, String filename, int errorCode);
    }

    /**
     * Both connection and errorCode are autoboxed into the Object array in declared order.
     */
    public final void invoke(TObject sender, long connection, String filename, int errorCode)
    {
        invokeObjectFunc(new Object[] {sender, connection, filename, errorCode});
    }
}
