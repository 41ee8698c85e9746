/*
 * Extends WebSocketEvents with per-client text, binary, keep-alive, GET and authentication
 * callbacks, several of which answer through boolean arrays.
 */
package app.signing;

public interface HttpServerEvents extends WebSocketEvents {

    void fireTextData(long handle, String text, boolean isSuperset);

    void fireKeepAliveResponse(long clientId);

    void fireBinaryData(long clientId, byte[] body, boolean ssldemo);

    void fireGetRequest(long handle, String path, boolean[] flag);

    /**
     * resumeAvailable carries the handler's answer back to the caller.
     */
    void fireAuthAttempt(long clientId, String certCheckDomain, String clientIdentity, String password, String hint, String algorithms, boolean[] resumeAvailable);

}
