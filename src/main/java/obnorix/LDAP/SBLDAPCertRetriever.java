/*
 * Keeps one shared LDAP certificate retriever factory, built lazily under the global lock, and
 * registers it with the certificate retriever manager on request.
 */
package obnorix.LDAP;

import obnorix.Base.SBCertRetriever;
import obnorix.Base.SBUtils;

public final class SBLDAPCertRetriever {

    public SBLDAPCertRetriever() {
    }

    /**
     * Null until the first call to the method below, then holds that one factory for good.
     */
    static TElLDAPCertificateRetrieverFactory G_Factory;

    // Default factory
    static final TElLDAPCertificateRetrieverFactory defaultLDAPCertificateRetrieverFactory() {
        // The first check avoids the lock once the factory exists. The repeated check under the
        // lock makes sure only one of several racing threads creates and stores it.
        if (G_Factory == null) {
            SBUtils.acquireGlobalLock();
            try {
                TElLDAPCertificateRetrieverFactory result;
                if (G_Factory == null) {
                    result = new TElLDAPCertificateRetrieverFactory();
                    G_Factory = result;
                    // Registered as a global object only once, at creation.
                    SBUtils.registerGlobalObject(result);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }
        }

        return G_Factory;
    }

    public static final void registerLDAPCertificateRetrieverFactory() {
        TElLDAPCertificateRetrieverFactory factory;

        factory = defaultLDAPCertificateRetrieverFactory();
        // Repeated calls register the same instance again with the manager returned by
        // certificateRetrieverManagerAddRef.
        SBCertRetriever.certificateRetrieverManagerAddRef().registerCertificateRetrieverFactory(factory);
    }

}
