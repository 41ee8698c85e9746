/*
 * Wraps a handler called with a sender, an elapsed time as an int, and a TSBBoolean Cancel holder
 * that the handler can set. It can be bound from a Callback, a named method or a TMethod.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleOAuth2WaitEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbSimpleOAuth2WaitEventCallback(TObject Sender, int TimeElapsed, obnorix.Base.TSBBoolean Cancel);
    }

    public TSBSimpleOAuth2WaitEvent()
    {
    }

    public TSBSimpleOAuth2WaitEvent(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBSimpleOAuth2WaitEvent(TMethod pm)
    {
        super(pm);
    }

    public TSBSimpleOAuth2WaitEvent(Callback callback)
    {
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbSimpleOAuth2WaitEventCallback",
                new Class[]{TObject.class, int.class, TSBBoolean.class});
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, int TimeElapsed, obnorix.Base.TSBBoolean Cancel)
    {
        // TimeElapsed is boxed to fit the Object array. Cancel is the caller's own holder object,
        // so a value the handler sets is visible to the caller.
        invokeObjectFunc(new Object[]{Sender, TimeElapsed, Cancel});
    }

}
