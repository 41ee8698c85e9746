/*
 * Carries an error code and description to HttpclientEventListener.error handlers.
 */
package obnorix;

public class HttpclientErrorEvent extends java.util.EventObject {

	public int errorCode = 0;

	public String description = null;


	HttpclientErrorEvent(Object source) {
		super(source);
	}

}
