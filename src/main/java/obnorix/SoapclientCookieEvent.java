package obnorix;

import java.util.EventObject;

public class SoapclientCookieEvent extends EventObject {
	/**
	 * Package-private constructor; cookieText holds the raw cookie text from the server.
	 */
	SoapclientCookieEvent(Object source) {
		super(source);
	}

	/**
	 * <i>Text of the cookie received from the server.</i>
	 */
	public String cookieText = null;
}
