/*
 * Wraps a handler that takes a sender and a success flag in the runtime's method-pointer type, so
 * the handler can be stored and called later. It can be built from an object plus a method name
 * and parameter classes, from an existing TMethod, or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBAsyncOperationFinishedEvent extends FpcBaseProcVarType
{
    public TSBAsyncOperationFinishedEvent() {}

    public TSBAsyncOperationFinishedEvent(Object obj, String methodName, Class[] ParamsClasses)
    {
        super(obj, methodName, ParamsClasses);
    }

    public TSBAsyncOperationFinishedEvent(TMethod AMethod)
    {
        super(AMethod);
    }

    public interface Callback
    {
        void tsbAsyncOperationFinishedEventCallback(TObject sender, boolean success);
    }

    // create from CallBack Interface
    public TSBAsyncOperationFinishedEvent(Callback callback)
    {
        // The name string and the class list (TObject, boolean) must match the Callback method
        // exactly, because the temporary wrapper looks the method up by name and parameter types.
        FpcBaseProcVarType callbackAssign = new FpcBaseProcVarType(callback,
            "tsbAsyncOperationFinishedEventCallback",
            new Class[]{TObject.class, boolean.class});

        // A constructor cannot replace this object, so the resolved method record is deep-copied
        // into this instance's inherited method field.
        callbackAssign.method.fpcDeepCopy(method);
    }

    public void invoke(TObject sender, boolean success)
    {
        // The boolean is boxed into the argument array, and the order must match the parameter
        // classes given at construction.
        invokeObjectFunc(new Object[]{sender, success});
    }
}
