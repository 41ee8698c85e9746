/*
 * Holds a callable that takes a sender and an int operation code and returns a boolean. It can be
 * made empty, from an object with method name and parameter types, from a TMethod, or from a
 * Callback, and invoke() returns the handler's answer.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBOfficeProgressEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public boolean tsbOfficeProgressEventCallback(TObject Sender, int Operation);
    }

    public TSBOfficeProgressEvent()
    {
        super();
    }

    public TSBOfficeProgressEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeProgressEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeProgressEvent(Callback handler)
    {
        super();
        // int.class is the primitive type, matching the Callback's int parameter.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeProgressEventCallback",
            new Class[] {TObject.class, int.class});
        // Copies the wrapper's binding into this instance's method field.
        wrapper.method.fpcDeepCopy(method);
    }

    public final boolean invoke(TObject Sender, int Operation)
    {
        // Operation is boxed to Integer; the result is unboxed from Boolean, so a null result
        // throws NullPointerException.
        return (Boolean)invokeObjectFunc(new Object[] { Sender, Operation });
    }
}
