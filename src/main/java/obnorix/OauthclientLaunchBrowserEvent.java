/*
 * Holds the URL to open and a handled flag. The handler's final flag value is returned to the
 * core.
 */
package obnorix;

import java.util.EventObject;

public class OauthclientLaunchBrowserEvent extends EventObject {

	public String URL;
	public boolean handled;

	OauthclientLaunchBrowserEvent(Object source) {
		 super(source);
		 URL = null;
		 handled = false;
	}

}
