/*
 * Callback raised with a host name and issuer list when a TLS certificate is needed.
 */
package app.signing;

public interface TLSCertNeededListener {
  void fireTLSCertNeeded(String hostName, String issuerList);
}
