/*
 * Carries an operation ID, string ID and object to the listener's supercoreIntercept callback.
 */
package obnorix;

import java.util.EventObject;

public class MessagedecompressorSupercoreInterceptEvent extends EventObject {

	MessagedecompressorSupercoreInterceptEvent(Object src) { super(src); }

	// Public event fields

	public int opId;
	public String id;
	public Object obj;

}
