package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverBeforeCopyObjectEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Source path.
	 */

	public String oldPath;


	/**
	 * Destination path.
	 */

	public String newPath;


	/**
	 * Operation action.
	 */

	public int action;


	/**
	 * action starts at 0, so a handler that does nothing leaves the default action for this copy.
	 */
	WebdavserverBeforeCopyObjectEvent(Object source) {
		super(source);

		connectionID = 0;
		oldPath = null;
		newPath = null;
		action = 0;
	}
}
