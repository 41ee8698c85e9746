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
	public final void fireTLSEstablished(String remoteHost, String protocolVersion, String ciphersuite, byte[] connectionInfo, boolean[] enabled) {
		this.sink.onOptionBytesAlt(remoteHost, protocolVersion, ciphersuite, connectionInfo, enabled);
	}
}
