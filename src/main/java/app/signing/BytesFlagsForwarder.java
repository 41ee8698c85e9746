package app.signing;

/**
 * Инкапсулирует вызов forwardTLSEstablished.
 */
final class BytesFlagsForwarder implements TLSEstablishedWithSessionListener {

	private final AuthenticodeVerifier target;

	public BytesFlagsForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	/**
	 * The target receives the same sessionId and flags arrays, so changes it makes are seen by the
	 * caller.
	 */
	@Override
	public final void fireTLSEstablished(String peerHost, String cipherSuite, String cipherName, byte[] sessionId, boolean[] flags) {
		target.forwardTLSEstablished(peerHost, cipherSuite, cipherName, sessionId, flags);
	}
}
