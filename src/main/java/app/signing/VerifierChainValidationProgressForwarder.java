/*
 * Relays chain validation progress callbacks to the verifier's forwardChainValidationProgress,
 * passing the progress array itself so values the verifier stores in it reach the caller.
 */
package app.signing;

final class VerifierChainValidationProgressForwarder implements ChainValidationProgressListener {
    public VerifierChainValidationProgressForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireChainValidationProgress(java.lang.String validationType, java.lang.String principalName, java.lang.String issuerName, int[] progress) { owner.forwardChainValidationProgress(validationType, principalName, issuerName, progress); }
    private final CAdESVerifier owner;
}
