/*
 * Declares the client-side callbacks, one method per event class in this package, each taking its
 * matching event object. The interface has no default bodies, so an implementer must supply all
 * seventeen methods.
 */
package obnorix;

/**
 * Extending EventListener adds no methods; it only marks this type as a listener.
 */
public interface SftpclientEventListener extends java.util.EventListener {

	public void authAttempt(SftpclientAuthAttemptEvent e);

	public void authFailed(SftpclientAuthFailedEvent e);

	public void authSucceeded(SftpclientAuthSucceededEvent e);

	public void banner(SftpclientBannerEvent e);

	public void disconnect(SftpclientDisconnectEvent e);

	public void error(SftpclientErrorEvent e);

	public void externalSign(SftpclientExternalSignEvent e);

	public void fileOperation(SftpclientFileOperationEvent e);

	public void fileOperationResult(SftpclientFileOperationResultEvent e);

	public void knownKeyReceived(SftpclientKnownKeyReceivedEvent e);

	public void listEntry(SftpclientListEntryEvent e);

	public void notification(SftpclientNotificationEvent e);

	public void passwordChangeRequest(SftpclientPasswordChangeRequestEvent e);

	public void privateKeyNeeded(SftpclientPrivateKeyNeededEvent e);

	public void progress(SftpclientProgressEvent e);

	public void supercoreIntercept(SftpclientSupercoreInterceptEvent e);

	public void unknownKeyReceived(SftpclientUnknownKeyReceivedEvent e);

}
