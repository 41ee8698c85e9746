package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavserverAcceptEvent extends EventObject {

	/**
	 * The IP address of the connecting client. Originates from the underlying TCP Server connection.
	 */

	public String remoteAddress;


	/**
	 * The port of the connecting client. Originates from the underlying TCP Server connection.
	 */

	public int remotePort;


	/**
	 * Whether the connection is accepted.
	 */

	public boolean accept;


	/**
	 * accept starts false, so an incoming client is refused unless a handler sets it to true;
	 * remotePort starts at 0.
	 */
	WebdavserverAcceptEvent(Object source) {
		super(source);

		remoteAddress = null;
		remotePort = 0;
		accept = false;
	}
}
