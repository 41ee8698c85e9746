/*
 * Notification event carrying an event ID and a parameter string, both null by default.
 */
package obnorix;

import java.util.EventObject;

public class KmipserverNotificationEvent extends EventObject {
    public String eventID = null;
    public String eventParam = null;

    KmipserverNotificationEvent(Object source) {
        super(source);
    }
}
