package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverAuthAttemptEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * HTTP request method.
	 */

	public String HTTPMethod;


	/**
	 * Requested URI.
	 */

	public String URI;


	/**
	 * One of the authentication methods supported by the component, such as Basic, Digest, NTLM etc.
	 */

	public String authMethod;


	/**
	 * User name supplied by the client.
	 */

	public String username;


	/**
	 * User password.
	 */

	public String password;


	/**
	 * Reports whether the user can be logged in using the provided credentials.
	 */

	public boolean allow;


	/**
	 * allow starts false, so the login is refused unless a handler sets it to true after checking
	 * username and password; the strings start null.
	 */
	WebdavserverAuthAttemptEvent(Object source) {
		super(source);

		connectionID = 0;
		HTTPMethod = null;
		URI = null;
		authMethod = null;
		username = null;
		password = null;
		allow = false;
	}
}
