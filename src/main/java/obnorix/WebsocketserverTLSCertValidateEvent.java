/*
 * Event object with a connectionID and an accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverTLSCertValidateEvent extends EventObject {
	public long connectionID = 0;
	public boolean accept = false;

	WebsocketserverTLSCertValidateEvent(Object source) {
		super(source);
	}
}
