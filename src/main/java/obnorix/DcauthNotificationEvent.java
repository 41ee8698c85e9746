package obnorix;

import java.util.EventObject;

/**
 * Carries an event ID and its parameter to the notification handler.
 */
public class DcauthNotificationEvent extends EventObject {

/* PROPERTIES */



// Identifies the event ID

public String eventID = null;

// EventID dependent parameter

public String eventParam = null;

/* CONSTRUCTOR */

DcauthNotificationEvent(Object source) {
 super(source);
}

}
