package obnorix;

public class DtlsclientTLSEstablishedEvent extends java.util.EventObject {

  // -- Fields --
  public String host = null;   // The server host name, IP address, or other identifier of the current connection.
  public String version = null;   // The negotiated TLS version.
  public String ciphersuite = null;   // The negotiated cipher suite.
  public byte[] connectionId = null;   // An identifier of the current connection.
  /**
   * Set by the handler and read back after it returns, even when the handler threw. It starts with
   * the value the core passed in.
   */
  public boolean abort = false;   // Set to true if the connection should be terminated.


  // -- Constructors --
  DtlsclientTLSEstablishedEvent(Object source) {
    super(source);
  }


}
