/*
 * Binds a text-data handler as a procedure-variable object that receives the sender, a long
 * connection id, a String payload and a final-part flag. Three constructors choose the target, and
 * invoke forwards the four values in order.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBSimpleHTTPSWSTextDataEvent extends FpcBaseProcVarType
{
    public TSBSimpleHTTPSWSTextDataEvent()
    {
    }

    public TSBSimpleHTTPSWSTextDataEvent(Object owner, String methodName, Class[] args)
    {
        super(owner, methodName, args);
    }

    public TSBSimpleHTTPSWSTextDataEvent(TMethod copyFrom)
    {
        super(copyFrom);
    }

    /**
     * String.class here describes the payload, where the binary variant uses a byte array class,
     * and it must match Callback's parameter.
     */
    public TSBSimpleHTTPSWSTextDataEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and deep-copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback, "tsbSimpleHTTPSWSTextDataEventCallback", new Class[] {TObject.class, long.class, String.class, boolean.class});
        type.method.fpcDeepCopy(method);
    }

    public interface Callback
    {
        void tsbSimpleHTTPSWSTextDataEventCallback(TObject sender, long connection, String data, boolean isFinal);
    }

    /**
     * The connection and isFinal values are autoboxed; order must match the Class list above.
     */
    public final void invoke(TObject sender, long connection, String data, boolean isFinal)
    {
        invokeObjectFunc(new Object[] {sender, connection, data, isFinal});
    }
}
