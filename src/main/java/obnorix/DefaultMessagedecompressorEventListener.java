/*
 * Implements MessagedecompressorEventListener with three empty handlers; override only those whose
 * events need handling.
 */
package obnorix;

public class DefaultMessagedecompressorEventListener implements MessagedecompressorEventListener {
	public void error(MessagedecompressorErrorEvent event) {}
	public void notification(MessagedecompressorNotificationEvent event) {}
	public void supercoreIntercept(MessagedecompressorSupercoreInterceptEvent event) {}
}
