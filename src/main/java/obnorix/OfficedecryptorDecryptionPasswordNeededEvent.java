package obnorix;

import java.util.EventObject;

public class OfficedecryptorDecryptionPasswordNeededEvent extends EventObject {
	public String passwordTarget;
	public boolean cancel;

	/**
	 * Package-private constructor: only code in package obnorix can create this event.
	 */
	OfficedecryptorDecryptionPasswordNeededEvent(Object source) {
		super(source);
	}
}
