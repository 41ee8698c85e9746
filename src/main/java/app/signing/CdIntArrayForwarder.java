package app.signing;

/**
 * Forwards chain element downloads unchanged to the owning signer.
 */
final class CdIntArrayForwarder implements ChainElementDownloadListener {
	private final CadesSigner2 sink;

	public CdIntArrayForwarder(CadesSigner2 sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireChainElementDownload(int index, String url, String certType, String requestMethod, int[] status) {
		this.sink.forwardChainElementDownload(index, url, certType, requestMethod, status);
	}
}
