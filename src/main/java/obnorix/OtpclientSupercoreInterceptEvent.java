/*
 * Holds an operation number, identifier and object for the intercept callback.
 */
package obnorix;

import java.util.EventObject;

public class OtpclientSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	OtpclientSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
