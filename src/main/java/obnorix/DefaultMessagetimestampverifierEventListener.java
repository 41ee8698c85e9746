/*
 * Implements MessagetimestampverifierEventListener with three handlers that ignore their events,
 * for selective overriding.
 */
package obnorix;

public class DefaultMessagetimestampverifierEventListener implements MessagetimestampverifierEventListener {
	public void error(MessagetimestampverifierErrorEvent event) {}
	public void notification(MessagetimestampverifierNotificationEvent event) {}
	public void supercoreIntercept(MessagetimestampverifierSupercoreInterceptEvent event) {}
}
