/*
 * Creates one shared HTTP CRL retriever factory on first use and registers it with the CRL
 * manager.
 */
package obnorix.HTTPClient;

import obnorix.Base.SBCRLStorage;
import obnorix.Base.SBUtils;

public final class SBHTTPCRL {
	static TElHTTPCRLRetrieverFactory G_Factory;

	static final TElHTTPCRLRetrieverFactory defaultHTTPCRLRetrieverFactory() {
		if (G_Factory == null) {
			SBUtils.acquireGlobalLock();
			try {
				// Rechecked under the global lock so that two threads racing past the first test
				// create and register only one factory.
				if (G_Factory == null) {
					G_Factory = new TElHTTPCRLRetrieverFactory();
					SBUtils.registerGlobalObject(G_Factory);
				} // if
			} finally {
				SBUtils.releaseGlobalLock();
			} // finally
		} // if
		return G_Factory;

	}

	
	public static final void registerHTTPCRLRetrieverFactory() {
		TElHTTPCRLRetrieverFactory Obj = SBHTTPCRL.defaultHTTPCRLRetrieverFactory();
		SBCRLStorage.crlManagerAddRef().registerCRLRetrieverFactory(Obj);
	}
}
