/*
 * Lets certificate storage subclasses add a certificate to a chain by passing it to the chain's
 * doAdd.
 */
package obnorix.Base;

public class TElBaseCertStorage extends TSBBaseObject {
    protected final void addToChain(TElX509CertificateChain chain, TElX509Certificate cert) {
        chain.doAdd(cert);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
