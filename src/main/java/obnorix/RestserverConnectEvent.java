package obnorix;

import java.util.EventObject;

/**
 * Raised when a new client session is opened; connectionID identifies it in later events.
 */
public class RestserverConnectEvent extends EventObject {
    RestserverConnectEvent(Object s) {
        super(s);
    }

	/**
         *  The newly established client session identifier. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  The remote address of the client session. 
         *
	 */
	public String remoteAddress = null;
	/**
         *  The port that the client is connecting from. 
         *
	 */
	public int remotePort = 0;
}
