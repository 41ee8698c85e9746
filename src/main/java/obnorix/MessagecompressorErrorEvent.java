/*
 * Error code and description sent to the listener by fireError, or built when another event
 * handler throws.
 */
package obnorix;

import java.util.EventObject;

public class MessagecompressorErrorEvent extends EventObject {

	MessagecompressorErrorEvent(Object src) { super(src); description = null; }

	// Public event fields

	public int errorCode;
	public String description;

}
