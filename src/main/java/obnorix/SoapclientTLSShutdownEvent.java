package obnorix;

import java.util.EventObject;

/**
 * <p>The event is fired when the connection to the server is about
 * to be closed normally, after all necessary data was requested
 * and provided.</p>
 */
public class SoapclientTLSShutdownEvent extends EventObject {
	/**
	 * Package-private constructor; host is the only data, because this event only reports a normal
	 * close.
	 */
	SoapclientTLSShutdownEvent(Object source) {
		super(source);
	}

	/**
	 *<i>The host name that we have connected to.</i>
	 */
	public String host = null;
}
