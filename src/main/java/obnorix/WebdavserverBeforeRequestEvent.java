package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverBeforeRequestEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * HTTP request method.
	 */

	public String HTTPMethod;


	/**
	 * The URL requested by the client.
	 */

	public String URL;


	/**
	 * Whether the request is accepted.
	 */

	public boolean accept;


	/**
	 * accept starts false, so the request is refused unless a handler sets it to true; HTTPMethod
	 * and URL start null.
	 */
	WebdavserverBeforeRequestEvent(Object source) {
		super(source);

		connectionID = 0;
		HTTPMethod = null;
		URL = null;
		accept = false;
	}
}
