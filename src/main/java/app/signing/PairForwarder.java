/*
 * Answers certificate-needed callbacks by passing the host and subject to the
 * AuthenticodeVerifier's relayOption.
 */
package app.signing;

/**
 * Инкапсулирует вызов relayOption.
 */
final class PairForwarder implements TLSCertNeededListener {

	private final AuthenticodeVerifier target;

	public PairForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	@Override
	public final void fireTLSCertNeeded(String peerHost, String certSubject) {
		// Host goes first and subject second, both unchanged.
		target.relayOption(peerHost, certSubject);
	}
}
