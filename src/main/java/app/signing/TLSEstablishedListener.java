/*
 * Callback for an established TLS connection, with abort as an array slot for the handler.
 */
package app.signing;

public interface TLSEstablishedListener {
  void fireTLSEstablished(String remoteHost, String protocolVersion, String ciphersuite, byte[] connectionId, boolean[] abort);
}
