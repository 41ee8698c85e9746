package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverBeforeRenameObjectEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Old name path.
	 */

	public String oldPath;


	/**
	 * New name path.
	 */

	public String newPath;


	/**
	 * Operation action.
	 */

	public int action;


	/**
	 * action starts at 0, so a handler that does nothing leaves the default action for this
	 * rename; both paths start null.
	 */
	WebdavserverBeforeRenameObjectEvent(Object source) {
		super(source);

		connectionID = 0;
		oldPath = null;
		newPath = null;
		action = 0;
	}
}
