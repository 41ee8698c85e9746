package obnorix;

import java.util.EventObject;

/**
 * The properties of this class define an event fired by Tlsclient.
 */
public class TlsclientSupercoreInterceptEvent extends EventObject {
	/**
	 * Filled from the engine's operation, direction and payload arguments.
	 */
	public int opId;
	public String id;
	public Object obj;
TlsclientSupercoreInterceptEvent(Object source) { super(source); }

}
