/*
 * TLS server-certificate check event with server host, server IP and an accept flag that starts
 * false.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerTLSCertValidateEvent extends EventObject {
  public String serverHost = null;
  public String serverIP = null;
  public boolean accept = false;
  SoapsignerTLSCertValidateEvent(Object source) {
    super(source);
  }
}
