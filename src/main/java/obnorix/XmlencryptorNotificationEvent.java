package obnorix;

import java.util.EventObject;

/** Reports a notification with an event identifier and parameter.  */
public class XmlencryptorNotificationEvent extends EventObject {

	/** The event's identifier.  */
	public String eventID; 
	/** The event's parameter; its contents depend on the event type.  */
	public String eventParam; 

	/**
	 * Both fields start as null until the firing code fills them in.
	 */
	XmlencryptorNotificationEvent(Object source) {
		super(source);
		eventID = null;
		eventParam = null;
	}
}
