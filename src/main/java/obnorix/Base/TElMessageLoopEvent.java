/*
 * Wraps a no-argument callback that returns a boolean as a procedure variable, built from an
 * object and method name, a TMethod or a Callback implementation; invoke runs it reflectively.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElMessageLoopEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        public boolean tElMessageLoopEventCallback();

    }

    public TElMessageLoopEvent()
    {
    }

    public TElMessageLoopEvent(Object target, String methodName, Class[] params)
    {
        super(target, methodName, params);
        return ;
    }

    public TElMessageLoopEvent(TMethod entry)
    {
        super(entry);
        return ;
    }

    public TElMessageLoopEvent(TElMessageLoopEvent.Callback target)
    {
        // Binds a temporary wrapper to the Callback's method by name, then copies its method entry
        // into this instance.
        FpcBaseProcVarType callbackProc = new FpcBaseProcVarType(target, "tElMessageLoopEventCallback", new Class[]{});
        callbackProc.method.fpcDeepCopy(this.method);
    }

    public final boolean invoke()
    {
        // The reflective result is unboxed, so a null return throws NullPointerException.
        return (Boolean) this.invokeObjectFunc(new Object[0]);
    }

}
