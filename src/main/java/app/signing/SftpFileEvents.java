/*
 * Callbacks through which a file server hands each client request to its handler: connection and
 * session lifecycle, authentication, file open, read, write and close, directory search, directory
 * creation, rename, remove, attributes and path translation. All but fireAccept, fireNotification
 * and fireError are keyed by a long connection ID. Handlers return results by writing into array
 * parameters such as operationStatus, action, accept and handle, which the caller reads after the
 * call. Many operations also have Before and After callbacks around them.
 */
package app.signing;

public interface SftpFileEvents {

    void fireSessionEstablished(long connectionId);

    void fireSessionClosed(long connectionId);

    /**
     * authType is an int code; the accept array carries the handler's answer back.
     */
    void fireAuthAttempt(long connectionId, String username, int authType, boolean[] accept);

    void fireAuthPublicKey(long connectionId, String username, boolean[] accept);

    /**
     * The handler answers through accept and may set forceChangePassword.
     */
    void fireAuthPassword(long connectionId, String username, String password, boolean[] accept, boolean[] forceChangePassword);

    /**
     * The success and failure callbacks return nothing; they only report the username and
     * authType.
     */
    void fireAuthSucceeded(long connectionId, String username, int authType);

    void fireAuthFailed(long connectionId, String username, int authType);

    void fireConnect(long connectionId, String remoteAddress, int remotePort);

    void fireDisconnect(long connectionId);

    void fireAccept(String remoteAddress, int remotePort, boolean[] accept);

    /**
     * mode and access are int codes; the handler writes a handle string into handle, while the
     * read, write and close callbacks take a handle as a plain String.
     */
    void fireOpenFile(long connectionId, String path, int mode, int access, int[] operationStatus, String[] handle);

    /**
     * offset is a long, so positions beyond Integer.MAX_VALUE fit, while length is only an int.
     */
    void fireReadFile(long connectionId, String handle, long offset, int length, int[] operationStatus);

    /**
     * fireWriteFile passes no length or data, only the handle and offset.
     */
    void fireWriteFile(long connectionId, String handle, long offset, int[] operationStatus);

    void fireCloseFile(long connectionId, String handle, int[] operationStatus);

    /**
     * The handler supplies the first match through handle, with the result in operationStatus.
     */
    void fireFindFirst(long connectionId, String path, int[] operationStatus, String[] handle);

    /**
     * fireFindNext returns only a status through operationStatus; this signature has no array for
     * a name.
     */
    void fireFindNext(long connectionId, String handle, int[] operationStatus);

    void fireFindClose(long connectionId, String handle, int[] operationStatus);

    void fireCreateDirectory(long connectionId, String folderPath, int[] operationStatus);

    void fireRenameFile(long connectionId, String oldFileName, String newFileName, int[] operationStatus);

    void fireRemove(long connectionId, String pathAndFileName, int[] operationStatus);

    /**
     * Attribute callbacks receive both a path and a handle, so the handler can work from either
     * one.
     */
    void fireRequestAttributes(long connectionId, String path, String handle, int[] operationStatus);

    void fireSetAttributes(long connectionId, String path, String handle, int[] operationStatus);

    /**
     * The translated path is returned through the absolutePath array.
     */
    void fireTranslatePath(long connectionId, String virtualPath, String[] absolutePath, int[] action);

    void fireNotification(String eventId, String eventParam);

    void fireError(int errorCode, String description);

    /**
     * Before callbacks answer through action, and After callbacks report through operationStatus.
     */
    void fireBeforeCreateDirectory(long connectionId, String path, int[] action);

    void fireAfterCreateDirectory(long connectionId, String path, int[] operationStatus);

    /**
     * Downloads and uploads have only Before callbacks here, with no After counterpart.
     */
    void fireBeforeDownloadFile(long connectionId, String path, int[] action);

    void fireBeforeRenameFile(long connectionId, String oldFileName, String newFileName, int[] action);

    void fireAfterRenameFile(long connectionId, String oldFileName, String newFileName, int[] operationStatus);

    void fireBeforeRemove(long connectionId, String path, int[] action);

    void fireAfterRemove(long connectionId, String path, int[] operationStatus);

    void fireBeforeRequestAttributes(long connectionId, String path, int[] action);

    void fireAfterRequestAttributes(long connectionId, String path, int[] operationStatus);

    void fireBeforeSetAttributes(long connectionId, String path, int[] action);

    void fireAfterSetAttributes(long connectionId, String path, int[] operationStatus);

    void fireBeforeUploadFile(long connectionId, String path, int[] action);

    /**
     * fireBeforeFind likewise has no After callback.
     */
    void fireBeforeFind(long connectionId, String folderPath, int[] action);

}
