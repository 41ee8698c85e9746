/*
 * Event object with a host name and a public abort flag, starting at null and false.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierTLSHandshakeEvent extends EventObject {
  public String host;
  public boolean abort;

  PdfverifierTLSHandshakeEvent(Object source) {
    super(source);
    host = null;
    abort = false;
  }
}
