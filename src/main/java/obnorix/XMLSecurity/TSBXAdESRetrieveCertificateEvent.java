package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This event is fired when a certificate needs to be retrieved.
 */
public final class TSBXAdESRetrieveCertificateEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESRetrieveCertificateEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESRetrieveCertificateEvent</code> type.
     */
    public static interface Callback {

        /**
         * This event is fired when a certificate needs to be retrieved.
         *
         * @param Sender The Sender class parameter.
         * @param URI The URI, specified in the CertID.
         * @param CertID The CertID class parameter.
         * @param EventArgs The EventArgs class parameter.
         */
        public void tsbxAdESRetrieveCertificateEventCallback(TObject Sender, java.lang.String URI, TElXMLCertID CertID, TElXAdESRetrieveCertificateEventParams EventArgs);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESRetrieveCertificateEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESRetrieveCertificateEventCallback", new Class[]{TObject.class, String.class, TElXMLCertID.class, TElXAdESRetrieveCertificateEventParams.class});
        // The Class array names TElXMLCertID; it must match the Callback signature or the lookup
        // fails.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This event is fired when a certificate needs to be retrieved.
     *
     * @param Sender The Sender class parameter.
     * @param URI The URI, specified in the CertID.
     * @param CertID The CertID class parameter.
     * @param EventArgs The EventArgs class parameter.
     */
    public final void invoke(TObject Sender, java.lang.String URI, TElXMLCertID CertID, TElXAdESRetrieveCertificateEventParams EventArgs) {
        // The handler reports its result through EventArgs, so the same object is passed through;
        // the order must match the parameter list.
        invokeObjectFunc(new Object[]{Sender, URI, CertID, EventArgs});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESRetrieveCertificateEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESRetrieveCertificateEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
