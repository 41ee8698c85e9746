package obnorix;

import java.util.EventObject;

/**
 * This event is fired when the connection has been shut down.
 */
public class DtlsclientTLSShutdownEvent extends EventObject{

	/**
	 * 
	 * The remote host of the connection.
	 * 
	 */
	public String host = null;

	/**
	 * Package-private, so only code in this package creates the event; the host field starts as
	 * null until filled in.
	 */
	DtlsclientTLSShutdownEvent(Object eventObject) {
		super(eventObject);
	}
}
