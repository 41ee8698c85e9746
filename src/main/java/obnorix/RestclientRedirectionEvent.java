package obnorix;

import java.util.EventObject;

/**
 * Raised before following a redirect; the handler decides whether to follow it.
 */
public class RestclientRedirectionEvent extends EventObject {
    RestclientRedirectionEvent(Object s) {
        super(s);
    }

	/**
         *  Specifies the old destination. 
         *
	 */
	public String oldURL = null;
	/**
         *  Specifies the new destination. 
         *
	 */
	public String newURL = null;
	/**
         *  Set this parameter to true if redirection is allowed, false otherwise. 
         *
	 */
	public boolean allowRedirection = false;
}
