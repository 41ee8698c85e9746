/*
 * Carries a notification name and its parameter string to HashfunctionEventListener handlers.
 */
package obnorix;

public class HashfunctionNotificationEvent extends java.util.EventObject {

	public String eventID = null;

	public String eventParam = null;


	HashfunctionNotificationEvent(Object source) {
		super(source);
	}

}
