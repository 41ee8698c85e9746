/*
 * Adapts a close-connection handler as a procedure-variable object that receives the sender, a
 * long connection id, a clean-close flag and an int code. The target is set by one of three
 * constructors, and invoke forwards those four values through invokeObjectFunc.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleHTTPSWSCloseConnectionEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSWSCloseConnectionEvent()
    {
    }

    public TSBSimpleHTTPSWSCloseConnectionEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSWSCloseConnectionEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * long.class, boolean.class and int.class describe primitive parameters, so they must match
     * Callback's primitive types, not their wrapper classes.
     */
    public TSBSimpleHTTPSWSCloseConnectionEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSWSCloseConnectionEventCallback", new Class[] {TObject.class, long.class, boolean.class, int.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbSimpleHTTPSWSCloseConnectionEventCallback(TObject sender, long connection, boolean wasClean, int code);
    }

    /**
     * All three primitive arguments are autoboxed when placed in the Object array.
     */
    public final void invoke(TObject sender, long connection, boolean wasClean, int code)
    {
        invokeObjectFunc(new Object[] {sender, connection, wasClean, code});
    }
}
