package app.signing;

/**
 * Forwards TLS sessions the chain validator established unchanged to the owning verifier.
 */
final class CsBytesCForwarder implements TLSEstablishedListener {
	private final CAdESVerifier sink;

	public CsBytesCForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		// Goes to forwardTLSEstablishedAlt; abort is passed by reference, so the verifier's choice
		// reaches the caller.
		this.sink.forwardTLSEstablishedAlt(host, version, ciphersuite, connectionId, abort);
	}
}
