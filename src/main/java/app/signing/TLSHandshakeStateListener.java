package app.signing;

/**
 * TLS handshake callback. completed[0] is an in/out flag.
 */
public interface TLSHandshakeStateListener {
  void fireTLSHandshake(String remoteHost, boolean[] completed);
}
