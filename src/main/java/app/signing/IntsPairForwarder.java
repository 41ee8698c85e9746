/*
 * Relays each chain-validation progress callback unchanged to the AuthenticodeVerifier given at
 * construction.
 */
package app.signing;

/**
 * Инкапсулирует вызов forwardChainValidationProgress.
 */
final class IntsPairForwarder implements ChainValidationProgressListener {

	private final AuthenticodeVerifier target;

	public IntsPairForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	@Override
	public final void fireChainValidationProgress(String certSubject, String issuerSubject, String chainType, int[] progress) {
		// progress is the caller's own array, so values the target stores there are seen after
		// this returns.
		target.forwardChainValidationProgress(certSubject, issuerSubject, chainType, progress);
	}
}
