/*
 * Holds an operation number, identifier and object; the constructor leaves them at Java defaults.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierSupercoreInterceptEvent extends EventObject {
	public int opId;
	public String id;
	public Object obj;

	OfficeverifierSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
