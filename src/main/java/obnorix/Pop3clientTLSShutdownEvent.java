package obnorix;

import java.util.EventObject;

/**
 * Fires when a session of the TLS/SSL protocol is terminated.
 */
public class Pop3clientTLSShutdownEvent extends EventObject
{

	/**
	 * Host with which the TLS connection was terminated.
	 */
	public String host = null;

	/**
	 * Package-private constructor. The host field carries the only data of this event.
	 */
	Pop3clientTLSShutdownEvent(Object source) {
		super(source);
	}
}
