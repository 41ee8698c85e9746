/*
 * Callback contract for certificate chain validation and the TLS and timestamp traffic around it.
 * Handlers answer through one-element arrays: int action slots on chain download and progress, a
 * String slot for an external signature, and boolean accept or abort slots during TLS. Calls
 * without an array, such as fireChainElementNeeded and fireTLSShutdown, are notifications only.
 */
package app.signing;

public interface ChainValidationListener {
    void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action);
    void fireChainElementNeeded(int kind, String certRDN, String caCertRDN);
    void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action);
    void fireError(int errorCode, String description);
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void fireNotification(String eventID, String eventParam);
    void fireTLSCertNeeded(String host, String caNames);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    void fireTLSShutdown(String host);
    /**
     * The handler answers through response[0], an array so that the handler can hand the response
     * back to the caller.
     */
    void fireTimestampRequest(String tsa, String request, String[] response, boolean[] suppressDefault);
}
