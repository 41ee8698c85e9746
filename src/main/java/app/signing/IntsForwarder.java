/*
 * Relays each chain-element-download callback unchanged to the AuthenticodeVerifier given at
 * construction.
 */
package app.signing;

/**
 * Инкапсулирует вызов forwardChainElementDownload.
 */
final class IntsForwarder implements ChainElementDownloadListener {

	private final AuthenticodeVerifier target;

	public IntsForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	@Override
	public final void fireChainElementDownload(int elementIndex, String certSubject, String issuerSubject, String fingerprint, int[] flags) {
		// flags is the caller's own array, so values the target stores there are seen after this
		// returns.
		target.forwardChainElementDownload(elementIndex, certSubject, issuerSubject, fingerprint, flags);
	}
}
