package obnorix;

import java.util.EventObject;

/**
 * Error event carrying a numeric code and a text description.
 */
public class XadesverifierErrorEvent extends EventObject {

	/**
	*  The error code.
	*/
	public int errorCode;

	/**
	*  The error description.
	*/
	public String description;

	XadesverifierErrorEvent(Object sender) {
		super(sender);
		errorCode = 0;
		description = null;
	}

}
