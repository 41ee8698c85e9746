package app.signing;

/**
 * Callbacks for a timestamp server, keyed by client id.
 */
public interface TimestampServerEvents {

    void fireAccept(String clientIP, int clientPort, boolean[] accept);

    void fireConnect(long clientId, String clientIP, int clientPort);

    void fireDisconnect(long clientId);

    void fireError(long clientId, int errorCode, String errorMessage);

    void fireNotification(String eventType, String details);

    void fireTLSCertValidate(long handle, boolean[] isValid);

    void fireTLSEstablished(long clientId);

    void fireTLSShutdown(long clientId);

    void fireAuthAttempt(long clientId, String certCheckDomain, String clientIdentity, String password, String hint, String algorithms, boolean[] resumeAvailable);

    /**
     * The enforce array and attachments are out-parameters filled by the handler.
     */
    void fireTimestampRequest(long clientId, String url, byte[] prior, String[] attachments, boolean[] enforce);

}
