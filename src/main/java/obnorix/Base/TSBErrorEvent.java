/*
 * Wraps a bound method as an error-event handler that takes a sender, an int error code and two
 * boolean flags. It can be built from a runtime method record, from a Callback implementation, or
 * from a target with a method name and parameter classes. In each case invoke forwards its four
 * arguments in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

// Error event type
public final class TSBErrorEvent extends FpcBaseProcVarType
{
    public TSBErrorEvent() {}

    public TSBErrorEvent(TMethod method)
    {
        super(method);
    }

    /**
     * The method name and parameter classes below mirror Callback's single method, so the two must
     * change together.
     */
    public TSBErrorEvent(Callback callback)
    {
        // build a temporary procvar bound to the callback and copy its method into this event
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbErrorEventCallback",
            new Class<?>[]{TObject.class, int.class, boolean.class, boolean.class});
        procVar.method.fpcDeepCopy(this.method);
    }

    public TSBErrorEvent(Object callback, String methodName, Class<?>[] arguments)
    {
        super(callback, methodName, arguments);
    }

    public interface Callback
    {
        // Error event type
        void tsbErrorEventCallback(
            TObject sender,
            int errorCode,
            boolean isFatal,
            boolean outBytesAffected
        );
    }

    public final void invoke(
        TObject sender,
        int errorCode,
        boolean isFatal,
        boolean outBytesAffected
    )
    {
        // The arguments are boxed into an array in Callback's parameter order: sender, code, fatal
        // flag, then the out-bytes flag.
        invokeObjectFunc(new Object[]{sender, errorCode, isFatal, outBytesAffected});
    }
}
