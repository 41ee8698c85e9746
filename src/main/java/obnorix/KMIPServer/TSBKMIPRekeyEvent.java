/*
 * Wraps a handler for Rekey requests as a procedure variable and calls it through invoke with the
 * sender, the Rekey request and an Accept holder. The constructors differ only in how the target
 * is bound.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;

/**
 Fires when the component has received a "Rekey" request.
 */
public final class TSBKMIPRekeyEvent extends FpcBaseProcVarType 
{

    public TSBKMIPRekeyEvent() 
    {
        super();
    }

    public TSBKMIPRekeyEvent(final Callback callback) 
    {
        // The temporary binding is copied into this instance, after which only this.method holds
        // the handler and procVar is dropped.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipRekeyEventCallback", new Class[]{TObject.class, TElKMIPRekeyRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public TSBKMIPRekeyEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPRekeyEvent(TMethod tm)
    {
        super(tm);
    }
    
    public final void invoke(TObject Sender, TElKMIPRekeyRequest Request, TSBBoolean Accept) 
    {
        // The argument order follows the Class array given when binding with a Callback.
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmipRekeyEventCallback(TObject Sender, TElKMIPRekeyRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPRekeyEvent
