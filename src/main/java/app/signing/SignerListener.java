/*
 * Callbacks for a signing run: a start event with page counts and a cancel slot, notifications and
 * errors, chain validation and chain element fetches, and TLS connection events. The timestamp
 * request callback lets the handler supply a URL and whether to timestamp.
 */
package app.signing;

public interface SignerListener {
  void fireStart(int pageCounter, int totalPages, boolean startSigning, boolean[] cancel);
  void fireNotification(String level, String message);
  void fireChainValidationProgress(String certType, String issuer, String subject, int[] action);
  void fireError(int code, String description);
  void fireChainElementNeeded(int index, String certType, String subject);
  void fireChainElementDownload(int index, String certType, String url, String proxy, int[] issuerType);
  void fireTLSEstablished(String host, String version, String cipher, byte[] sessionId, boolean[] resumed);
  void fireTLSHandshake(String host, boolean[] allowed);
  void fireTLSShutdown(String host);
  void fireTLSCertNeeded(String caName, String caSN);
  void fireTLSCertValidate(String host, String path, boolean[] ok);
  void fireTimestampRequest(String signature, String path, String[] url, boolean[] doTimestamp);
}
