/*
 * Event wrapper for a handler that is told about a signature through a sender, a verified flag, an
 * int handle, a TElMessageVerifier and a TSBBoolean. The handler is bound by object, method name
 * and parameter classes, by a TMethod, or by a Callback. invoke forwards the five arguments in
 * order.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TSBBoolean;

public final class TSBDataStorageSecHandlerSignatureFoundEvent extends FpcBaseProcVarType
{
    public TSBDataStorageSecHandlerSignatureFoundEvent()
    {
        super();
    }

    public TSBDataStorageSecHandlerSignatureFoundEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBDataStorageSecHandlerSignatureFoundEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,boolean SignatureVerified,int SignatureHandle,TElMessageVerifier Verifier,TSBBoolean Handled)
    {
        // SignatureVerified and SignatureHandle are boxed copies, so the handler cannot change the
        // caller's values. Handled, by contrast, is the caller's own TSBBoolean object.
        invokeObjectFunc(new Object[] {Sender,SignatureVerified,SignatureHandle,Verifier,Handled});
    }

    public interface Callback {
        void tsbDataStorageSecHandlerSignatureFoundEventCallback(TObject Sender,boolean SignatureVerified,int SignatureHandle,TElMessageVerifier Verifier,TSBBoolean Handled);
    }


    public TSBDataStorageSecHandlerSignatureFoundEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbDataStorageSecHandlerSignatureFoundEventCallback", new Class[]{TObject.class,boolean.class,int.class,TElMessageVerifier.class,TSBBoolean.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
