/*
 * Event object carrying a notification as an id string and a parameter string, both public and
 * starting null.
 */
package obnorix;

import java.util.EventObject;

public class SamlidpserverNotificationEvent extends EventObject {
    public String eventID;
    public String eventParam;

    SamlidpserverNotificationEvent(Object source) {
        super(source);

        this.eventID = null;  
        this.eventParam = null;  
    }
}
