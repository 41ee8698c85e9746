/*
 * Passes an event identifier and a parameter string from the decryptor to the listener.
 */
package obnorix;

import java.util.EventObject;

public class MessagedecryptorNotificationEvent extends EventObject { 


	public String eventID = null;

	public String eventParam = null;

  MessagedecryptorNotificationEvent(Object source) { super(source); }

}
