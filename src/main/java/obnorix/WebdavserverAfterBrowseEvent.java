package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverAfterBrowseEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Folder to browse.
	 */

	public String path;


	/**
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * connectionID and operationStatus start at 0 and path starts null until the browse result is
	 * filled in.
	 */
	WebdavserverAfterBrowseEvent(Object source) {
		super(source);

		connectionID = 0;
		path = null;
		operationStatus = 0;
	}
}
