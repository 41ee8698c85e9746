/*
 * Three callbacks that Otpclient uses to hand errors, notifications and intercepted operations to
 * its one listener.
 */
package obnorix;

import java.util.EventListener;

public interface OtpclientEventListener extends EventListener {
	public void error(OtpclientErrorEvent e);
	public void notification(OtpclientNotificationEvent e);
	public void supercoreIntercept(OtpclientSupercoreInterceptEvent e);
}
