/*
 * Callbacks a Rnd component invokes for errors, notifications and supercore intercepts.
 */
package obnorix;

import java.util.EventListener;

public interface RndEventListener extends EventListener {
	void error(RndErrorEvent e);
	void notification(RndNotificationEvent e);
	void supercoreIntercept(RndSupercoreInterceptEvent e);
}
