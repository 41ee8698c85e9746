package obnorix;

import java.util.EventObject;

/**
 * Only obnorix package code can create it; listeners receive it through
 * PdfencryptorEventListener.error.
 */
public class PdfencryptorErrorEvent extends EventObject {
	public int errorCode;
	public String description;

	PdfencryptorErrorEvent(Object source) {
		super(source);
	}
}
