/*
 * Generic engine notification, forwarded as an ID and a parameter string; nothing is read back.
 */
package obnorix;

import java.util.EventObject;

public class AuthenticatorNotificationEvent extends EventObject {
    
    public String eventID;
    public String eventParam;


    AuthenticatorNotificationEvent(Object source) {
        super(source);

        eventID = null;
        eventParam = null;
    }
}
