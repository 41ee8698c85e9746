package obnorix;

import java.util.EventObject;

/**
 * accept starts with the engine's value and is copied back after the handler returns.
 */
public class MessagesignerTLSCertValidateEvent extends EventObject {

	/**
	 * The name of the host being connected to.
	 */
	public String serverHost = null;

	/**
	 * The IP of the host being connected to.
	 */
	public String serverIP = null;

	/**
	 * Set to False (default) to reject the certificate, or set to True to accept it.
	 */
	public boolean accept = false;


	/**
	 * Package-private; created only by fireTLSCertValidate.
	 */
	MessagesignerTLSCertValidateEvent(Object source) {
		super(source);
	}

}
