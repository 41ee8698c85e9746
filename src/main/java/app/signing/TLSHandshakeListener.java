package app.signing;

/**
 * TLS handshake callback. enabled[0] is writable by the handler.
 */
public interface TLSHandshakeListener {
  void fireTLSHandshake(String remoteHost, boolean[] enabled);
}
