package app.signing;

/**
 * Wraps the call to forwardTLSEstablished.
 */
final class BytesFlagsForwarder implements TLSEstablishedWithSessionListener {

	private final AuthenticodeVerifier target;

	public BytesFlagsForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	/**
	 * The target receives the same connectionId and abort arrays, so changes it makes are seen by the
	 * caller.
	 */
	@Override
	public final void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		target.forwardTLSEstablished(host, version, ciphersuite, connectionId, abort);
	}
}
