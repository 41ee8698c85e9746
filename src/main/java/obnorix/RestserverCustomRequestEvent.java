package obnorix;

import java.util.EventObject;

/**
 * Raised for an HTTP method that has no dedicated event.
 */
public class RestserverCustomRequestEvent extends EventObject {
    RestserverCustomRequestEvent(Object s) {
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
         *  This parameter provides the HTTP method that was used for the request. 
         *
	 */
	public String HTTPMethod = null;
	/**
         *  Set this parameter to True if the event has been handled. 
         *
	 */
	public boolean handled = false;
}
