package app.signing;

/**
 * Chain validation callback. progress is an in/out array.
 */
public interface ChainValidationProgressListener {
  void fireChainValidationProgress(String validationType, String principalName, String issuerName, int[] progress);
}
