package obnorix;

import java.util.EventObject;

/**
 * Reports an error on a connection, with a numeric code and a text description.
 */
public class RestserverErrorEvent extends EventObject {
    RestserverErrorEvent(Object s) {
        super(s);
    }

	/**
         *  Provides the ID of the connection that error is related to. 
         *
	 */
	public long connectionId = 0l;
	/**
         *  Provides the error code. 
         *
	 */
	public int errorCode = 0;
	/**
         *  Provides the error description. 
         *
	 */
	public String description = null;
}
