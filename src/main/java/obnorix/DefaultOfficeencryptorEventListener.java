/*
 * Implements OfficeencryptorEventListener with three handlers that do nothing, ready for selective
 * overriding.
 */
package obnorix;

public class DefaultOfficeencryptorEventListener implements OfficeencryptorEventListener {
	public void error(OfficeencryptorErrorEvent event) {}
	public void notification(OfficeencryptorNotificationEvent event) {}
	public void supercoreIntercept(OfficeencryptorSupercoreInterceptEvent event) {}
}
