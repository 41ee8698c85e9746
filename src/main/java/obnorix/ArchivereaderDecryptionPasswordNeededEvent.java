/*
 * Event asking for a password; fireDecryptionPasswordNeeded copies the handler's cancel value back
 * to its caller.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderDecryptionPasswordNeededEvent extends EventObject {
	public String passwordTarget = null;
	public boolean cancel = false;

	ArchivereaderDecryptionPasswordNeededEvent(Object source) {
		super(source);
	}
}
