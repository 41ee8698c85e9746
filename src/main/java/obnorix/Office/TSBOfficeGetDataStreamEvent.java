/*
 * Holds a callable that takes a sender and a String name and returns a TElStream. It can be
 * created empty, from an object with method name and parameter types, from a TMethod, or from a
 * Callback, and invoke() returns whatever the bound handler yields.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final class TSBOfficeGetDataStreamEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public TElStream tsbOfficeGetDataStreamEventCallback(TObject Sender, String Name);
    }

    public TSBOfficeGetDataStreamEvent()
    {
        super();
    }

    public TSBOfficeGetDataStreamEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeGetDataStreamEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeGetDataStreamEvent(Callback handler)
    {
        super();
        // Name and parameter types repeat the Callback method's signature, so a rename there must
        // be mirrored here.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeGetDataStreamEventCallback",
            new Class[] {TObject.class, String.class});
        // Copies the wrapper's binding into this instance's own method field.
        wrapper.method.fpcDeepCopy(method);
    }

    public final TElStream invoke(TObject Sender, String Name)
    {
        // The result is cast to TElStream: null passes through, while an object of another type
        // throws ClassCastException.
        return (TElStream)invokeObjectFunc(new Object[] { Sender, Name });
    }
}
