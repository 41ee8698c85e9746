package obnorix;

import java.util.EventObject;

/**
 * Notification from the REST client, passed as an identifier plus a free-form parameter string.
 */
public class RestclientNotificationEvent extends EventObject {
    RestclientNotificationEvent(Object s) {
        super(s);
    }

	/**
         *  This parameter contains the identifier of the fired event. 
         *
	 */
	public String eventID = null;
	/**
         *  This parameter provides details on the fired event. 
         *
	 */
	public String eventParam = null;
}
