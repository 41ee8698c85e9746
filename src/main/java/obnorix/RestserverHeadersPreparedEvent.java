package obnorix;

import java.util.EventObject;

/**
 * Raised when the response headers for a client connection are ready.
 */
public class RestserverHeadersPreparedEvent extends EventObject {
    RestserverHeadersPreparedEvent(Object s) {
        super(s);
    }

	/**
         *  Contains the ID of client connection that the event has occurred for. 
         *
	 */
	public long connectionID = 0l;
}
