/*
 * Event object carrying a notification identifier and its parameter string, both starting null.
 */
package obnorix;

import java.util.EventObject;

public class PdfverifierNotificationEvent extends EventObject {
  public String eventID;
  public String eventParam;

  PdfverifierNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }
}
