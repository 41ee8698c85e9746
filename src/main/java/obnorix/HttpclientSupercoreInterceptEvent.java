/*
 * Carries a message id, message text and reference object to supercoreIntercept handlers.
 */
package obnorix;

public class HttpclientSupercoreInterceptEvent extends java.util.EventObject {

	public int opId;

	public String id;

	public Object obj;


	HttpclientSupercoreInterceptEvent(Object source) {
		super(source);
	}

}
