package app.signing;

/**
 * WebDAV server callbacks layered on the web socket server events.
 */
public interface WebDavEvents extends WebSocketEvents {

    /**
     * Most operations come as a Before, main and After trio. Each one-element int array, named
     * scheme here, is an out-parameter that returns the handler's result to the server. A handler
     * that ignores it leaves whatever value the caller preset.
     */
    void fireBeforeRequest(long serverHandle, String certCheckDomain, String certHostName, boolean[] isValid);

    void fireBeforeCopyObject(long serverHandle, String certCheckDomain, String certHostName, int[] scheme);

    void fireCopyObject(long serverHandle, String certCheckDomain, String certHostName, boolean active, int cipherSuite, int[] scheme);

    void fireAfterCopyObject(long serverHandle, String certCheckDomain, String certHostName, int[] scheme);

    void fireBeforeDownloadObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireDownloadObject(long serverHandle, String certCheckDomain, long excludeStartPos, int[] scheme);

    void fireDownloadObjectCompleted(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeUploadObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireUploadObject(long serverHandle, String certCheckDomain, long startPos, boolean withLength, int[] scheme);

    void fireUploadObjectCompleted(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeRemoveObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireRemoveObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireAfterRemoveObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeCreateCollection(long serverHandle, String certCheckDomain, int[] scheme);

    void fireCreateCollection(long serverHandle, String certCheckDomain, int[] scheme);

    void fireAfterCreateCollection(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeRenameObject(long serverHandle, String certCheckDomain, String certHostName, int[] scheme);

    void fireRenameObject(long serverHandle, String certCheckDomain, String certHostName, boolean recursive, int[] scheme);

    void fireAfterRenameObject(long serverHandle, String certCheckDomain, String certHostName, int[] scheme);

    void fireBeforeBrowse(long serverHandle, String certCheckDomain, int[] scheme);

    void fireAfterBrowse(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeRefreshLock(long serverHandle, String certCheckDomain, int[] scheme);

    /**
     * The state array returns the outcome of the lock refresh.
     */
    void fireRefreshLock(long serverHandle, String certCheckDomain, String certHostName, long exclusive, boolean[] state);

    void fireAfterRefreshLock(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeLockObject(long serverHandle, String certCheckDomain, int[] scheme);

    /**
     * The assertion array is filled by the handler to answer the lock request.
     */
    void fireLockObject(long serverHandle, String certCheckDomain, String certHostName, boolean jsonp, int webSocketKey, long dummyData1, String[] assertion);

    void fireAfterLockObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeUnlockObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireUnlockObject(long serverHandle, String certCheckDomain, String certHostName, boolean[] state);

    void fireAfterUnlockObject(long serverHandle, String certCheckDomain, int[] scheme);

    void fireListAttributes(long serverHandle, String certCheckDomain, String[] type);

    /**
     * The handler returns child entries through subNodes together with a result.
     */
    void fireListSubObjects(long serverHandle, String certCheckDomain, boolean recursive, String[] subNodes, int[] scheme);

    /**
     * The handler returns the attribute value through the attributeValue array.
     */
    void fireReadAttribute(long serverHandle, String certCheckDomain, String certHostName, String namespace, String[] attributeValue, int[] scheme);

    void fireSetAttribute(long serverHandle, String certCheckDomain, String certHostName, String value, String newNamespace, int[] scheme);

    void fireClearAttribute(long serverHandle, String certCheckDomain, String certHostName, String namespace, int[] scheme);

    void fireBeforeSetAttributes(long serverHandle, String certCheckDomain, int[] scheme);

    void fireAfterSetAttributes(long serverHandle, String certCheckDomain, int[] scheme);

    void fireBeforeCustomRequest(long serverHandle, String certCheckDomain, String certHostName, int[] scheme);

    void fireCustomRequest(long serverHandle, String certCheckDomain, String certHostName, int[] scheme);

    void fireReadObject(long serverHandle, int size, int[] scheme);

    void fireWriteObject(long serverHandle, int[] scheme);

    void fireHeadersPrepared(long serverHandle);

    void fireAfterCustomRequest(long serverHandle, String certCheckDomain, String certHostName, int[] scheme);

    void fireBeforeCreateCalendar(long serverHandle, String certCheckDomain, int[] scheme);

    void fireCreateCalendar(long serverHandle, String certCheckDomain, int[] scheme);

    void fireAfterCreateCalendar(long serverHandle, String certCheckDomain, int[] scheme);

    /**
     * Both long arrays are out-parameters that the handler fills with quota values.
     */
    void fireQueryQuota(long serverHandle, String certCheckDomain, long[] parentId, long[] fieldId);

    void fireAuthAttempt(long clientId, String certCheckDomain, String clientIdentity, String password, String hint, String algorithms, boolean[] resumeAvailable);

}
