/*
 * Gives the SSH client listener an empty body for each event shown, so each event object is
 * ignored and control returns at once. A subclass overrides only the events it cares about, and no
 * state is kept between calls.
 */
package obnorix;

public class DefaultSshclientEventListener implements SshclientEventListener
{
	public void authAttempt(SshclientAuthAttemptEvent e) {}
	public void authFailed(SshclientAuthFailedEvent e) {}
	public void authSucceeded(SshclientAuthSucceededEvent e) {}
	public void banner(SshclientBannerEvent e) {}
	public void commandCompleted(SshclientCommandCompletedEvent e) {}
	public void commandStart(SshclientCommandStartEvent e) {}
	public void connect(SshclientConnectEvent e) {}
	public void dataReceived(SshclientDataReceivedEvent e) {}
	public void dataSent(SshclientDataSentEvent e) {}
	public void disconnect(SshclientDisconnectEvent e) {}
	public void error(SshclientErrorEvent e) {}
	public void externalSign(SshclientExternalSignEvent e) {}
	public void knownKeyReceived(SshclientKnownKeyReceivedEvent e) {}
	public void notification(SshclientNotificationEvent e) {}
	public void passwordChangeRequest(SshclientPasswordChangeRequestEvent e) {}
	public void privateKeyNeeded(SshclientPrivateKeyNeededEvent e) {}
	public void supercoreIntercept(SshclientSupercoreInterceptEvent e) {}
	/**
	 * By default the event object is left exactly as it arrives, because the body performs no
	 * action on it.
	 */
	public void unknownKeyReceived(SshclientUnknownKeyReceivedEvent e) {}
}
