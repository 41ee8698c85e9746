/*
 * Implements KmipserverEventListener with handlers that all return at once, for subclassing when
 * only some server events matter.
 */
package obnorix;

public class DefaultKmipserverEventListener implements KmipserverEventListener {
	public void afterGenerateCert(KmipserverAfterGenerateCertEvent event) {}
	public void afterGenerateKey(KmipserverAfterGenerateKeyEvent event) {}
	/**
	 * Leaves the event untouched, so the caller sees exactly the values it set before raising it.
	 */
	public void authAttempt(KmipserverAuthAttemptEvent event) {}
	public void beforeGenerateCert(KmipserverBeforeGenerateCertEvent event) {}
	public void beforeGenerateKey(KmipserverBeforeGenerateKeyEvent event) {}
	public void destroyAction(KmipserverDestroyActionEvent event) {}
	public void error(KmipserverErrorEvent event) {}
	public void externalSign(KmipserverExternalSignEvent event) {}
	public void notification(KmipserverNotificationEvent event) {}
	public void request(KmipserverRequestEvent event) {}
	public void supercoreIntercept(KmipserverSupercoreInterceptEvent event) {}
}
