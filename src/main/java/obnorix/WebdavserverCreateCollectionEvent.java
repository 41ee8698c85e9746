package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverCreateCollectionEvent extends EventObject {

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
	 * connectionID and operationStatus start at 0 and path starts null until the collection
	 * request is filled in.
	 */
	WebdavserverCreateCollectionEvent(Object source) {
		super(source);

		connectionID = 0;
		path = null;
		operationStatus = 0;
	}
}
