package app.signing;

/**
 * Forwards TLS shutdowns unchanged to the owning signer.
 */
final class CdStringForwarder implements TLSShutdownStateListener {
	private final CadesSigner2 sink;

	public CdStringForwarder(CadesSigner2 sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSShutdown(String host) {
		this.sink.reportTLSShutdownRelay(host);
	}
}
