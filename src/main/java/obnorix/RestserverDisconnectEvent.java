/*
 * Event raised when a server client session disconnects; it carries that session's numeric
 * identifier, which defaults to zero.
 */
package obnorix;

import java.util.EventObject;

public class RestserverDisconnectEvent extends EventObject {
    RestserverDisconnectEvent(Object s) {
        super(s);
    }

	/**
         *  The disconnected client session identifier. 
         *
	 */
	public long connectionID = 0l;
}
