package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired before a certificate validation is initiated.
 */
public final class TSBBeforeCertificateValidationEvent extends FpcBaseProcVarType
{
    public TSBBeforeCertificateValidationEvent() {}

    public TSBBeforeCertificateValidationEvent(Object obj, String methodName, Class[] ParamsClasses)
    {
        super(obj, methodName, ParamsClasses);
    }

    public TSBBeforeCertificateValidationEvent(TMethod AMethod)
    {
        super(AMethod);
    }

    public interface Callback
    {
        /**
         * @param sender The event source.
         * @param subjectCertificate The <b>TElX509Certificate</b> object that represents subject certificate.
         * @param issuerCertificate The <b>TElX509Certificate</b> object that represents issuer certificate.
         */
        void tsbBeforeCertificateValidationEventCallback(TObject sender, TElX509Certificate subjectCertificate,
            TElX509Certificate issuerCertificate);
    }

    // create from CallBack Interface
    public TSBBeforeCertificateValidationEvent(Callback callback)
    {
        // The two certificate classes are subject then issuer, matching the callback order.
        FpcBaseProcVarType callbackAssign = new FpcBaseProcVarType(callback,
            "tsbBeforeCertificateValidationEventCallback",
            new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class});

        // Binds the callback to this event.
        callbackAssign.method.fpcDeepCopy(method);
    }

    public void invoke(TObject sender, TElX509Certificate subjectCertificate, TElX509Certificate issuerCertificate)
    {
        // Any result from the handler is ignored.
        invokeObjectFunc(new Object[]{sender, subjectCertificate, issuerCertificate});
    }
}
