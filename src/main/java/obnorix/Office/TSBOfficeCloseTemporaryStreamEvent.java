/*
 * Holds a callable taking a sender and a TElStream with no result, fired through invoke().
 * Instances come empty, from an object plus method name and parameter types, from a TMethod, or
 * from a Callback implementation bound by reflection-style name and types.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final class TSBOfficeCloseTemporaryStreamEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public void tsbOfficeCloseTemporaryStreamEventCallback(TObject Sender, TElStream Stream);
    }

    public TSBOfficeCloseTemporaryStreamEvent()
    {
        super();
    }

    public TSBOfficeCloseTemporaryStreamEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeCloseTemporaryStreamEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeCloseTemporaryStreamEvent(Callback handler)
    {
        super();
        // The string and class array must match the Callback method's name and its two parameter
        // types, or the binding will not line up with the handler.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeCloseTemporaryStreamEventCallback",
            new Class[] {TObject.class, TElStream.class});
        // Transfers the wrapper's binding into this instance's own method field.
        wrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElStream Stream)
    {
        // Sender and Stream are passed in that order; the call's result is ignored.
        invokeObjectFunc(new Object[] { Sender, Stream });
    }
}
