/*
 * Callbacks for the three events Messagedecompressor raises; it keeps one listener, and adding one
 * replaces the previous.
 */
package obnorix;

public interface MessagedecompressorEventListener extends java.util.EventListener {

	// Public event interface methods

	public void error(MessagedecompressorErrorEvent e);
	public void notification(MessagedecompressorNotificationEvent e);
	public void supercoreIntercept(MessagedecompressorSupercoreInterceptEvent e);

}
