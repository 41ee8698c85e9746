package app.signing;

/**
 * TLS lifecycle callbacks, plus error, notification and external signing events.
 */
public interface TlsEvents {

    void fireTLSCertValidate(String sessionId, String certificate, boolean[] accept);

    void fireTLSPSK(String hint, String identity);

    /**
     * The boolean array is an out-parameter set by the handler.
     */
    void fireTLSEstablished(String version, String cipherSuite, String curveType, byte[] keyExchange, boolean[] extendedMasterSecret);

    void fireTLSShutdown(String connectionId);

    void fireTLSHandshake(String sessionId, boolean[] haveIt);

    void fireError(int errorCode, String errorMessage);

    void fireNotification(String eventType, String details);

    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

}
