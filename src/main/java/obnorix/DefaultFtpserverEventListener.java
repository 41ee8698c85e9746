package obnorix;

/**
 *  Default ftpserver event listener. Provides the empty implementation
 *  of the FtpserverEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultFtpserverEventListener implements FtpserverEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultFtpserverEventListener() { }

  /**
   *  Fired when a new incoming connection is detected by the component.
   */
  public void accept(FtpserverAcceptEvent e) {}

  /**
   *  Fired each time the server&apos;s current directory has changed.
   */
  public void afterChangeDirectory(FtpserverAfterChangeDirectoryEvent e) {}

  /**
   *  Fires when a new directory has been created.
   */
  public void afterCreateDirectory(FtpserverAfterCreateDirectoryEvent e) {}

  /**
   *  Fired when a directory has been removed.
   */
  public void afterRemoveDirectory(FtpserverAfterRemoveDirectoryEvent e) {}

  /**
   *  Fired each time a file has been removed.
   */
  public void afterRemoveFile(FtpserverAfterRemoveFileEvent e) {}

  /**
   *  Fired each time a file has been renamed by the user.
   */
  public void afterRenameFile(FtpserverAfterRenameFileEvent e) {}

  /**
   *  Fired to notify of a file&apos;s or directory&apos;s attributes being retrieved.
   */
  public void afterRequestAttributes(FtpserverAfterRequestAttributesEvent e) {}

  /**
   *  Fired when a new login attempt has been made.
   */
  public void authAttempt(FtpserverAuthAttemptEvent e) {}

  /**
   *  Fired before changing the directory.
   */
  public void beforeChangeDirectory(FtpserverBeforeChangeDirectoryEvent e) {}

  /**
   *  Fires before a new directory is created.
   */
  public void beforeCreateDirectory(FtpserverBeforeCreateDirectoryEvent e) {}

  /**
   *  Fired when a file is about to be downloaded by the client.
   */
  public void beforeDownloadFile(FtpserverBeforeDownloadFileEvent e) {}

  /**
   *  Fired at the beginning of a searching process.
   */
  public void beforeFind(FtpserverBeforeFindEvent e) {}

  /**
   *  Fired when a directory is going to be removed.
   */
  public void beforeRemoveDirectory(FtpserverBeforeRemoveDirectoryEvent e) {}

  /**
   *  Fired when a file or directory is about to be removed by the client.
   */
  public void beforeRemoveFile(FtpserverBeforeRemoveFileEvent e) {}

  /**
   *  Fired when a file is going to be renamed.
   */
  public void beforeRenameFile(FtpserverBeforeRenameFileEvent e) {}

  /**
   *  Fired when the requested file/directory&apos;s attributes are being requested.
   */
  public void beforeRequestAttributes(FtpserverBeforeRequestAttributesEvent e) {}

  /**
   *  Fired before any reply is sent back to the client.
   */
  public void beforeSendReply(FtpserverBeforeSendReplyEvent e) {}

  /**
   *  Fired when a file is about to be received from the client.
   */
  public void beforeUploadFile(FtpserverBeforeUploadFileEvent e) {}

  /**
   *  Fired when the client decides to change the current directory.
   */
  public void changeDirectory(FtpserverChangeDirectoryEvent e) {}

  /**
   * Empty, so processed commands are ignored unless a subclass overrides this method.
   */
  public void commandProcessed(FtpserverCommandProcessedEvent e) {}

  /**
   * Empty, so received commands are ignored unless a subclass overrides this method.
   */
  public void commandReceived(FtpserverCommandReceivedEvent e) {}

  /**
   *  Fired when a client connects to the server.
   */
  public void connect(FtpserverConnectEvent e) {}

  /**
   *  Fires when the client creates a new directory.
   */
  public void createDirectory(FtpserverCreateDirectoryEvent e) {}

  /**
   *  Fires when the client disconnects.
   */
  public void disconnect(FtpserverDisconnectEvent e) {}

  /**
   * Empty, so the start of a download is ignored unless a subclass overrides this method.
   */
  public void downloadBegin(FtpserverDownloadBeginEvent e) {}

  /**
   * Empty, so the end of a download is ignored unless a subclass overrides this method.
   */
  public void downloadEnd(FtpserverDownloadEndEvent e) {}

  /**
   *  Fires when the client requests a file download.
   */
  public void downloadFile(FtpserverDownloadFileEvent e) {}

  /**
   * Download progress is ignored here unless a subclass overrides this method.
   */
  public void downloadProgress(FtpserverDownloadProgressEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(FtpserverErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(FtpserverExternalSignEvent e) {}

  /**
   *  Fired when the client has finished processing the files.
   */
  public void findClose(FtpserverFindCloseEvent e) {}

  /**
   *  Fired when the client requests to initiate a listing.
   */
  public void findInit(FtpserverFindInitEvent e) {}

  /**
   *  Fired when the client requests to process subsequent files.
   */
  public void findNext(FtpserverFindNextEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(FtpserverNotificationEvent e) {}

  /**
   *  Use this event to supply the data stream instead of writing to file.
   */
  public void readFile(FtpserverReadFileEvent e) {}

  /**
   *  Fires when the client requests a directory&apos;s removal.
   */
  public void removeDirectory(FtpserverRemoveDirectoryEvent e) {}

  /**
   *  Fired when a user requests a file/directory removal.
   */
  public void removeFile(FtpserverRemoveFileEvent e) {}

  /**
   *  Fired when the client requests to rename a file or a directory.
   */
  public void renameFile(FtpserverRenameFileEvent e) {}

  /**
   *  Fired when the requested file/directory&apos;s attributes are being requested.
   */
  public void requestAttributes(FtpserverRequestAttributesEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(FtpserverSupercoreInterceptEvent e) {}

  /**
   *  Fires at the end of transferring the list.
   */
  public void transferCompleted(FtpserverTransferCompletedEvent e) {}

  /**
   *  Right before uploading data of the file data.
   */
  public void uploadBegin(FtpserverUploadBeginEvent e) {}

  /**
   *  Fired when the client has finished sending the bytes.
   */
  public void uploadEnd(FtpserverUploadEndEvent e) {}

  /**
   *  Fired when the client is sending a new file.
   */
  public void uploadFile(FtpserverUploadFileEvent e) {}

  /**
   * Upload progress is ignored here unless a subclass overrides this method.
   */
  public void uploadProgress(FtpserverUploadProgressEvent e) {}

  /**
   *  Fired when the server is ready to save the incoming bytes.
   */
  public void writeFile(FtpserverWriteFileEvent e) {}

  /**
   *  Fires to validate the client&apos;s certificate.
   */
  public void TLSCertValidate(FtpserverTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection has been successfully established.
   */
  public void TLSEstablished(FtpserverTLSEstablishedEvent e) {}

  /**
   *  Fires if the handshake initiated by the client failed.
   */
  public void TLSHandshake(FtpserverTLSHandshakeEvent e) {}

  /**
   * Empty, so pre-shared key handling needs an override in a subclass.
   */
  public void TLSPSK(FtpserverTLSPSKEvent e) {}

  /**
   *  Fires when a TLS connection has been closed by either party.
   */
  public void TLSShutdown(FtpserverTLSShutdownEvent e) {}

}
