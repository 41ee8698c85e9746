/*
 * Turns a handler for Revoke requests into a procedure variable that invoke calls with the sender,
 * the Revoke request and an Accept holder. A Callback, a TMethod or an object plus method name can
 * supply the target.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;

/**
 Fires when the component has received a "Revoke" request.
 */
public final class TSBKMIPRevokeObjectEvent extends FpcBaseProcVarType 
{

    public TSBKMIPRevokeObjectEvent()
    {
        super();
    }

    public TSBKMIPRevokeObjectEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPRevokeObjectEvent(TMethod tm)
    {
        super(tm);
    }
    
    public TSBKMIPRevokeObjectEvent(final Callback callback) 
    {
        // Binding goes through a separate object because this constructor has already made its
        // implicit super() call and cannot call the base constructor that takes a target.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipRevokeObjectEventCallback", new Class[]{TObject.class, TElKMIPRevokeRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPRevokeRequest Request, TSBBoolean Accept) 
    {
        // Returns nothing, so Accept is the only way back for the handler's decision.
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmipRevokeObjectEventCallback(TObject Sender, TElKMIPRevokeRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPRevokeObjectEvent
