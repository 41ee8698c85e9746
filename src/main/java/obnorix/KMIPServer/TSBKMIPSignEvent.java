/*
 * Holds a handler for Sign requests and forwards invoke calls to it with the sender, the Sign
 * request and an Accept holder. The base procedure-variable type keeps the binding that a
 * constructor sets.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPSignRequest;

/**
 Fires when the component has received a "Sign" request.
 */
public final class TSBKMIPSignEvent extends FpcBaseProcVarType 
{

    public TSBKMIPSignEvent()
    {
        super();
    }

    public TSBKMIPSignEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPSignEvent(TMethod tm)
    {
        super(tm);
    }

    public TSBKMIPSignEvent(final Callback callback) 
    {
        // The method name and Class array must track the Callback method exactly, or the binding
        // will not find it.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipSignEventCallback", new Class[]{TObject.class, TElKMIPSignRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPSignRequest Request, TSBBoolean Accept) 
    {
        // The result is typed Void and discarded, so the handler answers only through Accept.
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmipSignEventCallback(TObject Sender, TElKMIPSignRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPSignEvent
