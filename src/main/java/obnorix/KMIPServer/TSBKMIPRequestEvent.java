/*
 * Binds a handler that is asked about one operation of a received request message, given by
 * OperationIndex, and calls it through invoke. The handler also receives the credential list and
 * an Accept holder, and it can answer only through Accept, because the call returns nothing.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPCredentialList;

/**
 Fires when the component has received an encoded request message and must authorize operations in the message.
 */
public final class TSBKMIPRequestEvent extends FpcBaseProcVarType 
{

    public TSBKMIPRequestEvent()
    {
        super();
    }

    public TSBKMIPRequestEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPRequestEvent(TMethod tm)
    {
        super(tm);
    }
    
    public TSBKMIPRequestEvent(final Callback callback) 
    {
        // int.class, not Integer.class, is listed because the Callback method takes a primitive
        // int, and the parameter types must match its signature exactly.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipRequestEventCallback", new Class[]{TObject.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, int OperationIndex, TElKMIPCredentialList CredentialList, TSBBoolean Accept) 
    {
        // OperationIndex, CredentialList and Accept are passed in the order declared by the Class
        // array above.
        this.<Void>invokeObjectFunc(Sender, OperationIndex, CredentialList, Accept);
    }

    public interface Callback {

        void tsbkmipRequestEventCallback(TObject Sender, int OperationIndex, TElKMIPCredentialList CredentialList, TSBBoolean Accept);
    }
}// TSBKMIPRequestEvent
