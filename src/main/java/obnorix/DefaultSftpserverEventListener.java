package obnorix;

/**
 * Adapter for SftpserverEventListener with an empty body for every handler, so a subclass
 * overrides only the file system and session events it implements. The before- events and the
 * operation events write nothing into their event objects. The operation events include openFile,
 * readFile, writeFile, remove, renameFile, createDirectory, the attribute requests and
 * findFirst/findNext/findClose. The auth events and translatePath are likewise left untouched.
 * Each event therefore keeps exactly the values it was fired with, and the outcome of any
 * operation not overridden is whatever those values produce. The after- events and sessionClosed
 * are pure notifications here. Any method added to SftpserverEventListener must also get an empty
 * override in this class, or subclasses stop compiling.
 */
public class DefaultSftpserverEventListener implements SftpserverEventListener  {

    /**
     * Fires when the server is about to accept an incoming connection.
     * @param e the event object
     */
	@Override
	public void accept(SftpserverAcceptEvent e) {}


    /**
     * Fires when a directory has been created.
     * @param e the event object
     */
	@Override
	public void afterCreateDirectory(SftpserverAfterCreateDirectoryEvent e) {}


    /**
     * Fires after a remote file had been deleted.
     * @param e the event object
     */
	@Override
	public void afterRemove(SftpserverAfterRemoveEvent e) {}


    /**
     * Fires after a remote file had been renamed.
     * @param e the event object
     */
	@Override
	public void afterRenameFile(SftpserverAfterRenameFileEvent e) {}


    /**
     * Fires after the attributes of a remote file had been sent.
     * @param e the event object
     */
	@Override
	public void afterRequestAttributes(SftpserverAfterRequestAttributesEvent e) {}


    /**
     * Fires after the attributes of a remote file had been set.
     * @param e the event object
     */
	@Override
	public void afterSetAttributes(SftpserverAfterSetAttributesEvent e) {}


    /**
     * Fires when any authentication attempt is detected.
     * @param e the event object
     */
	@Override
	public void authAttempt(SftpserverAuthAttemptEvent e) {}


    /**
     * Fires when authentication has failed.
     * @param e the event object
     */
	@Override
	public void authFailed(SftpserverAuthFailedEvent e) {}


    /**
     * Fires when a client has been authenticated using the "password authentication" method.
     * @param e the event object
     */
	@Override
	public void authPassword(SftpserverAuthPasswordEvent e) {}


    /**
     * Fires when a client has been authenticated using the "public key authentication" method.
     * @param e the event object
     */
	@Override
	public void authPublicKey(SftpserverAuthPublicKeyEvent e) {}


    /**
     * Fires when authentication has succeeded.
     * @param e the event object
     */
	@Override
	public void authSucceeded(SftpserverAuthSucceededEvent e) {}


    /**
     * Fires when the client is about to start creating a directory.
     * @param e the event object
     */
	@Override
	public void beforeCreateDirectory(SftpserverBeforeCreateDirectoryEvent e) {}


    /**
     * Fires when start of a remote file download is requested.
     * @param e the event object
     */
	@Override
	public void beforeDownloadFile(SftpserverBeforeDownloadFileEvent e) {}


    /**
     * Fires when the client is about to start a file search.
     * @param e the event object
     */
	@Override
	public void beforeFind(SftpserverBeforeFindEvent e) {}


    /**
     * Fires when the client is about to start removing a remote file.
     * @param e the event object
     */
	@Override
	public void beforeRemove(SftpserverBeforeRemoveEvent e) {}


    /**
     * Fires when the client is about to start renaming a remote file.
     * @param e the event object
     */
	@Override
	public void beforeRenameFile(SftpserverBeforeRenameFileEvent e) {}


    /**
     * Fires when the client is about to request the attributes of a remote file.
     * @param e the event object
     */
	@Override
	public void beforeRequestAttributes(SftpserverBeforeRequestAttributesEvent e) {}


    /**
     * Fires when the client is about to set the attributes of a remote file.
     * @param e the event object
     */
	@Override
	public void beforeSetAttributes(SftpserverBeforeSetAttributesEvent e) {}


    /**
     * Fires when start of a remote file upload is requested.
     * @param e the event object
     */
	@Override
	public void beforeUploadFile(SftpserverBeforeUploadFileEvent e) {}


    /**
     * Fires when the client is about to close a remote file.
     * @param e the event object
     */
	@Override
	public void closeFile(SftpserverCloseFileEvent e) {}


    /**
     * Fires when the client has connected to the server.
     * @param e the event object
     */
	@Override
	public void connect(SftpserverConnectEvent e) {}


    /**
     * Fires when the client is about to create a directory.
     * @param e the event object
     */
	@Override
	public void createDirectory(SftpserverCreateDirectoryEvent e) {}


    /**
     * Fires when a client has disconnected.
     * @param e the event object
     */
	@Override
	public void disconnect(SftpserverDisconnectEvent e) {}


    /**
     * Fires in case of an exception during server operation.
     * @param e the event object
     */
	@Override
	public void error(SftpserverErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(SftpserverExternalSignEvent e) {}


    /**
     * Fires when the search for files has been finished.
     * @param e the event object
     */
	@Override
	public void findClose(SftpserverFindCloseEvent e) {}


    /**
     * Fires when the client is initiating wildcard search for files.
     * @param e the event object
     */
	@Override
	public void findFirst(SftpserverFindFirstEvent e) {}


    /**
     * Fires when the client is continuing the wildcard file search.
     * @param e the event object
     */
	@Override
	public void findNext(SftpserverFindNextEvent e) {}


    /**
     * Fires every time useful information about the component activity is available.
     * @param e the event object
     */
	@Override
	public void notification(SftpserverNotificationEvent e) {}


    /**
     * Fires when the client is about to open a remote file.
     * @param e the event object
     */
	@Override
	public void openFile(SftpserverOpenFileEvent e) {}


    /**
     * Fires in need to provide contents for a remote file.
     * @param e the event object
     */
	@Override
	public void readFile(SftpserverReadFileEvent e) {}


    /**
     * Fires when a client wishes to remove a remote file.
     * @param e the event object
     */
	@Override
	public void remove(SftpserverRemoveEvent e) {}


    /**
     * Fires when the client is about to rename a remote file.
     * @param e the event object
     */
	@Override
	public void renameFile(SftpserverRenameFileEvent e) {}


    /**
     * Fires when a client wishes to receive the attributes of a remote file.
     * @param e the event object
     */
	@Override
	public void requestAttributes(SftpserverRequestAttributesEvent e) {}


    /**
     * Fires when a client session has been closed.
     * @param e the event object
     */
	@Override
	public void sessionClosed(SftpserverSessionClosedEvent e) {}


    /**
     * Fires when a client establishes a session.
     * @param e the event object
     */
	@Override
	public void sessionEstablished(SftpserverSessionEstablishedEvent e) {}


    /**
     * Fires when a client wishes to set the attributes of a remote file.
     * @param e the event object
     */
	@Override
	public void setAttributes(SftpserverSetAttributesEvent e) {}


    /**
     * (Advanced) Allows for fine-tuning of the server engine behaviour in exotic scenarios.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SftpserverSupercoreInterceptEvent e) {}


    /**
     * Fires when a local file name needs to be translated into a remote (public-facing) one.
     * @param e the event object
     */
	@Override
	public void translatePath(SftpserverTranslatePathEvent e) {}


    /**
     * Fires in need to save contents supplied by the client in placeholders allocated for a remote file.
     * @param e the event object
     */
	@Override
	public void writeFile(SftpserverWriteFileEvent e) {}


}
