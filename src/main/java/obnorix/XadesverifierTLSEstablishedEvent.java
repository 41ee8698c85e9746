package obnorix;

import java.util.EventObject;

/**
 * Event raised once TLS is established; setting abort to true ends the negotiation.
 */
public class XadesverifierTLSEstablishedEvent extends EventObject {

	/**
	*  The name of the host involved.
	*/
	public String host;

	/**
	*  TLS protocol version.
	*/
	public String version;

	/**
	*  The effective cipher suite.
	*/
	public String ciphersuite;

	/**
	*  This is the SSL connection identifier that the underlying SSL provider created for this connection.
	*/
	public byte[] connectionId;

	/**
	*  Set to true to abort connection negotiation. The default is false.
	*/
	public boolean abort;

	/**
	 * abort starts false; connectionId starts null.
	 */
	XadesverifierTLSEstablishedEvent(Object sender) {
		super(sender);
		host = null;
		version = null;
		ciphersuite = null;
		connectionId = null;
		abort = false;
	}

}
