package app.signing;

/**
 * Raw socket callbacks keyed by connectionID; TLS events carry only the id and no details.
 */
public interface SocketDataListener {
    void fireAccept(String remoteAddress, int remotePort, boolean[] accept);
    void fireData(long connectionID, byte[] buffer);
    void fireError(long connectionID, int errorCode, String description);
    void fireNotification(String type, String message);
    void firePlainData(long connectionID, byte[] buffer);
    void fireTLSCertValidate(long connectionID, boolean[] accept);
    void fireTLSEstablished(long connectionID);
    void fireTLSHandshake(long connectionID, String serverName, boolean[] abort);
    /**
     * psk[0] and ciphersuite[0] are filled by the handler to supply the pre-shared key.
     */
    void fireTLSPSK(long connectionID, String identity, String[] psk, String[] ciphersuite);
    void fireTLSShutdown(long connectionID);
}
