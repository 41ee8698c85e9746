package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientNotificationEvent extends EventObject {
	public String eventID = null;
	public String eventParam = null;
TlsclientNotificationEvent(Object source) { super(source); }

}
