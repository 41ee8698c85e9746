package app.signing;

/**
 * Forwards established TLS sessions unchanged to the owning signer.
 */
final class CdBytesForwarder implements TLSEstablishedWithSessionListener {
	private final CadesSigningEngine sink;

	public CdBytesForwarder(CadesSigningEngine sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		// connectionId and abort are the caller's own arrays, so the signer's changes reach the
		// caller.
		this.sink.forwardTLSEstablished(host, version, ciphersuite, connectionId, abort);
	}
}
