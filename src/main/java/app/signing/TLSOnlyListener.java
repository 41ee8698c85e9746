/*
 * TLS session callbacks plus errors; handlers answer validation through accept[0] and the
 * established or handshake calls through abort[0], while the PSK call is input only.
 */
package app.signing;

public interface TLSOnlyListener {
    void fireError(int errorCode, String description);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    void fireTLSPSK(String host, String hint);
    void fireTLSShutdown(String host);
}
