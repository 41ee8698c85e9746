package app.signing;

/**
 * Forwards chain validation progress unchanged to the owning verifier.
 */
final class CsStringsIntArrayForwarder implements ChainValidationProgressListener {
	private final CAdESVerifier sink;

	public CsStringsIntArrayForwarder(CAdESVerifier sink) {
		super();
		this.sink = sink;
	}

	@Override
	public final void fireChainValidationProgress(String validationType, String principalName, String issuerName, int[] progress) {
		this.sink.forwardChainValidationProgress(validationType, principalName, issuerName, progress);
	}
}
