/*
 * Relays each handshake callback to the AuthenticodeVerifier given at construction.
 */
package app.signing;

/**
 * Инкапсулирует вызов forwardTLSHandshake.
 */
final class FlagForwarder implements TLSHandshakeStateListener {

	private final AuthenticodeVerifier target;

	public FlagForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	@Override
	public final void fireTLSHandshake(String peerHost, boolean[] flags) {
		// The same flags array goes on, so values the target writes there reach the caller.
		target.forwardTLSHandshake(peerHost, flags);
	}
}
