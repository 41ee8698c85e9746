/*
 * Event that carries only its source and has no other fields.
 */
package obnorix;

import java.util.EventObject;

public class RestclientDocumentEndEvent extends EventObject {
	RestclientDocumentEndEvent(Object source) {
		super(source);
	}
}
