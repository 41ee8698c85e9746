/*
 * Wraps a handler for Query requests in the base procedure-variable type: the handler is bound
 * through a Callback, a TMethod or an object plus method name, and invoke passes it the sender,
 * the request and the Accept holder.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPQueryRequest;

/**
 Fires when the component has received a "Query" request.
 */
public final class TSBKMIPQueryEvent extends FpcBaseProcVarType 
{

    public TSBKMIPQueryEvent()
    {
        super();
    }

    public TSBKMIPQueryEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPQueryEvent(TMethod tm)
    {
        super(tm);
    }

    public TSBKMIPQueryEvent(final Callback callback) 
    {
        // The name string and Class array must match the Callback method exactly, because the
        // binding is looked up by that name and those parameter types.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipQueryEventCallback", new Class[]{TObject.class, TElKMIPQueryRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPQueryRequest Request, TSBBoolean Accept) 
    {
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmipQueryEventCallback(TObject Sender, TElKMIPQueryRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPQueryEvent
