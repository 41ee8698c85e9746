/*
 * Implements MessagecompressorEventListener with three handlers that do nothing, ready to be
 * subclassed selectively.
 */
package obnorix;

public class DefaultMessagecompressorEventListener implements MessagecompressorEventListener {
	public void error(MessagecompressorErrorEvent event) {}
	public void notification(MessagecompressorNotificationEvent event) {}
	public void supercoreIntercept(MessagecompressorSupercoreInterceptEvent event) {}
}
