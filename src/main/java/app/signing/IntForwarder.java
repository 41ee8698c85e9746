/*
 * Relays each chain-element-needed callback, with its index and both subject strings, to the
 * AuthenticodeVerifier given at construction.
 */
package app.signing;

/**
 * Инкапсулирует вызов forwardChainElementNeeded.
 */
final class IntForwarder implements ChainElementNeededListener {

	private final AuthenticodeVerifier target;

	public IntForwarder(AuthenticodeVerifier target) {
		this.target = target;
	}

	@Override
	public final void fireChainElementNeeded(int elementIndex, String certSubject, String issuerSubject) {
		// Arguments pass in the same order, unchanged.
		target.forwardChainElementNeeded(elementIndex, certSubject, issuerSubject);
	}
}
