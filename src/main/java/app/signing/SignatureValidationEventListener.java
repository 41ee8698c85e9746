/*
 * Callbacks for validating signatures and timestamps. Each is reported once when found, where the
 * handler chooses what to check, and again with result codes once validated. Chain validation and
 * its progress, chain elements that are missing or downloaded, and errors are reported through the
 * same contract.
 */
package app.signing;

/**
 * Validation callbacks. The single-element arrays are in/out values.
 */
public interface SignatureValidationEventListener {
  /**
   * The handler can set validateSignature[0] and validateChain[0].
   */
  void fireSignatureFound(String subject, byte[] serialNumber, byte[] keyID, boolean valid, boolean[] validateSignature, boolean[] validateChain);
  void fireSignatureValidated(String subject, byte[] serialNumber, byte[] keyID, int code);
  void fireTimestampFound(String subject, byte[] serialNumber, byte[] keyID, boolean valid, boolean[] validateTimestamp, boolean[] validateChain);
  void fireTimestampValidated(String subject, byte[] serialNumber, byte[] keyID, String timestamp, int validationResult, int chainValidationResult, int chainValidationDetails);
  void fireChainValidated(String subject, int status, int errorStatus);
  void fireError(int code, String description);
  void fireChainValidationProgress(String event, String subject, String issuer, int[] abort);
  void fireChainElementNeeded(int type, String subject, String issuer);
  /**
   * abort is an in/out array.
   */
  void fireChainElementDownload(int type, String subject, String issuer, String url, int[] abort);
  /**
   * The TLS callbacks follow a connection through handshake, establishment, certificate requests
   * and checks, and shutdown. The abort and accept arrays take the handler's answer.
   */
  void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
  void fireTLSHandshake(String host, boolean[] abort);
  void fireTLSShutdown(String host);
  void fireTLSCertNeeded(String host, String CANames);
  void fireTLSCertValidate(String host, String serverIP, boolean[] accept);
}
