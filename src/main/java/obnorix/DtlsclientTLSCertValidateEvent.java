package obnorix;

public class DtlsclientTLSCertValidateEvent extends java.util.EventObject {

  // -- Fields --
  public String serverHost = null;   // The server for which the validation is requested.
  public String serverIP = null;   // The server IP endpoint.
  /**
   * Starts with the core's own decision, and the final value is returned to the core.
   */
  public boolean accept = false;   // Indicates if the certificate should be accepted.


  // -- Constructors --
  DtlsclientTLSCertValidateEvent(Object source) {
    super(source);
  }


}
