package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientTLSPSKEvent extends EventObject {
	public String host = null;
	/**
	 * Filled from the engine's hint string.
	 */
	public String hint = null;
TlsclientTLSPSKEvent(Object source) { super(source); }

}
