/*
 * Wraps a handler for SignatureVerify requests as a procedure variable. Once a constructor has
 * bound a Callback, a TMethod or a named method, invoke passes that target the sender, the
 * SignatureVerify request and an Accept holder.
 */
package obnorix.KMIPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;

/**
 Fires when the component has received a "SignatureVerify" request.
 */
public final class TSBKMIPSignatureVerifyEvent extends FpcBaseProcVarType 
{

    public TSBKMIPSignatureVerifyEvent()
    {
        super();
    }

    public TSBKMIPSignatureVerifyEvent(Object data, String methodName, Class ... params)
    {
        // methodName and params must describe a method on data that takes a sender, a
        // SignatureVerify request and an Accept holder, in that order.
        super(data, methodName, params);
    }
    
    public TSBKMIPSignatureVerifyEvent(TMethod tm)
    {
        super(tm);
    }

    public TSBKMIPSignatureVerifyEvent(final Callback callback) 
    {
        // Changing the Callback method's name or parameters needs the same change in this string
        // and Class array, since the binding is looked up from them.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(callback, "tsbkmipSignatureVerifyEventCallback", new Class[]{TObject.class, TElKMIPSignatureVerifyRequest.class, TSBBoolean.class});
        // copy the callback binding into this instance's method
        procVar.method.fpcDeepCopy(this.method);
    }

    public final void invoke(TObject Sender, TElKMIPSignatureVerifyRequest Request, TSBBoolean Accept) 
    {
        this.<Void>invokeObjectFunc(Sender, Request, Accept);
    }

    public interface Callback {

        void tsbkmipSignatureVerifyEventCallback(TObject Sender, TElKMIPSignatureVerifyRequest Request, TSBBoolean Accept);
    }
}// TSBKMIPSignatureVerifyEvent
