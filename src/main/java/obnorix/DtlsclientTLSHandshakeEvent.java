package obnorix;

public class DtlsclientTLSHandshakeEvent extends java.util.EventObject {

  // -- Fields --
  public String host = null;   // The server host name, IP address, or other identifier of the current connection.
  /**
   * Read back after the handler returns, even after an exception, so the handshake can be aborted.
   */
  public boolean abort = false;   // Set to true if the connection should be terminated.


  // -- Constructors --
  DtlsclientTLSHandshakeEvent(Object source) {
    super(source);
  }


}
