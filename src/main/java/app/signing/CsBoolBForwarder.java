package app.signing;

/**
 * Forwards TLS handshake starts unchanged to the owning verifier.
 */
final class CsBoolBForwarder implements TLSHandshakeStateListener {
	private final CAdESVerifier sink;

	public CsBoolBForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSHandshake(String host, boolean[] abort) {
		// abort is passed by reference, so what the verifier sets reaches the caller.
		this.sink.forwardTLSHandshake(host, abort);
	}
}
