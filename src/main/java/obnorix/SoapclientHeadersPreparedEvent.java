package obnorix;

import java.util.EventObject;

/**
 * <p>Fired when the HTTP headers of the outgoing request have been prepared.</p>
 */
public class SoapclientHeadersPreparedEvent extends EventObject {
	/**
	 * Package-private constructor; the event carries no header data of its own.
	 */
	SoapclientHeadersPreparedEvent(Object source) {
		super(source);
	}
}
