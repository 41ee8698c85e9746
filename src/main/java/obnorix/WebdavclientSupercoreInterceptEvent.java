/*
 * Carries an id string, an int opId and an arbitrary object to listeners.
 */
package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientSupercoreInterceptEvent extends EventObject {

	public String id;


	public int opId;


	public Object obj;


	/**
	 * All fields keep Java defaults: null and zero.
	 */
	WebdavclientSupercoreInterceptEvent(Object source) {
		super(source);
	}
}
