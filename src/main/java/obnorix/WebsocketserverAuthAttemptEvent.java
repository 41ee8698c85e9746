/*
 * Event object holding connectionID, HTTPMethod, URI, authMethod, username and password, plus an
 * allow flag starting false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverAuthAttemptEvent extends EventObject {
	public long connectionID = 0;
	public String HTTPMethod = null;
	public String URI = null;
	public String authMethod = null;
	public String username = null;
	public String password = null;
	public boolean allow = false;

	WebsocketserverAuthAttemptEvent(Object source) {
		super(source);
	}
}
