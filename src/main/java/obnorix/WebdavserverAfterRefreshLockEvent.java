package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverAfterRefreshLockEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Object path.
	 */

	public String path;


	/**
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * connectionID and operationStatus start at 0 and path starts null until the lock refresh
	 * result is filled in.
	 */
	WebdavserverAfterRefreshLockEvent(Object source) {
		super(source);

		connectionID = 0;
		path = null;
		operationStatus = 0;
	}
}
