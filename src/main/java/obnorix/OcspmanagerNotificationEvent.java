/*
 * Carries an event id and parameter string to the notification callback; both start null until
 * Ocspmanager fills them.
 */
package obnorix;

import java.util.EventObject;

public class OcspmanagerNotificationEvent extends EventObject {

public String eventID;
public String eventParam;    

    OcspmanagerNotificationEvent(Object source) {
        super(source);
        eventID = null;
        eventParam = null;
    }
  }
