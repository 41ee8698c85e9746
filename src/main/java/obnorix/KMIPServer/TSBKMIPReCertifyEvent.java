/*
 * Binds a handler for ReCertify requests through the base procedure-variable type and forwards
 * each invoke call to it. The handler gets the sender, the ReCertify request and an Accept holder,
 * in that order.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;

/**
 Fires when the component has received a "ReCertify" request.
 */
public final class TSBKMIPReCertifyEvent extends FpcBaseProcVarType 
{

    public TSBKMIPReCertifyEvent()
    {
        super();
    }

    public TSBKMIPReCertifyEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPReCertifyEvent(TMethod tm)
    {
        super(tm);
    }
    
    public TSBKMIPReCertifyEvent(final Callback callback) 
    {
        // Renaming the Callback method without changing this string would stop the binding from
        // finding it, since the name is given only as text.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipReCertifyEventCallback", new Class[]{TObject.class, TElKMIPReCertifyRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPReCertifyRequest Request, TSBBoolean Accept) 
    {
        // Arguments go in the same order as the Class array used when binding.
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmipReCertifyEventCallback(TObject Sender, TElKMIPReCertifyRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPReCertifyEvent
