package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p>This event is fired before using a <b>Certificate Retriever</b> to get the certificate as addressed with the given <b>CertificateReference</b>.</p><p>The handler returns the <b>CertificateRetriever</b> to use.</p>
 */
public final class TSBBeforeCertificateRetrieverUseEvent extends FpcBaseProcVarType
{
    public TSBBeforeCertificateRetrieverUseEvent() {}

    public TSBBeforeCertificateRetrieverUseEvent(Object obj, String methodName, Class[] ParamsClasses)
    {
        super(obj, methodName, ParamsClasses);
    }

    public TSBBeforeCertificateRetrieverUseEvent(TMethod AMethod)
    {
        super(AMethod);
    }

    public interface Callback
    {
        /**
         * @param sender The event source.
         * @param cert The certificate being validated.
         * @param certReference The reference to the certificate being retrieved.
         * @param URL The URL the certificate will be retrieved from.
         * @param certificateRetriever The current certificate retriever.
         * @return the certificate retriever to use.
         */
        TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(TObject sender, TElX509Certificate cert,
            TSBGeneralName certReference, String URL, TElCustomCertificateRetriever certificateRetriever);
    }

    // create from CallBack Interface
    public TSBBeforeCertificateRetrieverUseEvent(Callback callback)
    {
        // The parameter classes must match the callback order: certificate, reference, URL,
        // retriever.
        FpcBaseProcVarType callbackAssign = new FpcBaseProcVarType(callback,
            "tsbBeforeCertificateRetrieverUseEventCallback",
            new Class[]{TObject.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElCustomCertificateRetriever.class});

        // Binds the callback to this event.
        callbackAssign.method.fpcDeepCopy(method);
    }

    public TElCustomCertificateRetriever invoke(TObject sender, TElX509Certificate cert, TSBGeneralName certReference, String URL, TElCustomCertificateRetriever retriever)
    {
        // The returned object is cast to the retriever type, so the handler must return that type
        // or null.
        return (TElCustomCertificateRetriever)invokeObjectFunc(new Object[]{sender, cert, certReference, URL, retriever});
    }
}
