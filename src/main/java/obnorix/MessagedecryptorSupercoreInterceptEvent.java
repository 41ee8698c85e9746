/*
 * Carries an operation id, a string id and an arbitrary object from fireSupercoreIntercept to the
 * listener unchanged.
 */
package obnorix;

import java.util.EventObject;

public class MessagedecryptorSupercoreInterceptEvent extends EventObject { 


	public int opId;

	public String id;

	public Object obj;

  MessagedecryptorSupercoreInterceptEvent(Object source) { super(source); }

}
