package app.signing;

/**
 * Relays chain validation progress to the verifier; the int array lets the handler send back a
 * value.
 */
final class VerifierChainValidationProgressForwarder implements ChainValidationProgressListener {
    public VerifierChainValidationProgressForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireChainValidationProgress(java.lang.String param1, java.lang.String param2, java.lang.String param3, int[] param4) { owner.forwardChainValidationProgress(param1, param2, param3, param4); }
    private final CAdESVerifier owner;
}
