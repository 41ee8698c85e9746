package obnorix.PGPTLS;

/**
 *  Handles OpenPGP certificates for the server side of the SSL/TLS handshake.
 *
 */
public class TElSSLServerPGPCertificateTypeHandler extends TElSSLPGPCertificateTypeHandler {

	protected TSBPGPKeyDescriptorType FKeyDescriptorType;
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * The type of key descriptor written to the client.
	 */
	public TSBPGPKeyDescriptorType getKeyDescriptorType() {
		return FKeyDescriptorType;
	}

	/**
	 * The type of key descriptor written to the client.
	 */
	public void setKeyDescriptorType(TSBPGPKeyDescriptorType Value) {
		FKeyDescriptorType = Value;
	}

	{
		// By default the full key is written rather than a fingerprint.
		FKeyDescriptorType = TSBPGPKeyDescriptorType.kdtKey;
	}
}
