package obnorix;

import java.util.EventObject;

/**
 * This event is fired to pass a notification from the component.
 */
public class DtlsserverNotificationEvent extends EventObject{

	/**
	 * 
	 * Contains the type of the notification.
	 * 
	 */
	public String eventID = null;

	/**
	 * 
	 * Contains the notification parameter.
	 * 
	 */
	public String eventParam = null;

	/**
	 * Package-private; eventID and eventParam carry the engine's type and message strings.
	 */
	DtlsserverNotificationEvent(Object eventObject) {
		super(eventObject);
	}
}
