package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverBeforeUnlockObjectEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Object path.
	 */

	public String path;


	/**
	 * Operation action.
	 */

	public int action;


	/**
	 * action starts at 0, so a handler that does nothing leaves the default action for this
	 * unlock.
	 */
	WebdavserverBeforeUnlockObjectEvent(Object source) {
		super(source);

		connectionID = 0;
		path = null;
		action = 0;
	}
}
