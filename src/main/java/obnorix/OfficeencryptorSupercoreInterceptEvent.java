package obnorix;

import java.util.EventObject;

public class OfficeencryptorSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	/**
	 * The fields default to 0 and null; obj may hold any object type.
	 */
	OfficeencryptorSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
