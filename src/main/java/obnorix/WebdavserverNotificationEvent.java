/*
 * Holds only an event id string and its parameter string, and unlike most events here it has no
 * connection number.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverNotificationEvent extends EventObject {
  public String eventID = null;

  public String eventParam = null;

  WebdavserverNotificationEvent(Object source) {
    super(source);
  }

}
