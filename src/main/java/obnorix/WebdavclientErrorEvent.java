/*
 * Carries an error code and description to listeners' error method.
 */
package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientErrorEvent extends EventObject {

	/**
	 * Error code
	 */

	public int errorCode;


	/**
	 * Error description
	 */

	public String description;


	WebdavclientErrorEvent(Object source) {
		super(source);

		// Code stays zero and description null until the firing code sets them.
		errorCode = 0;
		description = null;
	}
}
