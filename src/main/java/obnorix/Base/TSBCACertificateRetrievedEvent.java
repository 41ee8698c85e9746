/*
 * Wraps a handler as a callable procedure value that returns nothing; the handler receives a
 * certificate, a CA name, a URL string and a CA certificate. Callback binds it by method name and
 * five classes, and invoke forwards the arguments in that order to invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCACertificateRetrievedEvent extends FpcBaseProcVarType {

    public TSBCACertificateRetrievedEvent() {
        super();
    }

    public TSBCACertificateRetrievedEvent(Object pHandler, String pMethodAddress, Class[] pParams) {
        super(pHandler, pMethodAddress, pParams);
    }

    public TSBCACertificateRetrievedEvent(TMethod pMethod) {
        super(pMethod);
    }

    public TSBCACertificateRetrievedEvent(Callback pCallback) {
        // The order certificate, general name, String, certificate must match both the Callback
        // method and invoke's array, because two slots share the TElX509Certificate type.
        FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
                "tsbcaCertificateRetrievedEventCallback", new Class[]{TObject.class,
                    TElX509Certificate.class, TSBGeneralName.class, String.class,
                    TElX509Certificate.class});
        tmpCallback.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject pSender, TElX509Certificate pCertificate, TSBGeneralName pCAName,
        String pCALDAPURL, TElX509Certificate pCACertificate) {
        // The argument references are placed in the array unchanged; nothing is copied before the
        // handler runs.
        invokeObjectFunc(new Object[]{pSender, pCertificate, pCAName, pCALDAPURL,
                    pCACertificate});
    }

    public interface Callback {

        void tsbcaCertificateRetrievedEventCallback(TObject pSender, TElX509Certificate pCertificate,
            TSBGeneralName pCAName, String pCALDAPURL, TElX509Certificate pCACertificate);
    }
}
