/*
 * Every method takes the connection id first; a handler refuses through reject[0], and
 * fireResourceAccess also offers a params array the handler can fill.
 */
package app.signing;

/**
 * HTTP server callbacks layered on WebSocketEvents; each request kind has its own reject slot.
 */
public interface HttpRequestListener extends WebSocketEvents {
    /**
     * Auth attempts here carry nonce, opaque and algorithm values alongside command and mode.
     */
    void fireAuthAttempt(long connectionId, String command, String mode, String nonce, String opaque, String algorithm, boolean[] reject);
    void fireCustomRequest(long connectionId, String command, String mode, boolean[] reject);
    void fireDeleteRequest(long connectionId, String command, boolean[] reject);
    /**
     * fireFileError and fireHeadersPrepared are notifications only and offer no slot for an
     * answer.
     */
    void fireFileError(long connectionId, String command, int transactionId);
    void fireGetRequest(long connectionId, String command, boolean[] reject);
    void fireHeadRequest(long connectionId, String command, boolean[] reject);
    void fireHeadersPrepared(long connectionId);
    void fireOptionsRequest(long connectionId, String command, boolean[] reject);
    void firePostRequest(long connectionId, String command, boolean[] reject);
    void firePutRequest(long connectionId, String command, boolean[] reject);
    void fireResourceAccess(long connectionId, String command, String mode, boolean[] reject, String[] params);
    void fireTraceRequest(long connectionId, String command, boolean[] reject);
}
