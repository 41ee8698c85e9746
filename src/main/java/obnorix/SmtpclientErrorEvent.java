package obnorix;

import java.util.EventObject;

/**
 * <p>The event carries the code and description of encountered error.</p>
 */
public class SmtpclientErrorEvent extends EventObject {
	/**
	 * Package-private constructor; errorCode defaults to zero and description to null until the
	 * component sets them.
	 */
	SmtpclientErrorEvent(Object source) {
		super(source);
	}

	/**
	 *<i>An error code.</i>
	 */
	public int errorCode = 0;
	/**
	 *<i>Textual description of the error.</i>
	 */
	public String description = null;
}
