/*
 * Server-side callbacks keyed by a long connection ID for connect, disconnect, errors, TLS stages,
 * raw data and external signing, plus accept and notification callbacks keyed by address or event
 * ID; array parameters carry the handler's answers back.
 */
package app.signing;

public interface WebSocketEvents {

    void fireAccept(String remoteAddress, int remotePort, boolean[] accept);

    void fireConnect(long connectionID, String remoteAddress, int remotePort);

    void fireDisconnect(long connectionID);

    void fireError(long connectionID, int errorCode, String description);

    void fireNotification(String eventID, String eventParam);

    /**
     * The handler sets accept to accept or reject the peer certificate.
     */
    void fireTLSCertValidate(long connectionID, boolean[] accept);

    /**
     * psk and ciphersuite are arrays the handler can write into for the caller to read.
     */
    void fireTLSPSK(long connectionID, String identity, String[] psk, String[] ciphersuite);

    void fireTLSEstablished(long connectionID);

    void fireTLSShutdown(long connectionID);

    void fireTLSHandshake(long connectionID, String serverName, boolean[] abort);

    void fireData(long connectionID, byte[] buffer);

    /**
     * signedData returns the handler's signing result to the caller.
     */
    void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData);

}
