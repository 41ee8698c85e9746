package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverDisconnectEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * connectionID starts at 0 until the component fills it in.
	 */
	WebdavserverDisconnectEvent(Object source) {
		super(source);

		connectionID = 0;
	}
}
