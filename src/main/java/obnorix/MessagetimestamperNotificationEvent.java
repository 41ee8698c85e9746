/*
 * Passes a notification identifier and parameter to the listener; nothing is read back after the
 * handler returns.
 */
package obnorix;

import java.util.EventObject;

public class MessagetimestamperNotificationEvent extends EventObject   {
	public String eventID;
	public String eventParam;
	
    MessagetimestamperNotificationEvent(Object source) {
        super(source);
        
        this.eventID = null;
        this.eventParam = null;
    }
}
