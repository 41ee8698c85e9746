/*
 * Keeps one shared LDAP CRL retriever factory for the process. It is created on first use under
 * the global lock, and a separate call registers it with the CRL manager.
 */
package obnorix.LDAP;

import obnorix.Base.SBCRLStorage;
import obnorix.Base.SBUtils;

public final class SBLDAPCRL {

    public SBLDAPCRL() {
    }

    /**
     * Null until defaultLDAPCRLRetrieverFactory first runs, after which it keeps the same factory.
     */
    static TElLDAPCRLRetrieverFactory G_Factory;

    static final TElLDAPCRLRetrieverFactory defaultLDAPCRLRetrieverFactory() {
        // The unlocked check lets later calls skip the lock. The second check inside the lock
        // stops two threads that both saw null from each creating a factory.
        if (G_Factory == null) {
            SBUtils.acquireGlobalLock();
            try {
                TElLDAPCRLRetrieverFactory result;
                if (G_Factory == null) {
                    result = new TElLDAPCRLRetrieverFactory();
                    G_Factory = result;
                    // The factory is passed to registerGlobalObject only on the call that creates
                    // it.
                    SBUtils.registerGlobalObject(result);
                }
            } finally {
                SBUtils.releaseGlobalLock();
            }
        }

        return G_Factory;
    }

    public static final void registerLDAPCRLRetrieverFactory() {
        TElLDAPCRLRetrieverFactory factory;

        factory = defaultLDAPCRLRetrieverFactory();
        // Each call registers the same shared instance with the manager returned by
        // crlManagerAddRef.
        SBCRLStorage.crlManagerAddRef().registerCRLRetrieverFactory(factory);
    }

}
