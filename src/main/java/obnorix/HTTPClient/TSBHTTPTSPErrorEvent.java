/*
 * Wraps a handler that is told an integer error code together with its sender. It can be bound
 * from a Callback, a named method or a TMethod.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBHTTPTSPErrorEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbhttptspErrorEventCallback(TObject Sender, int ErrorCode);
    }

    public TSBHTTPTSPErrorEvent()
    {
    }

    public TSBHTTPTSPErrorEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBHTTPTSPErrorEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBHTTPTSPErrorEvent(Callback callback)
    {
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbhttptspErrorEventCallback",
                new Class[]{TObject.class, int.class});
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, int ErrorCode)
    {
        // ErrorCode is autoboxed to Integer to fit the Object array, while the Callback binding
        // declares int.class for that parameter.
        invokeObjectFunc(new Object[]{Sender, ErrorCode});
    }

}
