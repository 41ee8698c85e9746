package obnorix;

import java.util.EventObject;

/**
 * abort is copied back to the engine after the handler runs, even if it throws.
 */
public class MessagesignerTLSHandshakeEvent extends EventObject {

	/**
	 * The name of the host the client is connecting to.
	 */
	public String host = null;

	/**
	 * Set to True to drop the connection, or leave unchanged to proceed.
	 */
	public boolean abort = false;


	/**
	 * Package-private; created only by fireTLSHandshake.
	 */
	MessagesignerTLSHandshakeEvent(Object source) {
		super(source);
	}

}
