package app.signing;

/**
 * Forwards TLS shutdowns unchanged to the owning signer.
 */
final class CdStringForwarder implements TLSShutdownStateListener {
	private final CadesSigningEngine sink;

	public CdStringForwarder(CadesSigningEngine sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSShutdown(String host) {
		// The host is passed on as received, with no check or change.
		this.sink.reportTLSShutdownRelay(host);
	}
}
