package obnorix;

import java.util.EventObject;

/**
 * Only informs the handler; nothing is read back.
 */
public class MessagesignerTLSShutdownEvent extends EventObject {

	/**
	 * The name of the host we were connected to.
	 */
	public String host = null;


	/**
	 * Package-private; created only by fireTLSShutdown.
	 */
	MessagesignerTLSShutdownEvent(Object source) {
		super(source);
	}

}
