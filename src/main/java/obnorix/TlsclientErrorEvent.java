package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientErrorEvent extends EventObject {
	/**
	 * Set to -1 when the error comes from a handler that threw.
	 */
	public int errorCode = 0;
	public String description = null;
TlsclientErrorEvent(Object source) { super(source); }

}
