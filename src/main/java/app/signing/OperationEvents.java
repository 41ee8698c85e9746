package app.signing;

/**
 * Callbacks for file operations run over TLS connections.
 */
public interface OperationEvents {

    /**
     * WebDAVClientComponent.reportErrors calls it once for each entry of the error list,
     * with its URL, status, error and description.
     */
    void fireOperationError(String URL, String status, String error, String description);

    void fireTLSCertValidate(String serverHost, String certificate, boolean[] accept);

    void fireTLSPSK(String hint, String identity);

    void fireTLSEstablished(String version, String cipherSuite, String curveType, byte[] keyExchange, boolean[] bulkCipher);

    void fireTLSShutdown(String connectionId);

    void fireTLSHandshake(String sessionId, boolean[] haveIt);

    void fireProgress(long current, long max, boolean[] cancel);

    void fireExternalSign(String hashAlgorithm, String middleware, String endpoint, String resultCode, String[] resultData);

    void fireError(int errorCode, String errorMessage);

    void fireListEntry(String entry);

}
