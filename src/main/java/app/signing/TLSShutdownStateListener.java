/*
 * TLS shutdown callback with the same shape as TLSShutdownListener, declared as a separate type.
 */
package app.signing;

public interface TLSShutdownStateListener {
  void fireTLSShutdown(String remoteHost);
}
