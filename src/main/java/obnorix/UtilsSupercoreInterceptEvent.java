/*
 * Intercept event with an operation number, an ID and an object, filled by Utils before dispatch.
 */
package obnorix;

import java.util.EventObject;

public class UtilsSupercoreInterceptEvent extends EventObject {

	// fields

	public int opId = 0;

	public String id = null;

	public Object obj = null;

	// end of fields

	UtilsSupercoreInterceptEvent(Object source) {
		super(source);
	}

}
