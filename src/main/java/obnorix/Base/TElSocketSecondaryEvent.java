/*
 * Wraps a bound method as an event whose handler receives a sender, a socket, an old state value
 * and a TSBBoolean Close. It can be bound from an object and method name, from a TMethod, or from
 * a Callback implementation, and invoke passes the four arguments on to that method.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSocketSecondaryEvent extends FpcBaseProcVarType
{
    public TElSocketSecondaryEvent() {super();}

    public TElSocketSecondaryEvent(Object cls, String methodName,  Class[] paramTypes)  {super(cls, methodName, paramTypes);}
    public TElSocketSecondaryEvent(TMethod source) {super(source);}

    public interface Callback {public void tElSocketSecondaryEventCallback(TObject Sender, TElSocket Socket, int OldState, TSBBoolean Close);}

    public TElSocketSecondaryEvent(Callback anonymousCallbackImpl)
    {
        // bind the callback through a temporary proc var and take over its method
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(anonymousCallbackImpl, "tElSocketSecondaryEventCallback", new Class[] {TObject.class, TElSocket.class, int.class, TSBBoolean.class});
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElSocket Socket, int OldState, TSBBoolean Close)
    {
        // OldState is autoboxed to an Integer inside the argument array.
        invokeObjectFunc(new Object[] {Sender, Socket, OldState, Close});
    }
}
