/*
 * Wraps a handler that takes a sender and an HTTPS client request, so the handler can be stored as
 * a value and called later. A constructor binds it by target object, method name and parameter
 * classes, by a TMethod, or by a Callback implementation. invoke then forwards both arguments to
 * the bound method.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.HTTPClient.TElHTTPSClient;

public final class TSBAWSS3BeforeRequestSigningEvent extends FpcBaseProcVarType
{
    public TSBAWSS3BeforeRequestSigningEvent()
    {
        super();
    }

    public TSBAWSS3BeforeRequestSigningEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBAWSS3BeforeRequestSigningEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,TElHTTPSClient Request)
    {
        invokeObjectFunc(new Object[] {Sender,Request});
    }

    public interface Callback {
        void tsbawss3BeforeRequestSigningEventCallback(TObject Sender,TElHTTPSClient Request);
    }


    public TSBAWSS3BeforeRequestSigningEvent(Callback aFunction)
    {
        // The name and the class list must match Callback's single method exactly, parameter for
        // parameter.
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbawss3BeforeRequestSigningEventCallback", new Class[]{TObject.class,TElHTTPSClient.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
