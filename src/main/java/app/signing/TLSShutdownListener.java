/*
 * Callback naming the remote host whose TLS connection shut down.
 */
package app.signing;

public interface TLSShutdownListener {
  void fireTLSShutdown(String remoteHost);
}
