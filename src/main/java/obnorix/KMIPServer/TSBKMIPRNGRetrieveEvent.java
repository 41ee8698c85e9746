/*
 * Adapts a handler for RNGRetrieve requests to the base procedure-variable type. The server side
 * calls it through invoke with the sender, the request and an Accept holder, and the handler comes
 * from a Callback, a TMethod or an object plus method name.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;

/**
 Fires when the component has received an "RNGRetrieve" request.
 */
public final class TSBKMIPRNGRetrieveEvent extends FpcBaseProcVarType 
{

    public TSBKMIPRNGRetrieveEvent()
    {
        super();
    }

    public TSBKMIPRNGRetrieveEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPRNGRetrieveEvent(TMethod tm)
    {
        super(tm);
    }
    
    public TSBKMIPRNGRetrieveEvent(final Callback callback) 
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmiprngRetrieveEventCallback", new Class[]{TObject.class, TElKMIPRNGRetrieveRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPRNGRetrieveRequest Request, TSBBoolean Accept) 
    {
        // The call returns nothing, so a handler can report its decision only through the Accept
        // object it receives.
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmiprngRetrieveEventCallback(TObject Sender, TElKMIPRNGRetrieveRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPRNGRetrieveEvent
