/*
 * Callbacks for the three events Messagecompressor raises; it keeps one listener, and adding one
 * replaces the previous.
 */
package obnorix;

public interface MessagecompressorEventListener extends java.util.EventListener {

	// Public event interface methods

	public void error(MessagecompressorErrorEvent e);
	public void notification(MessagecompressorNotificationEvent e);
	public void supercoreIntercept(MessagecompressorSupercoreInterceptEvent e);

}
