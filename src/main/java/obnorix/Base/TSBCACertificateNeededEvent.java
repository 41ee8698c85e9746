/*
 * Turns a handler that is given a certificate and returns a TElX509Certificate into a procedure
 * value. The handler is bound through Callback by name and two parameter classes and called
 * through invoke.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCACertificateNeededEvent extends FpcBaseProcVarType {

    public TSBCACertificateNeededEvent() {
        super();
    }

    public TSBCACertificateNeededEvent(Object pHandler, String pMethodAddress, Class[] pParams) {
        super(pHandler, pMethodAddress, pParams);
    }

    public TSBCACertificateNeededEvent(TMethod pMethod) {
        super(pMethod);
    }

    public TSBCACertificateNeededEvent(Callback pCallback) {
        // The list names only the two parameters; the certificate return type is recovered by the
        // cast in invoke.
        FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
                "tsbcaCertificateNeededEventCallback", new Class[]{TObject.class, TElX509Certificate.class});
        tmpCallback.method.fpcDeepCopy(method);
    }

    public final TElX509Certificate invoke(TObject pSender, TElX509Certificate pCertificate) {
        // The untyped result is cast back, so a null result passes through as null and a result of
        // any other type throws ClassCastException.
        return ((TElX509Certificate) (invokeObjectFunc(new Object[]{pSender, pCertificate})));
    }

    public interface Callback {

        TElX509Certificate tsbcaCertificateNeededEventCallback(TObject pSender, TElX509Certificate pCertificate);
    }
}
