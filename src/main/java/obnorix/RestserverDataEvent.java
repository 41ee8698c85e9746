package obnorix;

import java.util.EventObject;

/**
 * Hands raw incoming data for one client connection to the handler.
 */
public class RestserverDataEvent extends EventObject {
    RestserverDataEvent(Object s) {
        super(s);
    }

	/**
         *  The client connection identifier. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  This parameter contains the buffer to store raw incoming data in. 
         *
	 */
	public byte[] buffer = null;
}
