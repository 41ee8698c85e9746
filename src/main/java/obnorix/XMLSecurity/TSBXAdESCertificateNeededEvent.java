package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElX509Certificate;

/**
 * This method is called whenever a certificate needs to be retrieved.
 */
public final class TSBXAdESCertificateNeededEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESCertificateNeededEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESCertificateNeededEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is called whenever a certificate needs to be retrieved.
         *
         * @param Sender The Sender class parameter.
         * @param KeyIdentifier The KeyIdentifier class parameter.
         * @return The retrieved certificate is returned here.
         */
        public TElX509Certificate tsbxAdESCertificateNeededEventCallback(TObject Sender, TElCertificateLookup KeyIdentifier);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESCertificateNeededEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESCertificateNeededEventCallback", new Class[]{TObject.class, TElCertificateLookup.class});
        // The name string and Class array must match the Callback method exactly; the bound method
        // is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is called whenever a certificate needs to be retrieved.
     *
     * @param Sender The Sender class parameter.
     * @param KeyIdentifier The KeyIdentifier class parameter.
     * @return The retrieved certificate is returned here.
     */
    public final TElX509Certificate invoke(TObject Sender, TElCertificateLookup KeyIdentifier) {
        // Unlike the other events this one returns a value; the cast requires the handler to
        // return a TElX509Certificate or null, otherwise a ClassCastException is thrown.
        return (TElX509Certificate) invokeObjectFunc(new Object[]{Sender, KeyIdentifier});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESCertificateNeededEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESCertificateNeededEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
