package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverCopyObjectEvent extends EventObject {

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
	 * Defines whether the destination should be overwritten.
	 */

	public boolean overwrite;


	/**
	 * Copy by tree walking depth.
	 */

	public int depth;


	/**
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * overwrite starts false and depth and status start at 0, so the destination is not
	 * overwritten unless a handler sets it.
	 */
	WebdavserverCopyObjectEvent(Object source) {
		super(source);

		connectionID = 0;
		oldPath = null;
		newPath = null;
		overwrite = false;
		depth = 0;
		operationStatus = 0;
	}
}
