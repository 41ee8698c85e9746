package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p>This event is fired before using the OCSP Client for certificate validation.</p><p>The handler returns the OCSP Client to use.</p>
 */
public final class TSBBeforeOCSPClientUseEvent extends FpcBaseProcVarType
{
    public TSBBeforeOCSPClientUseEvent() {}

    public TSBBeforeOCSPClientUseEvent(Object obj, String methodName, Class[] ParamsClasses)
    {
        super(obj, methodName, ParamsClasses);
    }

    public TSBBeforeOCSPClientUseEvent(TMethod AMethod)
    {
        super(AMethod);
    }

    public interface Callback
    {
        /**
         * @param sender The event source.
         * @param cert The certificate being validated.
         * @param CA The certificate that signed <b>cert</b>.
         * @param URL The address of the OCSP responder the OCSP Client is to contact.
         * @param OCSPClient The current OCSP Client.
         * @return the OCSP Client to use.
         */
        TElOCSPClient tsbBeforeOCSPClientUseEventCallback(TObject sender, TElX509Certificate cert,
            TElX509Certificate CA, String URL, TElOCSPClient OCSPClient);
    }

    // create from CallBack Interface
    public TSBBeforeOCSPClientUseEvent(Callback callback)
    {
        // The parameter classes must match the callback: certificate, CA, responder URL, client.
        FpcBaseProcVarType callbackAssign = new FpcBaseProcVarType(callback,
            "tsbBeforeOCSPClientUseEventCallback",
            new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class, String.class, TElOCSPClient.class});

        // Binds the callback to this event.
        callbackAssign.method.fpcDeepCopy(method);
    }

    public TElOCSPClient invoke(TObject sender, TElX509Certificate cert, TElX509Certificate CA, String URL, TElOCSPClient OCSPClient)
    {
        // The result is cast to TElOCSPClient, so the handler must return that type or null.
        return (TElOCSPClient)invokeObjectFunc(new Object[]{sender, cert, CA, URL, OCSPClient});
    }
}
