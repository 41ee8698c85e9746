package obnorix;

import java.util.EventObject;

/**
 * This event is fired when an incoming client connection is detected.
 */
public class DtlsserverAcceptEvent extends EventObject{

	/**
	 * 
	 * This is the IP address of the remote client.
	 * 
	 */
	public String remoteAddress = null;

	/**
	 * 
	 * This is the remote port used by the client.
	 * 
	 */
	public int remotePort = 0;

	/**
	 * 
	 * Indicates if incoming connection is acceptable.
	 * 
	 */
	public boolean accept = false;

	/**
	 * Package-private; accept starts as false unless the server passes in a different value.
	 */
	DtlsserverAcceptEvent(Object eventObject) {
		super(eventObject);
	}
}
