/*
 * Event object holding a server host name and IP address, plus a public accept flag that starts
 * false.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierTLSCertValidateEvent extends EventObject {
  public String serverHost;
  public String serverIP;
  public boolean accept;

  PdfverifierTLSCertValidateEvent(Object source) {
    super(source);
    serverHost = null;
    serverIP = null;
    accept = false;
  }
}
