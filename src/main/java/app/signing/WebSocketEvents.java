package app.signing;

/**
 * Server-side callbacks keyed by client id.
 */
public interface WebSocketEvents {

    /**
     * The handler sets accept to decide whether the incoming connection is taken.
     */
    void fireAccept(String clientIP, int clientPort, boolean[] accept);

    void fireConnect(long clientId, String clientIP, int clientPort);

    void fireDisconnect(long clientId);

    void fireError(long clientId, int errorCode, String errorMessage);

    void fireNotification(String eventType, String details);

    /**
     * The handler sets isValid to accept or reject the peer certificate.
     */
    void fireTLSCertValidate(long handle, boolean[] isValid);

    void fireTLSPSK(long serverHandle, String certCheckDomain, String[] certHostName, String[] username);

    void fireTLSEstablished(long clientId);

    void fireTLSShutdown(long clientId);

    void fireTLSHandshake(long clientId, String realmId, boolean[] alpn);

    void fireData(long clientId, byte[] httpData);

    void fireExternalSign(long serverHandle, String certCheckDomain, String certHostName, String credentials, String password, String[] extraInfo);

}
