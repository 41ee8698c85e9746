/*
 * Carries the message id, message text and reference object from
 * Hashfunction.fireSupercoreIntercept.
 */
package obnorix;

public class HashfunctionSupercoreInterceptEvent extends java.util.EventObject {

	public int opId;

	public String id;

	public Object obj;


	HashfunctionSupercoreInterceptEvent(Object source) {
		super(source);
	}

}
