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
	public final void fireChainElementDownload(int index, String url, String certType, String requestMethod, int[] status) {
		this.sink.reportChainElementDownloadAlt(index, url, certType, requestMethod, status);
	}
}
