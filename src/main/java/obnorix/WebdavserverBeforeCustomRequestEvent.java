package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverBeforeCustomRequestEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Request method (GET, PUT, etc.)
	 */

	public String requestMethod;


	/**
	 * Resource path.
	 */

	public String path;


	/**
	 * Operation action.
	 */

	public int action;


	/**
	 * action starts at 0 and the method and path start null until the incoming request fills them
	 * in.
	 */
	WebdavserverBeforeCustomRequestEvent(Object source) {
		super(source);

		connectionID = 0;
		requestMethod = null;
		path = null;
		action = 0;
	}
}
