package obnorix;

import java.util.EventObject;

/**
 * Passed to error() both for engine faults and for exceptions thrown by other event handlers.
 */
public class MessagesignerErrorEvent extends EventObject {

	/**
	 * The error code.
	 */
	public int errorCode = 0;

	/**
	 * A string containing the error text message.
	 */
	public String description = null;


	/**
	 * Package-private, so only the component creates these events.
	 */
	MessagesignerErrorEvent(Object source) {
		super(source);
	}

}
