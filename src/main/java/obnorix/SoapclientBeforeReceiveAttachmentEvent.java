/*
 * Event that carries only its source, and only code in this package can create it.
 */
package obnorix;

import java.util.EventObject;

public class SoapclientBeforeReceiveAttachmentEvent extends EventObject {
	SoapclientBeforeReceiveAttachmentEvent(Object source) {
		super(source);
	}
}
