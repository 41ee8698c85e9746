package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Fired for every certificate from the certificates input collection.
 */
public final class TSBBeforeCertificateProcessingEvent extends FpcBaseProcVarType
{
    public TSBBeforeCertificateProcessingEvent() {}

    public TSBBeforeCertificateProcessingEvent(Object obj, String methodName, Class[] ParamsClasses)
    {
        super(obj, methodName, ParamsClasses);
    }

    public TSBBeforeCertificateProcessingEvent(TMethod AMethod)
    {
        super(AMethod);
    }

    public interface Callback
    {
        /**
         * @param sender The event source.
         * @param certificate Represents the certificate being processed.
         * @param certificateValidity Represents results of certificate validity check.
         * @param certificateIndex Index of the current certificate in the collection.
         */
        void tsbBeforeCertificateProcessingEventCallback(TObject sender, TElX509Certificate certificate,
            TSBCertificateValidity certificateValidity, int certificateIndex);
    }

    // create from CallBack Interface
    public TSBBeforeCertificateProcessingEvent(Callback callback)
    {
        // int.class matches the primitive index parameter, so the boxed Integer passed at invoke
        // time resolves to the callback.
        FpcBaseProcVarType callbackAssign = new FpcBaseProcVarType(callback,
            "tsbBeforeCertificateProcessingEventCallback",
            new Class[]{TObject.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class});

        // Binds the callback to this event.
        callbackAssign.method.fpcDeepCopy(method);
    }

    public void invoke(TObject sender, TElX509Certificate certificate,
        TSBCertificateValidity certificateValidity, int certificateIndex)
    {
        // The index is boxed into the argument array; the handler's result is ignored.
        invokeObjectFunc(new Object[]{sender, certificate, certificateValidity, certificateIndex});
    }
}
