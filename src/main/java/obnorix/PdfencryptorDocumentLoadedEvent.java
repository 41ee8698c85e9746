package obnorix;

import java.util.EventObject;

public class PdfencryptorDocumentLoadedEvent extends EventObject {
	/**
	 * This is false unless a listener sets it.
	 */
	public boolean cancel;

	/**
	 * The constructor is package-private, so only code in obnorix creates these events.
	 */
	PdfencryptorDocumentLoadedEvent(Object source) {
		super(source);
	}
}
