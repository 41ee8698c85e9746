package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverAfterRenameObjectEvent extends EventObject {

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
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * connectionID and operationStatus start at 0; both paths start null until the rename result
	 * is filled in.
	 */
	WebdavserverAfterRenameObjectEvent(Object source) {
		super(source);

		connectionID = 0;
		oldPath = null;
		newPath = null;
		operationStatus = 0;
	}
}
