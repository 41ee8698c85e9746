/*
 * Holds an error code and description, which start at zero and null.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierErrorEvent extends EventObject {
	public int errorCode;
	public String description;

	OfficeverifierErrorEvent(Object source) {
		super(source);
		errorCode = 0;
		description = null;
	}
}
