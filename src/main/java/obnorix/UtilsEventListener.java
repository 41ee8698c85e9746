/*
 * Callback interface that Utils invokes for intercept, error and notification events; Utils holds
 * at most one.
 */
package obnorix;

import java.util.EventListener;

public interface UtilsEventListener extends EventListener {

	// events

	public void supercoreIntercept (obnorix.UtilsSupercoreInterceptEvent e);

	public void error (obnorix.UtilsErrorEvent e);

	public void notification (obnorix.UtilsNotificationEvent e);

	// end of events
}
