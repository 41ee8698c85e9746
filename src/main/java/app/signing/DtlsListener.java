package app.signing;

/**
 * Datagram TLS callbacks; accept and reject are one-slot arrays the handler writes.
 */
public interface DtlsListener {
    void fireError(int errorCode, String message);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireNotification(String notification, String detail);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    /**
     * Identity and key are plain inputs, so no answer can be returned from this call.
     */
    void fireTLSPSK(String identity, String key);
    void fireTLSShutdown(String reason);
}
