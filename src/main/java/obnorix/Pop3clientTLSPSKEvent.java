package obnorix;

import java.util.EventObject;

/**
 * Fires when the Server letting the client know of the PSK identity it wishes to use.
 */
public class Pop3clientTLSPSKEvent extends EventObject
{

	/**
	 * The address of the server in a string format suitable for DNS lookup.
	 */
	public String host = null;

	/**
	 * A PSK identity hint that the Server offers the clients.
	 */
	public String hint = null;

	/**
	 * Package-private constructor for the PSK identity event. Both host and hint start null until
	 * the event is filled.
	 */
	Pop3clientTLSPSKEvent(Object source) {
		super(source);
	}
}
