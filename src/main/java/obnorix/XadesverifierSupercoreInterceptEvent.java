/*
 * Carries an int, a string and an object, starting at zero or null, to the listener's
 * supercoreIntercept callback.
 */
package obnorix;

import java.util.EventObject;

public class XadesverifierSupercoreInterceptEvent extends EventObject {

	/**
	*  Reserved.
	*/
	public int opId;

	/**
	*  Reserved.
	*/
	public String id;

	/**
	*  Reserved.
	*/
	public Object obj;

	XadesverifierSupercoreInterceptEvent(Object sender) {
		super(sender);
		opId = 0;
		id = null;
		obj = null;
	}

}
