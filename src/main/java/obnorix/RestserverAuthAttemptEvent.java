package obnorix;

import java.util.EventObject;

/**
 * Raised when a request carries credentials; the handler decides whether the request may proceed.
 */
public class RestserverAuthAttemptEvent extends EventObject {
    RestserverAuthAttemptEvent(Object s) {
        super(s);
    }

	/**
         *  Contains the client session identifier. 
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
         *  Specifies the HTTP authentication method requested by client. 
         *
	 */
	public String authMethod = null;
	/**
         *  The username obtained from the Authorization header received in the request. 
         *
	 */
	public String username = null;
	/**
         *  The password obtained from the Authorization header received in the request. 
         *
	 */
	public String password = null;
	/**
         *  Set this parameter to True to allow the request to proceed. 
         *
         * Leave false to deny the access to the resource specified in the URI property.
	 */
	public boolean allow = false;
}
