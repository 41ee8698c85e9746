package app.signing;

/**
 * Forwards established TLS sessions unchanged to the owning verifier.
 */
final class CsBytesBForwarder implements TLSEstablishedWithSessionListener {
	private final CAdESVerifier sink;

	public CsBytesBForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		// connectionId and abort are passed by reference; whatever the verifier sets in abort
		// reaches the caller.
		this.sink.forwardTLSEstablished(host, version, ciphersuite, connectionId, abort);
	}
}
