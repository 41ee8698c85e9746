/*
 * Holds one lazily created HTTP OCSP client factory, registers it with the OCSP client manager,
 * and keeps two uppercase OCSP response media-type strings.
 */
package obnorix.HTTPClient;

import obnorix.Base.SBOCSPClient;
import obnorix.Base.SBUtils;

public final class SBHTTPOCSPClient {
	static TElHTTPOCSPClientFactory G_Factory;
	static final String sOCSPResponse = "APPLICATION/OCSP-RESPONSE";
	static final String sOCSPReply = "APPLICATION/OCSP-REPLY";

	static final TElHTTPOCSPClientFactory defaultHTTPOCSPClientFactory() {
		if (G_Factory == null) {
			SBUtils.acquireGlobalLock();
			try {
				// A second null test inside the lock keeps concurrent first calls from creating
				// two factories.
				if (G_Factory == null) {
					G_Factory = new TElHTTPOCSPClientFactory();
					SBUtils.registerGlobalObject(G_Factory);
				} // if
			} finally {
				SBUtils.releaseGlobalLock();
			} // finally
		} // if
		return G_Factory;

	}

	
	public static final void registerHTTPOCSPClientFactory() {
		TElHTTPOCSPClientFactory Obj = SBHTTPOCSPClient.defaultHTTPOCSPClientFactory();
		SBOCSPClient.ocspClientManagerAddRef().registerOCSPClientFactory(Obj);
	}
}
