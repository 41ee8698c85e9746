/*
 * Event that holds just its source, with a constructor private to the package.
 */
package obnorix;

import java.util.EventObject;

public class SoapclientDocumentBeginEvent extends EventObject {
	SoapclientDocumentBeginEvent(Object source) {
		super(source);
	}
}
