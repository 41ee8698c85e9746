/*
 * Wraps a handler taking only a sender and a long connection id as a procedure-variable object,
 * set from a Callback, an owner and method name, or a TMethod.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleHTTPSWSPongEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSWSPongEvent()
    {
    }

    public TSBSimpleHTTPSWSPongEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSWSPongEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * The Class list has just two entries, matching the two parameters of Callback's method.
     */
    public TSBSimpleHTTPSWSPongEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSWSPongEventCallback", new Class[] {TObject.class, long.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbSimpleHTTPSWSPongEventCallback(TObject sender, long connection);
    }

    /**
     * The connection value is autoboxed to Long in the two-element array passed to
     * invokeObjectFunc.
     */
    public final void invoke(TObject sender, long connection)
    {
        invokeObjectFunc(new Object[] {sender, connection});
    }
}
