/*
 * Implements the WebDAV server listener with an empty body for each event shown, covering TLS
 * setup, connections, authentication, object and collection operations, locking, attributes, quota
 * and raw data. Every handler receives its event and returns at once without reading or changing
 * it, so by default the listener has no effect. The class declares no fields, so no state links
 * one callback to another, and calls can come in any order. A subclass overrides the events it
 * needs and inherits empty handling for the rest.
 */
package obnorix;

/**
 * With many callbacks in the interface, subclassing this class means an override touches only the
 * events of interest.
 */
public class DefaultWebdavserverEventListener implements WebdavserverEventListener
{
	public void TLSCertValidate(WebdavserverTLSCertValidateEvent e) {}
	public void TLSEstablished(WebdavserverTLSEstablishedEvent e) {}
	public void TLSHandshake(WebdavserverTLSHandshakeEvent e) {}
	public void TLSPSK(WebdavserverTLSPSKEvent e) {}
	public void TLSShutdown(WebdavserverTLSShutdownEvent e) {}
	public void accept(WebdavserverAcceptEvent e) {}
	/**
	 * The after-named handlers below do nothing by default, so nothing is done with these events
	 * unless they are overridden.
	 */
	public void afterBrowse(WebdavserverAfterBrowseEvent e) {}
	public void afterCopyObject(WebdavserverAfterCopyObjectEvent e) {}
	public void afterCreateCalendar(WebdavserverAfterCreateCalendarEvent e) {}
	public void afterCreateCollection(WebdavserverAfterCreateCollectionEvent e) {}
	public void afterCustomRequest(WebdavserverAfterCustomRequestEvent e) {}
	public void afterLockObject(WebdavserverAfterLockObjectEvent e) {}
	public void afterRefreshLock(WebdavserverAfterRefreshLockEvent e) {}
	public void afterRemoveObject(WebdavserverAfterRemoveObjectEvent e) {}
	public void afterRenameObject(WebdavserverAfterRenameObjectEvent e) {}
	public void afterSetAttributes(WebdavserverAfterSetAttributesEvent e) {}
	public void afterUnlockObject(WebdavserverAfterUnlockObjectEvent e) {}
	public void authAttempt(WebdavserverAuthAttemptEvent e) {}
	/**
	 * The before-named handlers are empty too, so by default they leave each event object
	 * untouched.
	 */
	public void beforeBrowse(WebdavserverBeforeBrowseEvent e) {}
	public void beforeCopyObject(WebdavserverBeforeCopyObjectEvent e) {}
	public void beforeCreateCalendar(WebdavserverBeforeCreateCalendarEvent e) {}
	public void beforeCreateCollection(WebdavserverBeforeCreateCollectionEvent e) {}
	public void beforeCustomRequest(WebdavserverBeforeCustomRequestEvent e) {}
	public void beforeDownloadObject(WebdavserverBeforeDownloadObjectEvent e) {}
	public void beforeLockObject(WebdavserverBeforeLockObjectEvent e) {}
	public void beforeRefreshLock(WebdavserverBeforeRefreshLockEvent e) {}
	public void beforeRemoveObject(WebdavserverBeforeRemoveObjectEvent e) {}
	public void beforeRenameObject(WebdavserverBeforeRenameObjectEvent e) {}
	public void beforeRequest(WebdavserverBeforeRequestEvent e) {}
	public void beforeSetAttributes(WebdavserverBeforeSetAttributesEvent e) {}
	public void beforeUnlockObject(WebdavserverBeforeUnlockObjectEvent e) {}
	public void beforeUploadObject(WebdavserverBeforeUploadObjectEvent e) {}
	/**
	 * The attribute, object and lock handlers from here on are all empty, so their events go
	 * unhandled unless a subclass overrides them.
	 */
	public void clearAttribute(WebdavserverClearAttributeEvent e) {}
	public void connect(WebdavserverConnectEvent e) {}
	public void copyObject(WebdavserverCopyObjectEvent e) {}
	public void createCalendar(WebdavserverCreateCalendarEvent e) {}
	public void createCollection(WebdavserverCreateCollectionEvent e) {}
	public void customRequest(WebdavserverCustomRequestEvent e) {}
	/**
	 * Raw data delivered in this event is ignored by default.
	 */
	public void data(WebdavserverDataEvent e) {}
	public void disconnect(WebdavserverDisconnectEvent e) {}
	public void downloadObject(WebdavserverDownloadObjectEvent e) {}
	public void downloadObjectCompleted(WebdavserverDownloadObjectCompletedEvent e) {}
	/**
	 * Errors reported here are dropped unless a subclass overrides this method; the empty body
	 * neither logs nor rethrows.
	 */
	public void error(WebdavserverErrorEvent e) {}
	public void externalSign(WebdavserverExternalSignEvent e) {}
	public void fileError(WebdavserverFileErrorEvent e) {}
	public void headersPrepared(WebdavserverHeadersPreparedEvent e) {}
	public void listAttributes(WebdavserverListAttributesEvent e) {}
	public void listSubObjects(WebdavserverListSubObjectsEvent e) {}
	public void lockObject(WebdavserverLockObjectEvent e) {}
	public void notification(WebdavserverNotificationEvent e) {}
	public void queryQuota(WebdavserverQueryQuotaEvent e) {}
	public void readAttribute(WebdavserverReadAttributeEvent e) {}
	public void readObject(WebdavserverReadObjectEvent e) {}
	public void refreshLock(WebdavserverRefreshLockEvent e) {}
	public void removeObject(WebdavserverRemoveObjectEvent e) {}
	public void renameObject(WebdavserverRenameObjectEvent e) {}
	public void resourceAccess(WebdavserverResourceAccessEvent e) {}
	public void setAttribute(WebdavserverSetAttributeEvent e) {}
	public void supercoreIntercept(WebdavserverSupercoreInterceptEvent e) {}
	public void unlockObject(WebdavserverUnlockObjectEvent e) {}
	public void uploadObject(WebdavserverUploadObjectEvent e) {}
	public void uploadObjectCompleted(WebdavserverUploadObjectCompletedEvent e) {}
	/**
	 * Like the other handlers, this one returns without using its event.
	 */
	public void writeObject(WebdavserverWriteObjectEvent e) {}
}
