package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientOperationErrorEvent extends EventObject {

	/**
	 * The URL that caused the error.
	 */

	public String URL;


	/**
	 * Operation status string.
	 */

	public String status;


	/**
	 * Error code.
	 */

	public String error;


	/**
	 * Error message description.
	 */

	public String description;


	/**
	 * Every field starts null; any of them may stay unset if the server does not report it.
	 */
	WebdavclientOperationErrorEvent(Object source) {
		super(source);

		URL = null;
		status = null;
		error = null;
		description = null;
	}
}
