package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverConnectEvent extends EventObject {

	/**
	 * The ID of the connection from which the event is fired.
	 */

	public long connectionID;


	/**
	 * The IP address of the connecting client. Originates from the underlying TCP Server connection.
	 */

	public String remoteAddress;


	/**
	 * The port of the connecting client. Originates from the underlying TCP Server connection.
	 */

	public int remotePort;


	/**
	 * connectionID and remotePort start at 0 and remoteAddress starts null until the TCP
	 * connection data is filled in.
	 */
	WebdavserverConnectEvent(Object source) {
		super(source);

		connectionID = 0;
		remoteAddress = null;
		remotePort = 0;
	}
}
