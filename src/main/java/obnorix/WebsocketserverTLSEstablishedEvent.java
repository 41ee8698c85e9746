/*
 * Event object whose only field is a connectionID, 0 by default.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverTLSEstablishedEvent extends EventObject {
	public long connectionID = 0;

	WebsocketserverTLSEstablishedEvent(Object source) {
		super(source);
	}
}
