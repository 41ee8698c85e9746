package app.signing;

/**
 * Forwards TLS shutdowns of the chain validator unchanged to the owning verifier.
 */
final class CsStringJForwarder implements TLSShutdownListener {
	private final CAdESVerifier sink;

	public CsStringJForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSShutdown(String host) {
		// Goes to forwardTLSShutdownAlt, apart from the shutdowns of CsStringIForwarder.
		this.sink.forwardTLSShutdownAlt(host);
	}
}
