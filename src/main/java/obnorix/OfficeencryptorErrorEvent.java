package obnorix;

import java.util.EventObject;

public class OfficeencryptorErrorEvent extends EventObject {
	public int errorCode;
	public String description;

	/**
	 * Only code in package obnorix can construct this event; its fields are public.
	 */
	OfficeencryptorErrorEvent(Object source) {
		super(source);
	}
}
