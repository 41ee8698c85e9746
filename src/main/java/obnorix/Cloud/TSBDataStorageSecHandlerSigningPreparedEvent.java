/*
 * Holds a handler that takes a sender and a TElMessageSigner as a callable event value. It is
 * bound by object, method name and parameter classes, by a TMethod, or by a Callback
 * implementation. invoke passes Sender and Signer to the bound method in that order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElMessageSigner;

public final class TSBDataStorageSecHandlerSigningPreparedEvent extends FpcBaseProcVarType
{
    public TSBDataStorageSecHandlerSigningPreparedEvent()
    {
        super();
    }

    public TSBDataStorageSecHandlerSigningPreparedEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBDataStorageSecHandlerSigningPreparedEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,TElMessageSigner Signer)
    {
        // The signer is passed as a reference, so the handler works on the caller's
        // TElMessageSigner itself.
        invokeObjectFunc(new Object[] {Sender,Signer});
    }

    public interface Callback {
        void tsbDataStorageSecHandlerSigningPreparedEventCallback(TObject Sender,TElMessageSigner Signer);
    }


    public TSBDataStorageSecHandlerSigningPreparedEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbDataStorageSecHandlerSigningPreparedEventCallback", new Class[]{TObject.class,TElMessageSigner.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
