package obnorix;

import java.util.EventObject;

/**
 * <p>The event fires when the server redirects the request, immediately
 * before trying to redirect request to the new destination. OldURL and
 * NewURL give details of the redirection operation, and allowRedirection
 * allows to accept or cancel redirection.</p>
 */
public class SoapclientRedirectionEvent extends EventObject {
	/**
	 * Package-private constructor; allowRedirection starts false in this class, so newURL is
	 * followed only if the component or the handler sets it to true.
	 */
	SoapclientRedirectionEvent(Object source) {
		super(source);
	}

	/**
	 *<i>Old URL that denotes an old server's address.</i>
	 */
	public String oldURL = null;
	/**
	 *<i>New URL that server suggests to be the new HTTP
	 * destination, and which the component tries to redirect to.</i>
	 */
	public String newURL = null;
	/**
	 *<i>Set to true to tell the component to redirect to the supplied newURL.</i>
	 */
	public boolean allowRedirection = false;
}
