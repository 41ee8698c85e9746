package app.signing;

/**
 * Server status callbacks; the TLS events carry only connectionId.
 */
public interface ServerStatusListener {
    void fireAccept(String hostname, int port, boolean[] accept);
    void fireAuthAttempt(long connectionId, String command, String mode, String nonce, String opaque, String algorithm, boolean[] reject);
    void fireConnect(long connectionId, String hostname, int port);
    void fireDisconnect(long connectionId);
    void fireError(long connectionId, int timestamp, String globalId);
    void fireNotification(String status, String detail);
    /**
     * The int[] and String[] parameters are out-slots, so the handler writes the status reply.
     */
    void fireStatusRequest(long connectionId, String command, byte[] document, byte[] content, byte[] auto, int[] accept, int[] reject, String[] info, String[] details, String[] connected);
    void fireTLSCertValidate(long connectionId, boolean[] reject);
    void fireTLSEstablished(long connectionId);
    void fireTLSShutdown(long connectionId);
}
