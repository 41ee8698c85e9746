package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

/**
 * This method is invoked just before a certificate is validated.
 */
public final class TSBXAdESBeforeCertificateValidateEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESBeforeCertificateValidateEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESBeforeCertificateValidateEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked just before a certificate is validated.
         *
         * @param Sender The Sender class parameter.
         * @param Certificate The Certificate class parameter.
         * @param Validator The Validator class parameter.
         */
        public void tsbxAdESBeforeCertificateValidateEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidator Validator);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESBeforeCertificateValidateEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESBeforeCertificateValidateEventCallback", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidator.class});
        // The name string and the three-entry Class array must match the Callback method exactly,
        // or the lookup fails; the result is copied into this.method.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked just before a certificate is validated.
     *
     * @param Sender The Sender class parameter.
     * @param Certificate The Certificate class parameter.
     * @param Validator The Validator class parameter.
     */
    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidator Validator) {
        // Arguments are matched by position, so the order Sender, Certificate, Validator must be
        // kept.
        invokeObjectFunc(new Object[]{Sender, Certificate, Validator});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESBeforeCertificateValidateEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESBeforeCertificateValidateEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
