/*
 * Callbacks for XML signature processing, keyed by signature or timestamp index. Each item is
 * reported when found, where the handler may skip verification through the array slots, and again
 * with validity codes once validated. Chain validation, notifications, errors, chain element
 * requests and downloads, and TLS connection events are reported through the same contract.
 */
package app.signing;

public interface XmlSignatureEventListener {
  void fireSignatureFound(int index, String signatureId, byte[] sigValue, byte[] keyInfo, boolean autoVerified, boolean[] skipVerification, boolean[] valid);
  void fireSignatureValidated(int index, String signatureId, byte[] sigValue, byte[] keyInfo, int certValidity);
  /**
   * Timestamp events mirror the signature pair and add the TSA certificate and algorithm validity
   * when validation completes.
   */
  void fireTimestampFound(int index, String timestampId, byte[] timestampValue, byte[] hash, boolean autoVerify, boolean[] skipVerification, boolean[] valid);
  void fireTimestampValidated(int index, String timestampId, byte[] timestampValue, byte[] hash, String tsaCert, int timestampValidity, int certValidity, int algorithmValidity);
  void fireChainValidated(int index, String certType, int certValidity, int algorithmValidity);
  void fireNotification(String level, String message);
  void fireError(int errorCode, String message);
  void fireChainValidationProgress(String certType, String issuer, String subject, int[] action);
  void fireChainElementNeeded(int index, String certType, String subject);
  void fireChainElementDownload(int index, String certType, String url, String proxy, int[] issuerType);
  void fireTLSEstablished(String host, String version, String cipher, byte[] sessionId, boolean[] resumed);
  void fireTLSHandshake(String host, boolean[] allowed);
  void fireTLSShutdown(String host);
  void fireTLSCertNeeded(String caName, String caSN);
  void fireTLSCertValidate(String host, String path, boolean[] ok);
}
