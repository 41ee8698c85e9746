/*
 * Event object holding only a host name, which starts null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierTLSShutdownEvent extends EventObject {
  public String host;

  PdfverifierTLSShutdownEvent(Object source) {
    super(source);
    host = null;
  }
}
