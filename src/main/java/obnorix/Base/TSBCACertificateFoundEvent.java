/*
 * Wraps a handler as a procedure value with no result; the handler is notified with a certificate,
 * its CA certificate, a partial-match flag and a TSBBoolean. Callback binds it by name and types,
 * and invoke forwards the five arguments to invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCACertificateFoundEvent extends FpcBaseProcVarType {

    public TSBCACertificateFoundEvent() {
        super();
    }

    public TSBCACertificateFoundEvent(Object pHandler, String pMethodAddress, Class[] pParams) {
        super(pHandler, pMethodAddress, pParams);
    }

    public TSBCACertificateFoundEvent(TMethod pMethod) {
        super(pMethod);
    }

    public TSBCACertificateFoundEvent(Callback pCallback) {
        // boolean.class stands for the primitive flag, matching the boolean parameter of the
        // Callback method rather than a wrapper type.
        FpcBaseProcVarType tmpCallback = new FpcBaseProcVarType(pCallback,
                "tsbcaCertificateFoundEventCallback", new Class[]{TObject.class,
                    TElX509Certificate.class, TElX509Certificate.class, boolean.class, TSBBoolean.class});
        tmpCallback.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject pSender, TElX509Certificate pCertificate,
        TElX509Certificate pCACertificate, boolean pPartialMatch, TSBBoolean pContinue) {
        // pPartialMatch is autoboxed into a Boolean in the argument array, while pContinue goes in
        // as the caller's own TSBBoolean object.
        invokeObjectFunc(new Object[]{pSender, pCertificate, pCACertificate,
                    pPartialMatch, pContinue});
    }

    public interface Callback {

        void tsbcaCertificateFoundEventCallback(TObject pSender, TElX509Certificate pCertificate,
            TElX509Certificate pCACertificate, boolean pPartialMatch, TSBBoolean pContinue);
    }
}
