package obnorix;

import java.util.EventObject;

/**
 * Hands a downloaded element to the handler for storing; body is null until the event is filled.
 */
public class OfficeverifierChainElementStoreEvent extends EventObject {
	/**
	 * Kind of the element.
	*/
	public int kind;

	/**
	 * Downloaded element.
	*/
	public byte[] body;

	/**
	 * Location from which the element has been downloaded.
	*/
	public String URI;

	OfficeverifierChainElementStoreEvent(Object source) {
		super(source);
		kind = 0;
		body = null;
		URI = null;
	}
}
