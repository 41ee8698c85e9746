/*
 * Server callbacks, mostly keyed by a long connection ID: accept, connect, TLS stages, HTTP
 * authentication, errors and timestamp requests, with boolean and String arrays carrying the
 * handler's answers back.
 */
package app.signing;

public interface TimestampServerEvents {

    void fireAccept(String remoteAddress, int remotePort, boolean[] accept);

    void fireConnect(long connectionID, String remoteAddress, int remotePort);

    void fireDisconnect(long connectionID);

    void fireError(long connectionId, int errorCode, String description);

    void fireNotification(String eventID, String eventParam);

    void fireTLSCertValidate(long connectionID, boolean[] accept);

    void fireTLSEstablished(long connectionID);

    void fireTLSShutdown(long connectionID);

    /**
     * allow returns the handler's answer for the given method, URI and credentials.
     */
    void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow);

    /**
     * The time and accept arrays are out-parameters filled by the handler.
     */
    void fireTimestampRequest(long connectionId, String hashAlgorithm, byte[] messageImprint, String[] time, boolean[] accept);

}
