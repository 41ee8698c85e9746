/*
 * Carries the old and new URL, plus an allowRedirection flag that starts false.
 */
package obnorix;

public class HttpclientRedirectionEvent extends java.util.EventObject {

	public String oldURL = null;

	public String newURL = null;

	public boolean allowRedirection = false;


	HttpclientRedirectionEvent(Object source) {
		super(source);
	}

}
