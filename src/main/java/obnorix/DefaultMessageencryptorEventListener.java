/*
 * Implements MessageencryptorEventListener with three empty handlers, ready to be extended and
 * partly overridden.
 */
package obnorix;

public class DefaultMessageencryptorEventListener implements MessageencryptorEventListener {
	public void error(MessageencryptorErrorEvent event) {}
	public void notification(MessageencryptorNotificationEvent event) {}
	public void supercoreIntercept(MessageencryptorSupercoreInterceptEvent event) {}
}
