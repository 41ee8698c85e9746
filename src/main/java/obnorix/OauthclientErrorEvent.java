/*
 * Event passed to error handlers. Oauthclient fills its code and text, using -1 when another
 * handler threw.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientErrorEvent extends EventObject {

	public int errorCode;
	public String description;

	OauthclientErrorEvent(Object source) {
		 super(source);
		 errorCode = 0;
		 description = null;
	}

}
