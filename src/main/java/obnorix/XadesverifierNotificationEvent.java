/*
 * Carries two strings, both starting null, to the listener's notification callback.
 */
package obnorix;

import java.util.EventObject;

public class XadesverifierNotificationEvent extends EventObject {

	/**
	*  Reserved.
	*/
	public String eventID;

	/**
	*  Reserved.
	*/
	public String eventParam;

	/**
	 * Package-private, so only code in obnorix creates it.
	 */
	XadesverifierNotificationEvent(Object sender) {
		super(sender);
		eventID = null;
		eventParam = null;
	}

}
