package obnorix;

import java.util.EventObject;

/**
 * <p>The event is fired at handshake time, after the server has supplied the
 * certificate for validation. The application can individually accept or
 * deny each certificate provided by the server.</p>
 */
public class SoapclientTLSCertValidateEvent extends EventObject {
	/**
	 * Package-private constructor; the field initializer sets accept to false, but the component
	 * overwrites it with its own validation result before firing.
	 */
	SoapclientTLSCertValidateEvent(Object source) {
		super(source);
	}

	/**
	 *<i>The host name supplied by client.</i>
	 */
	public String serverHost = null;
	/**
	 *<i>The IP this host name resolves to.</i>
	 */
	public String serverIP = null;
	/**
	 *<i>When Accept is false, the handshake routine is aborted with rejection message.
	 * By default, it is set to the result of certificate validation performed by
	 * the component.</i>
	 */
	public boolean accept = false;
}
