/*
 * Adapts ChainValidationProgressListener to a SignatureValidator by passing each progress call,
 * mode array included, to reportChainValidationProgressAlt, so anything written into mode reaches
 * the caller.
 */
package app.signing;

final class NotifyForwarder implements ChainValidationProgressListener {

    public NotifyForwarder(SignatureValidator target) {
        this.target = target;
    }


    @Override
    public final void fireChainValidationProgress(String subject, String issuer, String serialNumber,
                                                  int[] mode) {
        target.reportChainValidationProgressAlt(subject, issuer, serialNumber, mode);
    }

    private final SignatureValidator target;

}
