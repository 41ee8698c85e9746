/*
 * Relays each TLS shutdown callback's host to the AuthenticodeVerifier's relayTLSShutdown.
 */
package app.signing;

/**
 * Инкапсулирует вызов relayTLSShutdown.
 */
final class StringForwarder implements TLSShutdownStateListener {

	/**
	 * Fixed at construction, so every callback goes to this one verifier.
	 */
	private final AuthenticodeVerifier target;

	public StringForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	@Override
	public final void fireTLSShutdown(String peerHost) {
		target.relayTLSShutdown(peerHost);
	}
}
