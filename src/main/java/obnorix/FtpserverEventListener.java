/*
 * Declares one void callback for each server event type, each taking its matching event object as
 * its only parameter. With no default methods, an implementer must supply all 51. Event objects
 * pass data through public mutable fields, so a handler can also assign values such as ignore,
 * accept, abort, action, PSK or signedData on the event it receives.
 */
package obnorix;

import java.util.EventListener;

public abstract interface FtpserverEventListener extends EventListener {
  /**
   * The event's accept field starts as false, so it stays false unless the handler assigns it.
   */
  public void TLSCertValidate(FtpserverTLSCertValidateEvent event);
  public void TLSEstablished(FtpserverTLSEstablishedEvent event);
  /**
   * The event's abort field starts as false, and serverName holds the host name sent by the
   * client.
   */
  public void TLSHandshake(FtpserverTLSHandshakeEvent event);
  /**
   * The PSK and ciphersuite fields start as null, leaving the handler to assign the key for the
   * given identity.
   */
  public void TLSPSK(FtpserverTLSPSKEvent event);
  public void TLSShutdown(FtpserverTLSShutdownEvent event);
  public void accept(FtpserverAcceptEvent event);
  public void afterChangeDirectory(FtpserverAfterChangeDirectoryEvent event);
  public void afterCreateDirectory(FtpserverAfterCreateDirectoryEvent event);
  public void afterRemoveDirectory(FtpserverAfterRemoveDirectoryEvent event);
  public void afterRemoveFile(FtpserverAfterRemoveFileEvent event);
  public void afterRenameFile(FtpserverAfterRenameFileEvent event);
  public void afterRequestAttributes(FtpserverAfterRequestAttributesEvent event);
  public void authAttempt(FtpserverAuthAttemptEvent event);
  public void beforeChangeDirectory(FtpserverBeforeChangeDirectoryEvent event);
  public void beforeCreateDirectory(FtpserverBeforeCreateDirectoryEvent event);
  public void beforeDownloadFile(FtpserverBeforeDownloadFileEvent event);
  public void beforeFind(FtpserverBeforeFindEvent event);
  public void beforeRemoveDirectory(FtpserverBeforeRemoveDirectoryEvent event);
  public void beforeRemoveFile(FtpserverBeforeRemoveFileEvent event);
  public void beforeRenameFile(FtpserverBeforeRenameFileEvent event);
  /**
   * Along with the path, the event carries an int action field that the handler may assign.
   */
  public void beforeRequestAttributes(FtpserverBeforeRequestAttributesEvent event);
  /**
   * Because code and reply are public fields, a handler can change the reply before it is sent.
   */
  public void beforeSendReply(FtpserverBeforeSendReplyEvent event);
  public void beforeUploadFile(FtpserverBeforeUploadFileEvent event);
  public void changeDirectory(FtpserverChangeDirectoryEvent event);
  public void commandProcessed(FtpserverCommandProcessedEvent event);
  /**
   * The event's ignore field starts as false.
   */
  public void commandReceived(FtpserverCommandReceivedEvent event);
  public void connect(FtpserverConnectEvent event);
  public void createDirectory(FtpserverCreateDirectoryEvent event);
  public void disconnect(FtpserverDisconnectEvent event);
  public void downloadBegin(FtpserverDownloadBeginEvent event);
  public void downloadEnd(FtpserverDownloadEndEvent event);
  public void downloadFile(FtpserverDownloadFileEvent event);
  /**
   * Both progress and total are longs. For example, progress 512 with total 2048 means a quarter
   * has been sent.
   */
  public void downloadProgress(FtpserverDownloadProgressEvent event);
  public void error(FtpserverErrorEvent event);
  /**
   * The event carries data and hashAlgorithm, and signedData stays null until the handler assigns
   * it.
   */
  public void externalSign(FtpserverExternalSignEvent event);
  public void findClose(FtpserverFindCloseEvent event);
  public void findInit(FtpserverFindInitEvent event);
  public void findNext(FtpserverFindNextEvent event);
  public void notification(FtpserverNotificationEvent event);
  public void readFile(FtpserverReadFileEvent event);
  public void removeDirectory(FtpserverRemoveDirectoryEvent event);
  public void removeFile(FtpserverRemoveFileEvent event);
  public void renameFile(FtpserverRenameFileEvent event);
  public void requestAttributes(FtpserverRequestAttributesEvent event);
  /**
   * Its id, obj and opId fields have no initializers, so they start as null, null and 0.
   */
  public void supercoreIntercept(FtpserverSupercoreInterceptEvent event);
  public void transferCompleted(FtpserverTransferCompletedEvent event);
  public void uploadBegin(FtpserverUploadBeginEvent event);
  public void uploadEnd(FtpserverUploadEndEvent event);
  public void uploadFile(FtpserverUploadFileEvent event);
  public void uploadProgress(FtpserverUploadProgressEvent event);
  public void writeFile(FtpserverWriteFileEvent event);

}
