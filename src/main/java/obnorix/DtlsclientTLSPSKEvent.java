package obnorix;

public class DtlsclientTLSPSKEvent extends java.util.EventObject {

  // -- Fields --
  public String host = null;   // The server host name, IP address, or other identifier of the current connection.
  /**
   * Filled from the identity argument of fireTLSPSK.
   */
  public String hint = null;   // The identity hint sent by the server.


  // -- Constructors --
  DtlsclientTLSPSKEvent(Object source) {
    super(source);
  }


}
