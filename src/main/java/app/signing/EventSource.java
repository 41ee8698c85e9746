package app.signing;

/**
 * Callback contract for a document fetch; array parameters such as cancel, allow and accept are
 * single-slot out-parameters the handler writes to answer the caller.
 */
public interface EventSource {
    void fireCookie(String cookieText);
    void fireDocumentBegin();
    void fireDocumentEnd();
    void fireError(int errorCode, String description);
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void fireHeadersPrepared();
    void fireHeadersReceived();
    void fireNotification(String eventID, String eventParam);
    /**
     * Setting cancel[0] in the handler is the only way shown to stop the transfer from inside a
     * progress callback.
     */
    void fireProgress(long total, long current, boolean[] cancel);
    void fireRedirection(String oldURL, String[] newURL, boolean[] allow);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    void fireTLSPSK(String host, String hint);
    void fireTLSShutdown(String host);
}
