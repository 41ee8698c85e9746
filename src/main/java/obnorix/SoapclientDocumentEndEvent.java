/*
 * Event with no fields beyond its source, and it is built only inside this package.
 */
package obnorix;

import java.util.EventObject;

public class SoapclientDocumentEndEvent extends EventObject {
	SoapclientDocumentEndEvent(Object source) {
		super(source);
	}
}
