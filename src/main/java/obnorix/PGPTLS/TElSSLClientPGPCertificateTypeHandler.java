package obnorix.PGPTLS;

/**
 *  Handles OpenPGP certificates for the client side of the SSL/TLS handshake.
 *
 */
public class TElSSLClientPGPCertificateTypeHandler extends TElSSLPGPCertificateTypeHandler {
	static {
		// The static helper has an empty body, so running it has no effect.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
}
