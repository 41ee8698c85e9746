package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverAfterCreateCollectionEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * Collection path.
	 */

	public String path;


	/**
	 * Operation status.
	 */

	public int operationStatus;


	/**
	 * connectionID and operationStatus start at 0 and path starts null until the collection result
	 * is filled in.
	 */
	WebdavserverAfterCreateCollectionEvent(Object source) {
		super(source);

		connectionID = 0;
		path = null;
		operationStatus = 0;
	}
}
