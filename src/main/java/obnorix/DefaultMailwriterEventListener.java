/*
 * Implements MailwriterEventListener with four empty handlers; subclass it and override only the
 * needed ones.
 */
package obnorix;

public class DefaultMailwriterEventListener implements MailwriterEventListener {
	public void error(MailwriterErrorEvent event) {}
	public void externalSign(MailwriterExternalSignEvent event) {}
	public void notification(MailwriterNotificationEvent event) {}
	public void supercoreIntercept(MailwriterSupercoreInterceptEvent event) {}
}
