package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverDataEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * A part of the data being delivered.
	 */

	public byte[] buffer;


	/**
	 * buffer starts null until the component fills it with a chunk of the delivered data.
	 */
	WebdavserverDataEvent(Object source) {
		super(source);

		connectionID = 0;
		buffer = null;
	}
}
