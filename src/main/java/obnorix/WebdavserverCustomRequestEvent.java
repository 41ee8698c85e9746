package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverCustomRequestEvent extends EventObject {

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
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * Numeric fields start at 0 and strings start null until the custom request is filled in.
	 */
	WebdavserverCustomRequestEvent(Object source) {
		super(source);

		connectionID = 0;
		requestMethod = null;
		path = null;
		operationStatus = 0;
	}
}
