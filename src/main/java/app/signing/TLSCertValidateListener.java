/*
 * Callback asking whether a TLS server certificate is valid, answered through valid.
 */
package app.signing;

public interface TLSCertValidateListener {
  void fireTLSCertValidate(String hostName, String serverCert, boolean[] valid);
}
