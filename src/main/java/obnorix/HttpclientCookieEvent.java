/*
 * Event object holding one cookie's text for HttpclientEventListener.cookie handlers.
 */
package obnorix;

public class HttpclientCookieEvent extends java.util.EventObject {

	public String cookieText = null;


	HttpclientCookieEvent(Object source) {
		super(source);
	}

}
