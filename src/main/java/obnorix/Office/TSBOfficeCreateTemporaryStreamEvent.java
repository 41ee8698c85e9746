/*
 * Holds a callable taking a sender, a long size and a TElOfficeCreateTemporaryStreamEventParams
 * object, with no return value. It can be created empty, from an object with method name and
 * parameter types, from a TMethod, or from a Callback; invoke() forwards all three arguments to
 * invokeObjectFunc.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBOfficeCreateTemporaryStreamEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public void tsbOfficeCreateTemporaryStreamEventCallback(TObject Sender, long Preallocate, TElOfficeCreateTemporaryStreamEventParams Params);
    }

    public TSBOfficeCreateTemporaryStreamEvent()
    {
        super();
    }

    public TSBOfficeCreateTemporaryStreamEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeCreateTemporaryStreamEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeCreateTemporaryStreamEvent(Callback handler)
    {
        super();
        // long.class is the primitive type, matching the Callback's long parameter; the name and
        // types must change together with that method.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeCreateTemporaryStreamEventCallback",
            new Class[] {TObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class});
        // Copies the wrapper's binding into this instance's method field.
        wrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, long Preallocate, TElOfficeCreateTemporaryStreamEventParams Params)
    {
        // Preallocate is boxed to a Long inside the array; since nothing is returned, the handler
        // can only hand results back through the objects it receives.
        invokeObjectFunc(new Object[] { Sender, Preallocate, Params });
    }
}
