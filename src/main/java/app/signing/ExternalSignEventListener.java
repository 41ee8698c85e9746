package app.signing;

/**
 * Adds external signing and timestamp requests to the container callbacks.
 */
public interface ExternalSignEventListener extends ContainerEventListener {
  void fireExternalSign(String signature, String hashAlgorithm, String hash, String signatureAlgorithm, String[] actionParams);
  void fireTimestampRequest(String hashAlgorithm, String hash, String[] revocationData, boolean[] timestamped);
}
