/*
 * Server-side callbacks, mostly keyed by a long connection ID: accept, connect, session setup and
 * close, credential checks, assertions, metadata, errors and notifications.
 */
package app.signing;

public interface SshTunnelEvents {

    void fireSessionEstablished(long connectionID, String username);

    void fireSessionClosed(long connectionID);

    void fireConnect(long connectionId, String remoteAddress, int remotePort);

    void fireDisconnect(long connectionID);

    void fireAccept(String remoteAddress, int remotePort, boolean[] accept);

    /**
     * The handler answers through accept after it has seen the username, password and body.
     */
    void fireVerifyCredentials(long connectionID, String username, String password, String body, boolean[] accept);

    void fireNotification(String eventID, String eventParam);

    void fireError(int errorCode, String description);

    void fireAssertionCreated(long connectionID, int assertionOrigin, String assertionType, String[] content);

    void fireAssertionReceived(long connectionID, int assertionOrigin, String[] content);

    /**
     * metadata is an array, so the handler can return content through it.
     */
    void fireMetadataRequest(long connectionID, String[] metadata);

}
