/*
 * Event for notifications, carrying the event identifier and parameter strings exactly as the core
 * passes them.
 */
package obnorix;

import java.util.EventObject;

public class XmlverifierNotificationEvent extends EventObject {
    public String eventID = null;
    public String eventParam = null;

    XmlverifierNotificationEvent(Object source) {
        super(source);
    }
}
