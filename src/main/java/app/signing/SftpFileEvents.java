package app.signing;

/**
 * Per-operation callbacks for an SFTP file server.
 */
public interface SftpFileEvents {

    /**
     * Before and After pairs wrap each operation. Every one-element int array passes a result code
     * from the handler back to the server, so that a handler can refuse or override the operation.
     */
    void fireSessionEstablished(long handle);

    void fireSessionClosed(long clientLength);

    void fireAuthAttempt(long packageId, String packageVersion, int trustLevel, boolean[] willVerify);

    void fireAuthPublicKey(long clientId, String clientAddress, boolean[] isAuthorized);

    /**
     * The handler sets isAuthorized and may flag authError to report a failure during the check.
     */
    void fireAuthPassword(long clientId, String clientIP, String clientPort, boolean[] isAuthorized, boolean[] authError);

    void fireAuthSucceeded(long clientId, String username, int clientMode);

    void fireAuthFailed(long packageId, String packageVersion, int trustLevel);

    void fireConnect(long clientId, String username, int sessionCount);

    void fireDisconnect(long clientId);

    void fireAccept(String serverIP, int serverPort, boolean[] authResult);

    /**
     * The handler returns an open result and may also supply file data through the string array.
     */
    void fireOpenFile(long clientHandle, String filePath, int fileOffset, int fileSize, int[] openResult, String[] fileData);

    void fireReadFile(long clientHandle, String filePath, long fileSize, int offset, int[] readResult);

    void fireWriteFile(long clientHandle, String filePath, long fileSize, int[] readResult);

    void fireCloseFile(long clientHandle, String filePath, int[] closeResult);

    /**
     * The handler supplies the first match through fileData together with a find result.
     */
    void fireFindFirst(long clientId, String searchPath, int[] findResult, String[] fileData);

    void fireFindNext(long clientHandle, String searchPath, int[] findResult);

    void fireFindClose(long clientHandle, String searchPath, int[] findResult);

    void fireCreateDirectory(long clientHandle, String searchPath, int[] findResult);

    void fireRenameFile(long clientHandle, String oldName, String newName, int[] renameResult);

    void fireRemove(long clientHandle, String oldName, int[] removeResult);

    void fireRequestAttributes(long clientHandle, String oldName, String newName, int[] renameResult);

    void fireSetAttributes(long clientHandle, String oldName, String newName, int[] renameResult);

    /**
     * The translated path is returned through the newName array.
     */
    void fireTranslatePath(long clientHandle, String oldName, String[] newName, int[] renameResult);

    void fireNotification(String eventType, String details);

    void fireError(int errorCode, String errorMessage);

    void fireBeforeCreateDirectory(long clientHandle, String searchPath, int[] removeResult);

    void fireAfterCreateDirectory(long clientHandle, String searchPath, int[] removeResult);

    void fireBeforeDownloadFile(long clientHandle, String fileText, int[] removeResult);

    void fireBeforeRenameFile(long clientHandle, String oldName, String newName, int[] renameResult);

    void fireAfterRenameFile(long clientHandle, String oldName, String newName, int[] renameResult);

    void fireBeforeRemove(long clientHandle, String oldName, int[] removeResult);

    void fireAfterRemove(long clientHandle, String oldName, int[] removeResult);

    void fireBeforeRequestAttributes(long clientHandle, String oldName, int[] renameResult);

    void fireAfterRequestAttributes(long clientHandle, String oldName, int[] renameResult);

    void fireBeforeSetAttributes(long clientHandle, String oldName, int[] removeResult);

    void fireAfterSetAttributes(long clientHandle, String oldName, int[] removeResult);

    void fireBeforeUploadFile(long clientHandle, String oldName, int[] removeResult);

    void fireBeforeFind(long clientHandle, String oldName, int[] removeResult);

}
