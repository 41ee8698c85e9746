/*
 * Relays each certificate-validation callback unchanged to the AuthenticodeVerifier given at
 * construction.
 */
package app.signing;

/**
 * Инкапсулирует вызов forwardTLSCertValidate.
 */
final class FlagsForwarder implements TLSCertValidateListener {

	private final AuthenticodeVerifier target;

	public FlagsForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	@Override
	public final void fireTLSCertValidate(String peerHost, String certSubject, boolean[] flags) {
		// flags is shared with the target, so its writes reach the caller.
		target.forwardTLSCertValidate(peerHost, certSubject, flags);
	}
}
