package obnorix;

import java.util.EventObject;

/**
 * Notification from the REST server, passed as an identifier plus a free-form parameter string.
 */
public class RestserverNotificationEvent extends EventObject {
    RestserverNotificationEvent(Object s) {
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
