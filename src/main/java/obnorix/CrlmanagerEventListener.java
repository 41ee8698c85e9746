/*
 * Callback interface for the events Crlmanager raises; a single listener receives intercept,
 * error, external signing and notification events.
 */
package obnorix;

import java.util.EventListener;

public interface CrlmanagerEventListener extends EventListener {
	public void supercoreIntercept(CrlmanagerSupercoreInterceptEvent e);
	public void error(CrlmanagerErrorEvent e);
	public void externalSign(CrlmanagerExternalSignEvent e);
	public void notification(CrlmanagerNotificationEvent e);
}
