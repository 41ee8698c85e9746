package app.signing;

/**
 * TLS handshake callback. abort[0] is writable by the handler.
 */
public interface TLSHandshakeListener {
  void fireTLSHandshake(String remoteHost, boolean[] abort);
}
