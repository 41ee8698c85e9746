/*
 * Event object with an operation id, a string id and an arbitrary payload object.
 */
package obnorix;

import java.util.EventObject;

public class CrlmanagerSupercoreInterceptEvent extends EventObject {

	public int opId;
	public String id;
	public Object obj;

	CrlmanagerSupercoreInterceptEvent(Object source) { 
		super(source);
	}
}
