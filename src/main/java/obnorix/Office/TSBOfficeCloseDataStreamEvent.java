/*
 * Holds a callable that takes a sender and a TElStream and returns nothing, so it can be stored
 * and later fired. It can be built empty, from an object with a method name and parameter types,
 * from a TMethod, or from a Callback; invoke() forwards both arguments to invokeObjectFunc.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final class TSBOfficeCloseDataStreamEvent extends FpcBaseProcVarType
{

    public static interface Callback
    {
        public void tsbOfficeCloseDataStreamEventCallback(TObject Sender, TElStream Stream);
    }

    public TSBOfficeCloseDataStreamEvent()
    {
        super();
    }

    public TSBOfficeCloseDataStreamEvent(Object obj, String methodName, Class[] params)
    {
        super(obj, methodName, params);
    }

    public TSBOfficeCloseDataStreamEvent(TMethod fpcMethod)
    {
        super(fpcMethod);
    }

    public TSBOfficeCloseDataStreamEvent(Callback handler)
    {
        super();
        // The name and class array repeat the Callback method's name and parameter types, so
        // renaming that method means changing both here.
        FpcBaseProcVarType wrapper = new FpcBaseProcVarType(handler, "tsbOfficeCloseDataStreamEventCallback",
            new Class[] {TObject.class, TElStream.class});
        // Copies the wrapper's method binding into this object's own method field, which invoke()
        // then uses.
        wrapper.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, TElStream Stream)
    {
        // Arguments are packed in declaration order; any value the call yields is discarded.
        invokeObjectFunc(new Object[] { Sender, Stream });
    }
}
