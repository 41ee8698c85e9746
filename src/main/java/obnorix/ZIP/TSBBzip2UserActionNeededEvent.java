/*
 * Wraps a BZip2 handler that receives an int ActionNeeded, a String ActionTarget and a TSBInteger
 * ActionCode, as a procedure variable. The Callback constructor binds that method by name and
 * parameter classes, and invoke packs the four arguments for invokeObjectFunc.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final  class TSBBzip2UserActionNeededEvent extends FpcBaseProcVarType
{
    static public interface Callback
    {
        void tsbBzip2UserActionNeededEventCallback(TObject Sender, int ActionNeeded, String ActionTarget, TSBInteger ActionCode);
    }

    public TSBBzip2UserActionNeededEvent ()
    {
        super();
    }

    public TSBBzip2UserActionNeededEvent (Object instance, String methodName, Class[] parameterTypes)
    {
        super(instance, methodName, parameterTypes);
    }

    public TSBBzip2UserActionNeededEvent (TMethod instance)
    {
        super(instance);
    }

    public TSBBzip2UserActionNeededEvent (Callback instance)
    {
        super();
        // int.class matches the primitive ActionNeeded parameter; invoke autoboxes it into an
        // Integer inside the argument array.
        FpcBaseProcVarType proc = new FpcBaseProcVarType(instance, "tsbBzip2UserActionNeededEventCallback", new Class[]{TObject.class,  int.class,  String.class, TSBInteger.class});
        proc.method.fpcDeepCopy(method);
    }

    final public void invoke (TObject Sender, int ActionNeeded, String ActionTarget, TSBInteger ActionCode)
    {
        invokeObjectFunc(new Object[]{ Sender,  ActionNeeded,  ActionTarget, ActionCode});
    }
}
