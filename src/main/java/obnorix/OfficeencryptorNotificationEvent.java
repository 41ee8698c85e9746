package obnorix;

import java.util.EventObject;

public class OfficeencryptorNotificationEvent extends EventObject {
	public String eventID;
	public String eventParam;

	/**
	 * Package-private constructor; eventID and eventParam stay null until assigned.
	 */
	OfficeencryptorNotificationEvent(Object source) {
		super(source);
	}
}
