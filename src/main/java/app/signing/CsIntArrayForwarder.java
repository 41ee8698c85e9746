package app.signing;

/**
 * Forwards chain element downloads unchanged to the owning verifier.
 */
final class CsIntArrayForwarder implements ChainElementDownloadListener {
	private final CAdESVerifier sink;

	public CsIntArrayForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action) {
		// action is passed by reference, so the action the verifier sets reaches the download
		// caller.
		this.sink.reportChainElementDownloadAlt(kind, certRDN, caCertRDN, location, action);
	}
}
