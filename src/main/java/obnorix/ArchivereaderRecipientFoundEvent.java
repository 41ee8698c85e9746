/*
 * Carries a recipient hash and whether a matching certificate was found, as passed in by
 * fireRecipientFound.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderRecipientFoundEvent extends EventObject {
	public byte[] recipientHash = null;
	public boolean certFound = false;

	ArchivereaderRecipientFoundEvent(Object source) {
		super(source);
	}
}
