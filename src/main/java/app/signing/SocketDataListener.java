package app.signing;

/**
 * Raw socket callbacks keyed by socketId; TLS events carry only the id and no details.
 */
public interface SocketDataListener {
    void fireAccept(String hostname, int port, boolean[] accept);
    void fireData(long socketId, byte[] buffer);
    void fireError(long socketId, int timestamp, String globalId);
    void fireNotification(String status, String detail);
    void firePlainData(long socketId, byte[] data);
    void fireTLSCertValidate(long socketId, boolean[] reject);
    void fireTLSEstablished(long socketId);
    void fireTLSHandshake(long socketId, String hostname, boolean[] accept);
    /**
     * Identity[0] and key[0] are filled by the handler to supply the pre-shared key.
     */
    void fireTLSPSK(long socketId, String request, String[] identity, String[] key);
    void fireTLSShutdown(long socketId);
}
