package obnorix;

import java.util.EventObject;

/**
 * Notifies the application about an event of the component.
 *
 */
public class AuthenticodesignerNotificationEvent extends EventObject {

	/** 
	 * The identifier of the event.
	*/
	public String eventID;

	/**
	 * The parameter of the event.
	 *
	*/
	public String eventParam;

	/**
	 * Created inside the package only; eventParam is interpreted according to eventID.
	 */
	AuthenticodesignerNotificationEvent(Object obj) {
		super(obj);
	}
}
