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
	public final void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action) {
		// action is passed by reference, so the action the verifier sets reaches the validator.
		this.sink.forwardChainValidationProgress(eventKind, certRDN, caCertRDN, action);
	}
}
