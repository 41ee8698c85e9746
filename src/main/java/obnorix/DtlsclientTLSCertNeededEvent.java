package obnorix;

/**
 * The handler may supply a client certificate for the server that requested one.
 */
public class DtlsclientTLSCertNeededEvent extends java.util.EventObject {

  // -- Fields --
  public String host = null;   // The server host name, IP address, or other identifier of the current connection.
  public String CANames = null;   // The list of CA names accepted by the server.


  // -- Constructors --
  DtlsclientTLSCertNeededEvent(Object source) {
    super(source);
  }


}
