package obnorix;

import java.util.EventObject;

/**
 * Raised for a TRACE request on a client connection.
 */
public class RestserverTraceRequestEvent extends EventObject {
    RestserverTraceRequestEvent(Object s) {
        super(s);
    }

	/**
         *  The unique connection ID of the client connection that the request is related to. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  This parameter provides the URI of a resource being requested by the client. 
         *
	 */
	public String URI = null;
	/**
         *  Set this parameter to True if the event has been handled. 
         *
	 */
	public boolean handled = false;
}
