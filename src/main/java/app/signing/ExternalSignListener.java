/*
 * Callbacks for external signing and the TLS session around it; signedData, accept and abort are
 * one-element arrays the handler writes, and the rest are notifications.
 */
package app.signing;

public interface ExternalSignListener {
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void fireNotification(String eventID, String eventParam);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    void fireTLSShutdown(String host);
}
