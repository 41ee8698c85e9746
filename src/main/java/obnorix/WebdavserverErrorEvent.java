package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverErrorEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Error code.
	 */

	public int errorCode;


	/**
	 * Error description string.
	 */

	public String description;


	/**
	 * errorCode and connectionID start at 0 and description starts null until the component
	 * reports an error.
	 */
	WebdavserverErrorEvent(Object source) {
		super(source);

		connectionID = 0;
		errorCode = 0;
		description = null;
	}
}
