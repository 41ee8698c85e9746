/*
 * Event object with a host name and a CA names string, both starting null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierTLSCertNeededEvent extends EventObject {
  public String host;
  public String CANames;

  PdfverifierTLSCertNeededEvent(Object source) {
    super(source);
    host = null;
    CANames = null;
  }
}
