package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

/**
 * This method is invoked when a certificate has been validated.
 */
public final class TSBXAdESAfterCertificateValidateEvent extends FpcBaseProcVarType {

    /**
     * Leaves the event without a bound handler.
     */
    public TSBXAdESAfterCertificateValidateEvent() {
    }

    /**
     * A callback function interface to be used with <code>TSBXAdESAfterCertificateValidateEvent</code> type.
     */
    public static interface Callback {

        /**
         * This method is invoked when a certificate has been validated.
         *
         * @param Sender The Sender class parameter.
         * @param Certificate The Certificate class parameter.
         * @param Validator The Validator class parameter.
         * @param Validity The Validity class parameter.
         * @param ValidationFailureReason The reason why validation failed.
         */
        public void tsbxAdESAfterCertificateValidateEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidator Validator, TSBCertificateValidity Validity, int ValidationFailureReason);
    }

    /**
     * Wraps a Callback so the event can be raised through invoke.
     */
    public TSBXAdESAfterCertificateValidateEvent(Callback pxt) {
        // Bind the callback on a temporary instance and copy its method into this one
        FpcBaseProcVarType type = new FpcBaseProcVarType(pxt, "tsbxAdESAfterCertificateValidateEventCallback", new Class[]{TObject.class, TElX509Certificate.class, TElX509CertificateValidator.class, TSBCertificateValidity.class, int.class});
        // The five-entry Class array must match the Callback signature in order, with int.class
        // for the primitive ValidationFailureReason; any mismatch makes the lookup fail.
        type.method.fpcDeepCopy(this.method);
    }

    /**
     * This method is invoked when a certificate has been validated.
     *
     * @param Sender The Sender class parameter.
     * @param Certificate The Certificate class parameter.
     * @param Validator The Validator class parameter.
     * @param Validity The Validity class parameter.
     * @param ValidationFailureReason The reason why validation failed.
     */
    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509CertificateValidator Validator, TSBCertificateValidity Validity, int ValidationFailureReason) {
        // ValidationFailureReason is autoboxed to Integer; the array order must stay identical to
        // the parameter list, since arguments are matched by position.
        invokeObjectFunc(new Object[]{Sender, Certificate, Validator, Validity, ValidationFailureReason});
    }

    /**
     * Binds the named method of target by its parameter types; _params must list them in call
     * order.
     */
    public TSBXAdESAfterCertificateValidateEvent(java.lang.Object target, java.lang.String name, java.lang.Class[] _params) {
        super(target, name, _params);
    }

    /**
     * Builds the event from an already bound method.
     */
    public TSBXAdESAfterCertificateValidateEvent(TMethod method_Renamed) {
        super(method_Renamed);
    }
}
