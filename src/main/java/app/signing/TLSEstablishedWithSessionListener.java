package app.signing;

/**
 * TLS callback carrying the session ID. reused[0] is an output flag.
 */
public interface TLSEstablishedWithSessionListener {
  void fireTLSEstablished(String remoteHost, String protocolVersion, String ciphersuite, byte[] sessionId, boolean[] reused);
}
