package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientExternalSignEvent extends EventObject {
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	/**
	 * Starts with the caller's value, and the handler's value is copied back to the caller.
	 */
	public String signedData = null;
TlsclientExternalSignEvent(Object source) { super(source); }

}
