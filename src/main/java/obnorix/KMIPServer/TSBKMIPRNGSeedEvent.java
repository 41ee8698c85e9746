/*
 * Holds a handler for RNGSeed requests, bound by one of the constructors, and calls it through
 * invoke with the sender, the request and an Accept holder.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;

/**
 Fires when the component has received an "RNGseed" request.
 */
public final class TSBKMIPRNGSeedEvent extends FpcBaseProcVarType 
{

    public TSBKMIPRNGSeedEvent()
    {
        super();
    }

    public TSBKMIPRNGSeedEvent(Object data, String methodName, Class ... params)
    {
        super(data, methodName, params);
    }
    
    public TSBKMIPRNGSeedEvent(TMethod tm)
    {
        super(tm);
    }

    public TSBKMIPRNGSeedEvent(final Callback callback) 
    {
        // A temporary binding is built here because this constructor has already run the implicit
        // super(), and Java allows only one superclass constructor call, so the callback binding
        // cannot go through the base constructor directly.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmiprngSeedEventCallback", new Class[]{TObject.class, TElKMIPRNGSeedRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPRNGSeedRequest Request, TSBBoolean Accept) 
    {
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmiprngSeedEventCallback(TObject Sender, TElKMIPRNGSeedRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPRNGSeedEvent
