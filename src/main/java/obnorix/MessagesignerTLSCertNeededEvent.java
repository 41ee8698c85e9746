package obnorix;

import java.util.EventObject;

/**
 * Only informs the handler; no field of this event is read back.
 */
public class MessagesignerTLSCertNeededEvent extends EventObject {

	/**
	 * The name of the host asking for a client certificate.
	 */
	public String host = null;

	/**
	 * A list of distinguished names of CAs that the server accepts.
	 */
	public String CANames = null;


	/**
	 * Package-private; created only by fireTLSCertNeeded.
	 */
	MessagesignerTLSCertNeededEvent(Object source) {
		super(source);
	}

}
