/*
 * Event passed to the listener's notification method, carrying the event ID and parameter string
 * Usermanager receives.
 */
package obnorix;

import java.util.EventObject;

public class UsermanagerNotificationEvent extends EventObject {
    UsermanagerNotificationEvent(Object source) {
        super(source);
    }

    public String eventID = null;
    public String eventParam = null;

  
}
