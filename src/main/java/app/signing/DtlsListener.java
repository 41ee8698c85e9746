package app.signing;

/**
 * Datagram TLS callbacks; accept and abort are one-slot arrays the handler writes.
 */
public interface DtlsListener {
    void fireError(int errorCode, String description);
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void fireNotification(String eventID, String eventParam);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    /**
     * Host and identity are plain inputs, so no answer can be returned from this call.
     */
    void fireTLSPSK(String host, String identity);
    void fireTLSShutdown(String host);
}
