package app.signing;

/**
 * Chain validation callback. action is an in/out array.
 */
public interface ChainValidationProgressListener {
  void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action);
}
