package obnorix;

import java.util.EventObject;

/**
 * Fires in case of server-side or client-side authentication, to request a client or a server to supply a certificate for authentication.
 *
 */
public class AuthenticodeverifierTLSCertNeededEvent extends EventObject {

	/** 
	 * Contains the virtual host name as provided by the server. 
	*/
	public String host;

	/**
	 * Contains the list of certificate authorities that are trusted by the server.
	 *
	*/
	public String CANames;

	/**
	 * Created inside the package only; the handler answers the request for host, with CANames
	 * listing authorities the server trusts.
	 */
	AuthenticodeverifierTLSCertNeededEvent(Object obj) {
		super(obj);
	}
}
