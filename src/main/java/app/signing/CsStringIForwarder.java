package app.signing;

/**
 * Forwards TLS shutdowns unchanged to the owning verifier.
 */
final class CsStringIForwarder implements TLSShutdownStateListener {
	private final CAdESVerifier sink;

	public CsStringIForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSShutdown(String host) {
		// Only the host is passed on; nothing comes back.
		this.sink.forwardTLSShutdown(host);
	}
}
