package obnorix;

import java.util.EventObject;

/**
 * Lets the handler allow or deny access to a requested resource, or redirect the client.
 */
public class RestserverResourceAccessEvent extends EventObject {
    RestserverResourceAccessEvent(Object s) {
        super(s);
    }

	/**
         *  Contains the ID of client connection that the event has occurred for. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  This parameter provides the HTTP method that was used for the request. 
         *
	 */
	public String HTTPMethod = null;
	/**
         *  This parameter contains the URI as received in the request. 
         *
	 */
	public String URI = null;
	/**
         *  Set this parameter to True if the access to the resource specified in the URI property is allowed. 
         *
	 */
	public boolean allow = false;
	/**
         *  The URL to redirect the user to. 
         *
	 */
	public String redirectURI = null;
}
