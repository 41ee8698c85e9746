package app.signing;

/**
 * Callbacks for an SFTP server session, from connection through resource access.
 */
public interface SftpEvents {

    void fireSessionEstablished(long sessionId, String connectionId);

    void fireSessionClosed(long sessionId);

    void fireSessionStageChanged(long sessionId, String connectionId, String stageName);

    void fireConnect(long sessionId, String connectionId, int serverKeyAction);

    void fireDisconnect(long connectionId);

    void fireAccept(String clientVersion, int command, boolean[] isVerified);

    void fireError(int errorCode, String errorMessage);

    void fireNotification(String eventType, String details);

    void fireMetadataRequest(long connectionId, String[] metadata);

    /**
     * The int arrays carry a result code back from the handler to the caller.
     */
    void fireResourceOpen(long sessionId, String url, int[] result);

    void fireResourceClose(long fileHandle);

    /**
     * The result array returns the outcome of the read to the caller.
     */
    void fireResourceRead(long fileHandle, int size, int[] result);

    void fireAssertionCreated(long id, int clientId, String domain, String[] assertion);

    void fireAssertionReceived(long sessionId, int statusCode, String[] assertionData);

}
