package app.signing;

/**
 * Forwards chain element downloads unchanged to the owning signer.
 */
final class CdIntArrayForwarder implements ChainElementDownloadListener {
	private final CadesSigningEngine sink;

	public CdIntArrayForwarder(CadesSigningEngine sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action) {
		// action is the caller's own array, so a choice written into it reaches the caller.
		this.sink.forwardChainElementDownload(kind, certRDN, caCertRDN, location, action);
	}
}
