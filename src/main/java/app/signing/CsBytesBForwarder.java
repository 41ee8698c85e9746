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
	public final void fireTLSEstablished(String remoteHost, String protocolVersion, String ciphersuite, byte[] sessionId, boolean[] reused) {
		this.sink.forwardTLSEstablished(remoteHost, protocolVersion, ciphersuite, sessionId, reused);
	}
}
