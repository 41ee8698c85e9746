/*
 * Callbacks for a certificate status server: connection life cycle, auth, TLS and status requests.
 * fireStatusRequest passes the certificate identifiers by value and takes the whole answer through
 * arrays: certStatus, reason, revocationTime, thisUpdate and nextUpdate.
 */
package app.signing;

public interface ServerStatusListener {
    void fireAccept(String remoteAddress, int remotePort, boolean[] accept);
    void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow);
    void fireConnect(long connectionID, String remoteAddress, int remotePort);
    void fireDisconnect(long connectionID);
    void fireError(long connectionId, int errorCode, String description);
    void fireNotification(String eventID, String eventParam);
    void fireStatusRequest(long connectionId, String hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] certificateSerial, int[] certStatus, int[] reason, String[] revocationTime, String[] thisUpdate, String[] nextUpdate);
    void fireTLSCertValidate(long connectionID, boolean[] accept);
    void fireTLSEstablished(long connectionID);
    void fireTLSShutdown(long connectionID);
}
