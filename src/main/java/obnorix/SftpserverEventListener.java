/*
 * Declares forty server-side callbacks, one per event class in this package, and gives none a
 * default body, so an implementer must supply every method. Most of the event classes carry a long
 * connectionID field. The before-events expose a writable int action. The operation events carry a
 * path or a handle plus an int operationStatus. The after-events report the status of a finished
 * operation on a path.
 */
package obnorix;

public interface SftpserverEventListener extends java.util.EventListener {

	public void accept(SftpserverAcceptEvent e);

	public void afterCreateDirectory(SftpserverAfterCreateDirectoryEvent e);

	public void afterRemove(SftpserverAfterRemoveEvent e);

	public void afterRenameFile(SftpserverAfterRenameFileEvent e);

	public void afterRequestAttributes(SftpserverAfterRequestAttributesEvent e);

	public void afterSetAttributes(SftpserverAfterSetAttributesEvent e);

	public void authAttempt(SftpserverAuthAttemptEvent e);

	public void authFailed(SftpserverAuthFailedEvent e);

	public void authPassword(SftpserverAuthPasswordEvent e);

	public void authPublicKey(SftpserverAuthPublicKeyEvent e);

	public void authSucceeded(SftpserverAuthSucceededEvent e);

	public void beforeCreateDirectory(SftpserverBeforeCreateDirectoryEvent e);

	public void beforeDownloadFile(SftpserverBeforeDownloadFileEvent e);

	public void beforeFind(SftpserverBeforeFindEvent e);

	public void beforeRemove(SftpserverBeforeRemoveEvent e);

	public void beforeRenameFile(SftpserverBeforeRenameFileEvent e);

	public void beforeRequestAttributes(SftpserverBeforeRequestAttributesEvent e);

	public void beforeSetAttributes(SftpserverBeforeSetAttributesEvent e);

	public void beforeUploadFile(SftpserverBeforeUploadFileEvent e);

	public void closeFile(SftpserverCloseFileEvent e);

	public void connect(SftpserverConnectEvent e);

	public void createDirectory(SftpserverCreateDirectoryEvent e);

	public void disconnect(SftpserverDisconnectEvent e);

	public void error(SftpserverErrorEvent e);

	public void externalSign(SftpserverExternalSignEvent e);

	public void findClose(SftpserverFindCloseEvent e);

	/**
	 * The findFirst event has both path and handle fields, while the findNext and findClose events
	 * have a handle but no path.
	 */
	public void findFirst(SftpserverFindFirstEvent e);

	public void findNext(SftpserverFindNextEvent e);

	public void notification(SftpserverNotificationEvent e);

	/**
	 * The openFile event likewise has path and handle fields; the readFile, writeFile and
	 * closeFile events name the file by handle only.
	 */
	public void openFile(SftpserverOpenFileEvent e);

	public void readFile(SftpserverReadFileEvent e);

	public void remove(SftpserverRemoveEvent e);

	public void renameFile(SftpserverRenameFileEvent e);

	public void requestAttributes(SftpserverRequestAttributesEvent e);

	public void sessionClosed(SftpserverSessionClosedEvent e);

	public void sessionEstablished(SftpserverSessionEstablishedEvent e);

	public void setAttributes(SftpserverSetAttributesEvent e);

	public void supercoreIntercept(SftpserverSupercoreInterceptEvent e);

	/**
	 * The translatePath event has a writable absolutePath and, like the before-events, an int
	 * action field.
	 */
	public void translatePath(SftpserverTranslatePathEvent e);

	public void writeFile(SftpserverWriteFileEvent e);

}
