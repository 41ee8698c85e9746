package app.signing;

/**
 * Forwards TLS handshake starts of the chain validator unchanged to the owning verifier.
 */
final class CsBoolCForwarder implements TLSHandshakeListener {
	private final CAdESVerifier sink;

	public CsBoolCForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSHandshake(String host, boolean[] abort) {
		// Goes to forwardTLSHandshakeAlt, kept apart from the handshake starts of
		// CsBoolBForwarder.
		this.sink.forwardTLSHandshakeAlt(host, abort);
	}
}
