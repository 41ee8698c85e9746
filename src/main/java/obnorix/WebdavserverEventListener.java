/*
 * Declares the callback contract for this package's server component, with one void method per
 * event kind and one event object as the only argument. Every method is abstract, so an
 * implementing class must supply all 63 bodies, even empty ones, or be declared abstract itself.
 * The interface holds no state and sets no order of calls.
 */
package obnorix;

import java.util.EventListener;

/**
 * Extending the marker interface java.util.EventListener adds no methods; it only tags
 * implementers as standard Java event listeners. Adding a method here breaks every existing
 * implementer at compile time unless the new method has a default body.
 */
public interface WebdavserverEventListener extends EventListener {

  void accept(WebdavserverAcceptEvent e);
  void authAttempt(WebdavserverAuthAttemptEvent e);
  void beforeBrowse(WebdavserverBeforeBrowseEvent e);
  void afterBrowse(WebdavserverAfterBrowseEvent e);
  /**
   * Copy, collection, calendar, custom request, lock, refresh, remove, rename, attribute setting
   * and unlock each come as a trio of before, after and unprefixed methods. Each method in a trio
   * takes its own event class, so a handler for one stage cannot receive another stage's event.
   */
  void beforeCopyObject(WebdavserverBeforeCopyObjectEvent e);
  void afterCopyObject(WebdavserverAfterCopyObjectEvent e);
  void copyObject(WebdavserverCopyObjectEvent e);
  void beforeCreateCollection(WebdavserverBeforeCreateCollectionEvent e);
  void afterCreateCollection(WebdavserverAfterCreateCollectionEvent e);
  void createCollection(WebdavserverCreateCollectionEvent e);
  void beforeCreateCalendar(WebdavserverBeforeCreateCalendarEvent e);
  void afterCreateCalendar(WebdavserverAfterCreateCalendarEvent e);
  void createCalendar(WebdavserverCreateCalendarEvent e);
  void beforeCustomRequest(WebdavserverBeforeCustomRequestEvent e);
  void afterCustomRequest(WebdavserverAfterCustomRequestEvent e);
  void customRequest(WebdavserverCustomRequestEvent e);
  /**
   * Download and upload use a trio of before, unprefixed and completed methods instead, with no
   * after method.
   */
  void beforeDownloadObject(WebdavserverBeforeDownloadObjectEvent e);
  void downloadObject(WebdavserverDownloadObjectEvent e);
  void downloadObjectCompleted(WebdavserverDownloadObjectCompletedEvent e);
  void error(WebdavserverErrorEvent e);
  void externalSign(WebdavserverExternalSignEvent e);
  void fileError(WebdavserverFileErrorEvent e);
  void headersPrepared(WebdavserverHeadersPreparedEvent e);
  void listAttributes(WebdavserverListAttributesEvent e);
  void listSubObjects(WebdavserverListSubObjectsEvent e);
  void beforeLockObject(WebdavserverBeforeLockObjectEvent e);
  void afterLockObject(WebdavserverAfterLockObjectEvent e);
  void lockObject(WebdavserverLockObjectEvent e);
  void notification(WebdavserverNotificationEvent e);
  void queryQuota(WebdavserverQueryQuotaEvent e);
  void readAttribute(WebdavserverReadAttributeEvent e);
  void readObject(WebdavserverReadObjectEvent e);
  void beforeRefreshLock(WebdavserverBeforeRefreshLockEvent e);
  void afterRefreshLock(WebdavserverAfterRefreshLockEvent e);
  void refreshLock(WebdavserverRefreshLockEvent e);
  void beforeRemoveObject(WebdavserverBeforeRemoveObjectEvent e);
  void afterRemoveObject(WebdavserverAfterRemoveObjectEvent e);
  void removeObject(WebdavserverRemoveObjectEvent e);
  void beforeRenameObject(WebdavserverBeforeRenameObjectEvent e);
  void afterRenameObject(WebdavserverAfterRenameObjectEvent e);
  void renameObject(WebdavserverRenameObjectEvent e);
  void beforeRequest(WebdavserverBeforeRequestEvent e);
  void resourceAccess(WebdavserverResourceAccessEvent e);
  void beforeSetAttributes(WebdavserverBeforeSetAttributesEvent e);
  void afterSetAttributes(WebdavserverAfterSetAttributesEvent e);
  void setAttribute(WebdavserverSetAttributeEvent e);
  void supercoreIntercept(WebdavserverSupercoreInterceptEvent e);
  void beforeUnlockObject(WebdavserverBeforeUnlockObjectEvent e);
  void afterUnlockObject(WebdavserverAfterUnlockObjectEvent e);
  void unlockObject(WebdavserverUnlockObjectEvent e);
  void beforeUploadObject(WebdavserverBeforeUploadObjectEvent e);
  void uploadObject(WebdavserverUploadObjectEvent e);
  void uploadObjectCompleted(WebdavserverUploadObjectCompletedEvent e);
  void writeObject(WebdavserverWriteObjectEvent e);
  /**
   * These method names start with capital letters as written, so overrides and callers must match
   * that exact casing.
   */
  void TLSCertValidate(WebdavserverTLSCertValidateEvent e);
  void TLSEstablished(WebdavserverTLSEstablishedEvent e);
  void TLSHandshake(WebdavserverTLSHandshakeEvent e);
  void TLSPSK(WebdavserverTLSPSKEvent e);
  void TLSShutdown(WebdavserverTLSShutdownEvent e);
  void connect(WebdavserverConnectEvent e);
  void data(WebdavserverDataEvent e);
  void disconnect(WebdavserverDisconnectEvent e);
  /**
   * clearAttribute stands apart from the setAttribute group and has no before or after
   * counterpart.
   */
  void clearAttribute(WebdavserverClearAttributeEvent e);
}
