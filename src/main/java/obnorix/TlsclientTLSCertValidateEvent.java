package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientTLSCertValidateEvent extends EventObject {
	public String serverHost = null;
	public String serverIP = null;
	/**
	 * Starts with the engine's value, and the final value is returned to it.
	 */
	public boolean accept = false;
TlsclientTLSCertValidateEvent(Object source) { super(source); }

}
