package obnorix;

import java.util.EventObject;

/**
 * Error details delivered to the OTP client listener.
 */
public class OtpclientErrorEvent extends EventObject {
	/**
	 * The error code.
	*/
	public int errorCode;

	/**
	 * The error message.
	*/
	public String description;

	OtpclientErrorEvent(Object source) {
		super(source);
		errorCode = 0;
		description = null;
	}
}
