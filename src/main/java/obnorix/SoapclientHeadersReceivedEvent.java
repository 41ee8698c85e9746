/*
 * Event that carries only its source object, and only this package can construct it.
 */
package obnorix;

import java.util.EventObject;

public class SoapclientHeadersReceivedEvent extends EventObject {
	SoapclientHeadersReceivedEvent(Object source) {
		super(source);
	}
}
