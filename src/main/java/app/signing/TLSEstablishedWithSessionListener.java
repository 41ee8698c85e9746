package app.signing;

/**
 * TLS callback carrying the connection ID. abort[0] is an output flag.
 */
public interface TLSEstablishedWithSessionListener {
  void fireTLSEstablished(String remoteHost, String protocolVersion, String ciphersuite, byte[] connectionId, boolean[] abort);
}
