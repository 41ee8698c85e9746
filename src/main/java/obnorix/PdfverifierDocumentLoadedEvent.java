/*
 * Event object with a single public cancel flag, which starts false and which a handler may set.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierDocumentLoadedEvent extends EventObject {
  public boolean cancel;

  PdfverifierDocumentLoadedEvent(Object source) {
    super(source);
    cancel = false;
  }
}
