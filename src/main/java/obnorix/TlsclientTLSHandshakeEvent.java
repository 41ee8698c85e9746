package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientTLSHandshakeEvent extends EventObject {
	public String host = null;
	/**
	 * Copied back to the engine after the handler returns.
	 */
	public boolean abort = false;
TlsclientTLSHandshakeEvent(Object source) { super(source); }

}
