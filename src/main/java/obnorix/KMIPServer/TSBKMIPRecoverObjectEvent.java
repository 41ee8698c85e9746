/*
 * Carries a handler for Recover requests as a procedure variable. Whatever binding a constructor
 * sets up, invoke calls it with the sender, the Recover request and an Accept holder, and it
 * discards the result.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;

/**
 Fires when the component has received a "Recover" request.
 */
public final class TSBKMIPRecoverObjectEvent extends FpcBaseProcVarType 
{

    public TSBKMIPRecoverObjectEvent()
    {
        super();
    }

    public TSBKMIPRecoverObjectEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPRecoverObjectEvent(TMethod tm)
    {
        super(tm);
    }
    
    public TSBKMIPRecoverObjectEvent(final Callback callback) 
    {
        // The parameter types listed here must equal those of tsbkmipRecoverObjectEventCallback,
        // or the named method will not match the binding.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipRecoverObjectEventCallback", new Class[]{TObject.class, TElKMIPRecoverRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPRecoverRequest Request, TSBBoolean Accept) 
    {
        // Typed as Void because the Callback method returns nothing, so any answer travels back
        // only through Accept.
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmipRecoverObjectEventCallback(TObject Sender, TElKMIPRecoverRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPRecoverObjectEvent
