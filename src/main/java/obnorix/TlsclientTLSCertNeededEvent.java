package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientTLSCertNeededEvent extends EventObject {
	public String host = null;
	/**
	 * Passed through unchanged from the engine.
	 */
	public String CANames = null;
TlsclientTLSCertNeededEvent(Object source) { super(source); }

}
