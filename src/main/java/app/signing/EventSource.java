package app.signing;

/**
 * Callback contract for a document fetch; array parameters such as cancel, reject and accept are
 * single-slot out-parameters the handler writes to answer the caller.
 */
public interface EventSource {
    void fireCookie(String cookie);
    void fireDocumentBegin();
    void fireDocumentEnd();
    void fireError(int code, String message);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireHeadersPrepared();
    void fireHeadersReceived();
    void fireNotification(String message, String hint);
    /**
     * Setting cancel[0] in the handler is the only way shown to stop the transfer from inside a
     * progress callback.
     */
    void fireProgress(long current, long total, boolean[] cancel);
    void fireRedirection(String url, String[] headers, boolean[] reject);
    void fireTLSCertValidate(String certificate, String chain, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] peers, boolean[] accept);
    void fireTLSHandshake(String hostname, boolean[] accept);
    void fireTLSPSK(String identity, String key);
    void fireTLSShutdown(String reason);
}
