/*
 * Extends WebSocketEvents with the callbacks of a WebDAV-style server: request admission, copy,
 * download, upload, remove, collection creation, rename, browse, locks, attribute listing, reading
 * and changing, custom requests, calendar creation, quotas and authentication. Each callback
 * carries the long connection ID of its client, so one handler can serve many connections. Object
 * bodies move through fireReadObject and fireWriteObject rather than through the operation
 * callbacks.
 */
package app.signing;

public interface WebDavEvents extends WebSocketEvents {

    /**
     * Most operations come as a Before, main and After trio. Each one-element int array, named
     * action or operationStatus here, is an out-parameter that returns the handler's result to the
     * server. A handler that ignores it leaves whatever value the caller preset.
     */
    void fireBeforeRequest(long connectionID, String HTTPMethod, String URL, boolean[] accept);

    void fireBeforeCopyObject(long connectionID, String URISource, String URIDest, int[] action);

    /**
     * Unlike the Before and After copy callbacks, this one also receives recursive and depth.
     */
    void fireCopyObject(long connectionID, String URISource, String URIDest, boolean recursive, int depth, int[] operationStatus);

    void fireAfterCopyObject(long connectionID, String URISource, String URIDest, int[] operationStatus);

    void fireBeforeDownloadObject(long connectionID, String URI, int[] action);

    /**
     * restartAt is a long, so positions beyond Integer.MAX_VALUE fit.
     */
    void fireDownloadObject(long connectionID, String URI, long restartAt, int[] operationStatus);

    /**
     * Download and upload end with Completed callbacks rather than After ones, so handlers must
     * hook these names.
     */
    void fireDownloadObjectCompleted(long connectionID, String URI, int[] operationStatus);

    void fireBeforeUploadObject(long connectionID, String URI, int[] action);

    /**
     * overwrite reaches the handler here and not in the Before or Completed callbacks.
     */
    void fireUploadObject(long connectionID, String URI, long restartAt, boolean overwrite, int[] operationStatus);

    void fireUploadObjectCompleted(long connectionID, String URI, int[] operationStatus);

    void fireBeforeRemoveObject(long connectionID, String URI, int[] action);

    void fireRemoveObject(long connectionID, String URI, int[] operationStatus);

    void fireAfterRemoveObject(long connectionID, String URI, int[] operationStatus);

    void fireBeforeCreateCollection(long connectionID, String URI, int[] action);

    void fireCreateCollection(long connectionID, String URI, int[] operationStatus);

    void fireAfterCreateCollection(long connectionID, String URI, int[] operationStatus);

    void fireBeforeRenameObject(long connectionID, String URISource, String URIDest, int[] action);

    /**
     * Rename, like upload, passes overwrite only to the main callback.
     */
    void fireRenameObject(long connectionID, String URISource, String URIDest, boolean overwrite, int[] operationStatus);

    void fireAfterRenameObject(long connectionID, String URISource, String URIDest, int[] operationStatus);

    /**
     * Browse has Before and After callbacks but no main callback in this interface.
     */
    void fireBeforeBrowse(long connectionID, String URI, int[] action);

    void fireAfterBrowse(long connectionID, String URI, int[] operationStatus);

    void fireBeforeRefreshLock(long connectionID, String URI, int[] action);

    /**
     * The found array returns the outcome of the lock refresh.
     */
    void fireRefreshLock(long connectionID, String URI, String token, long timeout, boolean[] found);

    void fireAfterRefreshLock(long connectionID, String URI, int[] operationStatus);

    void fireBeforeLockObject(long connectionID, String URI, int[] action);

    /**
     * The token array is filled by the handler to answer the lock request.
     */
    void fireLockObject(long connectionID, String URI, String owner, boolean exclusive, int depth, long timeout, String[] token);

    void fireAfterLockObject(long connectionID, String URI, int[] operationStatus);

    void fireBeforeUnlockObject(long connectionID, String URI, int[] action);

    /**
     * found is the handler's out-value, as in fireRefreshLock.
     */
    void fireUnlockObject(long connectionID, String URI, String token, boolean[] found);

    void fireAfterUnlockObject(long connectionID, String URI, int[] operationStatus);

    /**
     * fireListAttributes has no operationStatus, so the handler returns data only through buffer.
     */
    void fireListAttributes(long connectionID, String URI, String[] buffer);

    /**
     * The handler returns child entries through buffer together with a result.
     */
    void fireListSubObjects(long connectionID, String URI, boolean mask, String[] buffer, int[] operationStatus);

    /**
     * The handler returns the attribute value through the buffer array.
     */
    void fireReadAttribute(long connectionID, String URI, String NS, String name, String[] buffer, int[] operationStatus);

    /**
     * fireSetAttribute takes the value as a plain String, unlike fireReadAttribute, which returns
     * it through an array.
     */
    void fireSetAttribute(long connectionID, String URI, String NS, String name, String buffer, int[] operationStatus);

    void fireClearAttribute(long connectionID, String URI, String NS, String name, int[] operationStatus);

    /**
     * These Before and After callbacks have no main callback of the same name; single attributes
     * change through fireSetAttribute and fireClearAttribute.
     */
    void fireBeforeSetAttributes(long connectionID, String URI, int[] action);

    void fireAfterSetAttributes(long connectionID, String URI, int[] operationStatus);

    void fireBeforeCustomRequest(long connectionID, String requestMethod, String URI, int[] action);

    void fireCustomRequest(long connectionID, String requestMethod, String URI, int[] operationStatus);

    /**
     * byteCount is an int, so one read callback covers at most Integer.MAX_VALUE bytes.
     */
    void fireReadObject(long connectionID, int byteCount, int[] operationStatus);

    void fireWriteObject(long connectionID, int[] operationStatus);

    /**
     * fireHeadersPrepared takes no array, so the handler cannot answer through it.
     */
    void fireHeadersPrepared(long connectionID);

    void fireAfterCustomRequest(long connectionID, String requestMethod, String URI, int[] operationStatus);

    void fireBeforeCreateCalendar(long connectionID, String URI, int[] action);

    void fireCreateCalendar(long connectionID, String URI, int[] operationStatus);

    void fireAfterCreateCalendar(long connectionID, String URI, int[] operationStatus);

    /**
     * Quota values return through two long arrays, availableBytes and usedBytes, instead of
     * through operationStatus.
     */
    void fireQueryQuota(long connectionID, String username, long[] availableBytes, long[] usedBytes);

    /**
     * allow returns the handler's decision; username and password arrive as plain String values.
     */
    void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authType, String username, String password, boolean[] allow);

}
