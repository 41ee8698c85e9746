/*
 * Holds a handler for a sender and an HTTPS client request as a callable event value. The handler
 * is bound by object, method name and parameter classes, by a TMethod, or by passing a Callback.
 * invoke packs Sender and Request into an array in that order and hands it to the bound method.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.HTTPClient.TElHTTPSClient;

public final class TSBAzureFileServiceBeforeRequestSigningEvent extends FpcBaseProcVarType
{
    public TSBAzureFileServiceBeforeRequestSigningEvent()
    {
        super();
    }

    public TSBAzureFileServiceBeforeRequestSigningEvent(Object aData, String aMethodName, Class[] aParamTypes) {
        super(aData, aMethodName, aParamTypes);
    }

    public TSBAzureFileServiceBeforeRequestSigningEvent(TMethod m)
    {
        super(m);
    }

    public final void invoke(TObject Sender,TElHTTPSClient Request)
    {
        // Keep Sender before Request here, to match both Callback's parameters and the class list
        // in the Callback constructor.
        invokeObjectFunc(new Object[] {Sender,Request});
    }

    public interface Callback {
        void tsbAzureFileServiceBeforeRequestSigningEventCallback(TObject Sender,TElHTTPSClient Request);
    }


    public TSBAzureFileServiceBeforeRequestSigningEvent(Callback aFunction)
    {
        FpcBaseProcVarType procVar = new FpcBaseProcVarType(aFunction, "tsbAzureFileServiceBeforeRequestSigningEventCallback", new Class[]{TObject.class,TElHTTPSClient.class});

        // take over the method bound to the callback
        procVar.method.fpcDeepCopy(method);
    }

}
