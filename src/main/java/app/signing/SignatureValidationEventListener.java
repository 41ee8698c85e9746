package app.signing;

/**
 * Validation callbacks keyed by path. The single-element arrays are in/out values.
 */
public interface SignatureValidationEventListener {
  /**
   * The handler can set skipVerification[0] and valid[0].
   */
  void fireSignatureFound(String path, byte[] sigValue, byte[] keyInfo, boolean autoVerified, boolean[] skipVerification, boolean[] valid);
  void fireSignatureValidated(String path, byte[] sigValue, byte[] keyInfo, int certValidity);
  /**
   * Same in/out pattern as for signatures, applied to timestamps.
   */
  void fireTimestampFound(String path, byte[] timestampValue, byte[] timestampCert, boolean autoVerify, boolean[] skipVerification, boolean[] valid);
  void fireTimestampValidated(String path, byte[] timestampValue, byte[] timestampCert, String hash, int certValidity, int hashValidity, int hashMatch);
  void fireChainValidated(String certType, int certValidity, int certValidityDetails);
  void fireError(int errorCode, String message);
  void fireChainValidationProgress(String certType, String issuer, String subject, int[] action);
  void fireChainElementNeeded(int index, String certType, String subject);
  /**
   * issuerType is an in/out array.
   */
  void fireChainElementDownload(int index, String certType, String url, String proxy, int[] issuerType);
  void fireTLSEstablished(String host, String version, String cipher, byte[] sessionId, boolean[] resumed);
  void fireTLSHandshake(String host, boolean[] allowed);
  void fireTLSShutdown(String host);
  void fireTLSCertNeeded(String caName, String caSN);
  void fireTLSCertValidate(String host, String path, boolean[] ok);
}
