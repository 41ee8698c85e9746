package obnorix;

import java.util.EventObject;

public class OfficedecryptorErrorEvent extends EventObject {
	public int errorCode;
	public String description;

	/**
	 * The fields are public and start as 0 and null until the raising code sets them.
	 */
	OfficedecryptorErrorEvent(Object source) {
		super(source);
	}
}
