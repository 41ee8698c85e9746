package obnorix;

import java.util.EventObject;

public class OfficedecryptorNotificationEvent extends EventObject {
	public String eventID;
	public String eventParam;

	/**
	 * Both strings are null until the code raising the event sets them.
	 */
	OfficedecryptorNotificationEvent(Object source) {
		super(source);
	}
}
