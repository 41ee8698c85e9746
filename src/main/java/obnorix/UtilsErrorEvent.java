/*
 * Error event whose public code and description fields Utils fills before calling error().
 */
package obnorix;

import java.util.EventObject;

public class UtilsErrorEvent extends EventObject {

	// fields

	public int errorCode = 0;

	public String description = null;

	// end of fields

	UtilsErrorEvent(Object source) {
		super(source);
	}

}
