package app.signing;

/**
 * TLS handshake callback. abort[0] is an in/out flag.
 */
public interface TLSHandshakeStateListener {
  void fireTLSHandshake(String remoteHost, boolean[] abort);
}
