package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * This event is fired when a certificate needs to be retrieved.
 */
public final class TSBXAdESRetrieveCertificateV2Event extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESRetrieveCertificateV2Event() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESRetrieveCertificateV2Event</code> type.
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
        public void tsbxAdESRetrieveCertificateV2EventCallback(TObject Sender, java.lang.String URI, TElXMLCertIDV2 CertID, TElXAdESRetrieveCertificateEventParams EventArgs);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESRetrieveCertificateV2Event(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESRetrieveCertificateV2EventCallback", new Class[]{TObject.class, String.class, TElXMLCertIDV2.class, TElXAdESRetrieveCertificateEventParams.class});
        // Differs from TSBXAdESRetrieveCertificateEvent only in taking TElXMLCertIDV2; the Class
        // array must name that type or the lookup fails.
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
    public final void invoke(TObject Sender, java.lang.String URI, TElXMLCertIDV2 CertID, TElXAdESRetrieveCertificateEventParams EventArgs) {
        // The handler reports its result through EventArgs, so the same object is passed through
        // in declaration order.
        invokeObjectFunc(new Object[]{Sender, URI, CertID, EventArgs});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESRetrieveCertificateV2Event(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESRetrieveCertificateV2Event(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
