/*
 * Event object reporting an error as a numeric code and description text.
 */
package obnorix;

import java.util.EventObject;

public class CrlmanagerErrorEvent extends EventObject {

	public int errorCode = 0;
	public String description = null;

	CrlmanagerErrorEvent(Object source) { 
		super(source);
	}
}
