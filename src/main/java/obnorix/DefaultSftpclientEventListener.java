package obnorix;

/**
 * Adapter for SftpclientEventListener in which every handler is a no-op, so subclasses override
 * only the events they care about. The host key events knownKeyReceived and unknownKeyReceived get
 * no decision from this class, and their event objects keep the values they were fired with. The
 * same applies to privateKeyNeeded, passwordChangeRequest and externalSign. A new interface method
 * needs a matching empty override here.
 */
public class DefaultSftpclientEventListener implements SftpclientEventListener  {

    /**
     * Fires when an authentication attempt is made.
     * @param e the event object
     */
	@Override
	public void authAttempt(SftpclientAuthAttemptEvent e) {}


    /**
     * Fires when an authentication attempt has failed.
     * @param e the event object
     */
	@Override
	public void authFailed(SftpclientAuthFailedEvent e) {}


    /**
     * Fires when user authentication has been successful.
     * @param e the event object
     */
	@Override
	public void authSucceeded(SftpclientAuthSucceededEvent e) {}


    /**
     * Fires on receiving the server's preauth banner message.
     * @param e the event object
     */
	@Override
	public void banner(SftpclientBannerEvent e) {}


    /**
     * Fires when closing an existing connection.
     * @param e the event object
     */
	@Override
	public void disconnect(SftpclientDisconnectEvent e) {}


    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(SftpclientErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(SftpclientExternalSignEvent e) {}


    /**
     * Fires when a file operation is initiated.
     * @param e the event object
     */
	@Override
	public void fileOperation(SftpclientFileOperationEvent e) {}


    /**
     * Fires when the file operation result code is available.
     * @param e the event object
     */
	@Override
	public void fileOperationResult(SftpclientFileOperationResultEvent e) {}


    /**
     * Fires when a known key is received from the server.
     * @param e the event object
     */
	@Override
	public void knownKeyReceived(SftpclientKnownKeyReceivedEvent e) {}


    /**
     * Fires when directory listing has been received as a response to the "ListRemote" command.
     * @param e the event object
     */
	@Override
	public void listEntry(SftpclientListEntryEvent e) {}


    /**
     * Fires to notify the user about various information messages during component operation.
     * @param e the event object
     */
	@Override
	public void notification(SftpclientNotificationEvent e) {}


    /**
     * Fires when the server sends the client a password change request in response to a session request received from the client.
     * @param e the event object
     */
	@Override
	public void passwordChangeRequest(SftpclientPasswordChangeRequestEvent e) {}


    /**
     * Fires when a private key material is needed.
     * @param e the event object
     */
	@Override
	public void privateKeyNeeded(SftpclientPrivateKeyNeededEvent e) {}


    /**
     * Fires to provide the transfer progress information.
     * @param e the event object
     */
	@Override
	public void progress(SftpclientProgressEvent e) {}


    /**
     * (Advanced) Allows muting some of the events, thereby improving performance.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SftpclientSupercoreInterceptEvent e) {}


    /**
     * Fires when a new key is received from the server.
     * @param e the event object
     */
	@Override
	public void unknownKeyReceived(SftpclientUnknownKeyReceivedEvent e) {}


}
