/*
 * Callbacks for a server-side connection lifecycle: accept, connect, session stages, resource
 * open, read and close, assertions, metadata, errors and notifications, with most keyed by a long
 * connection ID.
 */
package app.signing;

public interface SftpEvents {

    void fireSessionEstablished(long connectionID, String username);

    void fireSessionClosed(long connectionID);

    void fireSessionStageChanged(long connectionID, String session, String stage);

    void fireConnect(long connectionID, String remoteAddress, int remotePort);

    void fireDisconnect(long connectionID);

    /**
     * accept is an array, so the handler can write its answer back to the caller.
     */
    void fireAccept(String remoteAddress, int remotePort, boolean[] accept);

    void fireError(int errorCode, String description);

    void fireNotification(String evId, String data);

    void fireMetadataRequest(long connectionID, String[] data);

    /**
     * operationStatus returns the handler's result to the caller once the call ends.
     */
    void fireResourceOpen(long connectionID, String URL, int[] operationStatus);

    void fireResourceClose(long connectionID);

    /**
     * The operationStatus array returns the outcome of the read to the caller.
     */
    void fireResourceRead(long connectionID, int size, int[] operationStatus);

    /**
     * content is an array the handler can write into; fireAssertionReceived passes it the same
     * way.
     */
    void fireAssertionCreated(long connectionID, int assertionOrigin, String assertionType, String[] content);

    void fireAssertionReceived(long connectionID, int assertionOrigin, String[] content);

}
