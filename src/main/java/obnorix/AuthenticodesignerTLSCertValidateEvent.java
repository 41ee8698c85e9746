package obnorix;

import java.util.EventObject;

/**
 * The component fires this event to let the application validate the server certificate.
 *
 */
public class AuthenticodesignerTLSCertValidateEvent extends EventObject {

	/** 
	 * Represents the peer host name as specified by the client upon connection. 
	*/
	public String serverHost;

	/**
	 * Represents the peer IP address.<br>
	 * You can reference the peer host and IP address if you need to bind a particular digital certificate to a given combination of these endpoints.
	 *
	*/
	public String serverIP;

	/**
	 * Shows if the current certificate is accepted.
	 *
	*/
	public boolean accept;

	/**
	 * Created inside the package only; the handler sets accept to decide whether the certificate
	 * for serverHost and serverIP is taken.
	 */
	AuthenticodesignerTLSCertValidateEvent(Object obj) {
		super(obj);
	}
}
