/*
 * Error code and description delivered to the listener's error method.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderErrorEvent extends EventObject {
	public int errorCode = 0;
	public String description = null;

	ArchivereaderErrorEvent(Object source) {
		super(source);
	}
}
