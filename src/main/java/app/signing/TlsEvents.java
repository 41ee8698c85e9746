/*
 * Client-side TLS stage callbacks keyed by host, plus errors, notifications and external signing;
 * the accept, abort and signedData arrays return the handler's answers.
 */
package app.signing;

public interface TlsEvents {

    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);

    void fireTLSPSK(String host, String hintStr);

    void fireTLSEstablished(String host, String version, String cipherSuite, byte[] connId, boolean[] abort);

    void fireTLSShutdown(String host);

    void fireTLSHandshake(String host, boolean[] abort);

    void fireError(int errorCode, String description);

    void fireNotification(String eventID, String eventParam);

    /**
     * signedData holds the handler's result for the caller to read.
     */
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);

}
