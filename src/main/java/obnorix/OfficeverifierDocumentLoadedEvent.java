package obnorix;

import java.util.EventObject;

/**
 * Raised after the document loads; setting cancel stops further verification.
 */
public class OfficeverifierDocumentLoadedEvent extends EventObject {
	/**
	 * The parameter controls if the verification processing should continue.
	*/
	public boolean cancel;

	OfficeverifierDocumentLoadedEvent(Object source) {
		super(source);
		cancel = false;
	}
}
