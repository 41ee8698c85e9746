package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientTLSShutdownEvent extends EventObject {
	/**
	 * Host of the connection that is shutting down.
	 */
	public String host = null;
TlsclientTLSShutdownEvent(Object source) { super(source); }

}
