package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * <p>This event is fired before using a <b>CRL Retriever</b> to get a CRL as addressed by the given <b>CRLDistributionPoint</b>.</p><p>The handler returns the <b>CRLRetriever</b> to use.</p>
 */
public final class TSBBeforeCRLRetrieverUseEvent extends FpcBaseProcVarType
{
    public TSBBeforeCRLRetrieverUseEvent() {}

    public TSBBeforeCRLRetrieverUseEvent(Object obj, String methodName, Class[] ParamsClasses)
    {
        super(obj, methodName, ParamsClasses);
    }

    public TSBBeforeCRLRetrieverUseEvent(TMethod AMethod)
    {
        super(AMethod);
    }

    public interface Callback
    {
        /**
         * @param sender The event source.
         * @param crl The certificate being validated.
         * @param CA records the CA certificate.
         * @param distributionPoint contains the distribution point currently being looked up.
         * @param URL contains the address that is being looked up.
         * @param CRLRetriever records the current <b>CRLRetriever</b>.
         * @return the CRL retriever to use.
         */
        TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(TObject sender, TElX509Certificate crl,
            TElX509Certificate CA, TSBGeneralName distributionPoint, String URL, TElCustomCRLRetriever CRLRetriever);
    }

    // create from CallBack Interface
    public TSBBeforeCRLRetrieverUseEvent(Callback callback)
    {
        // The parameter class list must follow the callback signature, with two certificate slots,
        // a general name, the URL and the current retriever.
        FpcBaseProcVarType callbackAssign = new FpcBaseProcVarType(callback,
            "tsbBeforeCRLRetrieverUseEventCallback",
            new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElCustomCRLRetriever.class});

        // Binds the callback's method to this event for invoke to call.
        callbackAssign.method.fpcDeepCopy(method);
    }

    public TElCustomCRLRetriever invoke(TObject sender, TElX509Certificate crl, TElX509Certificate CA, TSBGeneralName distributionPoint, String URL, TElCustomCRLRetriever CRLRetriever)
    {
        // The result comes back untyped and is cast; a handler must return a TElCustomCRLRetriever
        // or null.
        return (TElCustomCRLRetriever)invokeObjectFunc(new Object[]{sender, crl, CA, distributionPoint, URL, CRLRetriever});
    }
}
