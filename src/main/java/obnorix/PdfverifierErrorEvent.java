/*
 * Event object carrying an integer error code and a text description, which start at zero and
 * null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierErrorEvent extends EventObject {
  public int errorCode;
  public String description;

  PdfverifierErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }
}
