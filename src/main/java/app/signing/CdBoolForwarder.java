package app.signing;

/**
 * Forwards TLS handshake starts unchanged to the owning signer.
 */
final class CdBoolForwarder implements TLSHandshakeStateListener {
	private final CadesSigningEngine sink;

	public CdBoolForwarder(CadesSigningEngine sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSHandshake(String host, boolean[] abort) {
		// abort is the caller's own array, so a value the signer sets reaches the caller.
		this.sink.forwardTLSHandshake(host, abort);
	}
}
