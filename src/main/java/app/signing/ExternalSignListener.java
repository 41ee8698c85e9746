package app.signing;

/**
 * External signing plus TLS status callbacks, with no error event.
 */
public interface ExternalSignListener {
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireNotification(String status, String detail);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSShutdown(String reason);
}
