/*
 * Verifier TLS server-certificate check event: host, IP and an accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierTLSCertValidateEvent extends EventObject {
  public String serverHost = null;
  public String serverIP = null;
  public boolean accept = false;
  SoapverifierTLSCertValidateEvent(Object source) {
    super(source);
  }
}
