package app.signing;

/**
 * TLS lifecycle and errors only; handshake answers come through accept[0].
 */
public interface TLSOnlyListener {
    void fireError(int errorCode, String message);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSPSK(String identity, String key);
    void fireTLSShutdown(String reason);
}
