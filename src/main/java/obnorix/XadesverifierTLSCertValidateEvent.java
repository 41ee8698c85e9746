package obnorix;

import java.util.EventObject;

/**
 * Event raised to accept or reject the server's certificate after the handshake.
 */
public class XadesverifierTLSCertValidateEvent extends EventObject {

	/**
	*  The name of the host involved.
	*/
	public String serverHost;

	/**
	*  The IP of the host involved.
	*/
	public String serverIP;

	/**
	*  Set to true to accept the connection, false otherwise.
	*/
	public boolean accept;

	/**
	 * accept starts false, so the connection is rejected unless a listener sets it to true.
	 */
	XadesverifierTLSCertValidateEvent(Object sender) {
		super(sender);
		serverHost = null;
		serverIP = null;
		accept = false;
	}

}
