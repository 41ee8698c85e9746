/*
 * Binds a handler that receives the sender and a response message, and calls it through invoke.
 * Unlike the request events, there is no Accept holder, so the handler has no answer to pass back.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.KMIPCommon.TElKMIPResponseMessage;

/**
 The component cannot create a response
 */
public final class TSBKMIPUndoResponesesEvent extends FpcBaseProcVarType 
{

    public TSBKMIPUndoResponesesEvent()
    {
        super();
    }

    public TSBKMIPUndoResponesesEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPUndoResponesesEvent(TMethod tm)
    {
        super(tm);
    }
    
    public TSBKMIPUndoResponesesEvent(final Callback callback) 
    {
        // The Class array lists only the sender and the response message, which must match the two
        // parameters of the Callback method.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipUndoResponesesEventCallback", new Class[]{TObject.class, TElKMIPResponseMessage.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPResponseMessage ResponseMessage) 
    {
        // Both arguments go straight to the bound target, and the result is typed Void and
        // ignored.
        this.<Void>invokeObjectFunc(Sender, ResponseMessage);
    }

    public interface Callback {

        void tsbkmipUndoResponesesEventCallback(TObject Sender, TElKMIPResponseMessage ResponseMessage);
    }
}// TSBKMIPUndoResponesesEvent
