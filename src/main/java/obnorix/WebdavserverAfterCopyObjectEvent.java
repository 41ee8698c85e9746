package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverAfterCopyObjectEvent extends EventObject {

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
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * connectionID and operationStatus start at 0; both paths start null until the copy result is
	 * filled in.
	 */
	WebdavserverAfterCopyObjectEvent(Object source) {
		super(source);

		connectionID = 0;
		oldPath = null;
		newPath = null;
		operationStatus = 0;
	}
}
