/*
 * Lazily creates a single HTTP certificate retriever factory and registers that same instance with
 * the certificate retriever manager.
 */
package obnorix.HTTPClient;

import obnorix.Base.SBCertRetriever;
import obnorix.Base.SBUtils;

public final class SBHTTPCertRetriever {
	static TElHTTPCertificateRetrieverFactory G_Factory;

	static final TElHTTPCertificateRetrieverFactory defaultHTTPCertificateRetrieverFactory() {
		if (G_Factory == null) {
			SBUtils.acquireGlobalLock();
			try {
				if (G_Factory == null) {
					G_Factory = new TElHTTPCertificateRetrieverFactory();
					// Registered as a global object right after creation, while the lock is still
					// held.
					SBUtils.registerGlobalObject(G_Factory);
				} // if
			} finally {
				SBUtils.releaseGlobalLock();
			} // finally
		} // if
		return G_Factory;

	}

	/**
	 * Repeated calls hand the manager the same factory instance.
	 */
	public static final void registerHTTPCertificateRetrieverFactory() {
		TElHTTPCertificateRetrieverFactory Obj = SBHTTPCertRetriever.defaultHTTPCertificateRetrieverFactory();
		SBCertRetriever.certificateRetrieverManagerAddRef().registerCertificateRetrieverFactory(Obj);

	}

}
