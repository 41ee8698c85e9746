package app.signing;

/**
 * Chain validation callbacks; the int[] and boolean[] parameters are out-slots the handler may
 * write to steer the validation.
 */
public interface ChainValidationListener {
    void fireChainElementDownload(int index, String url, String certType, String mode, int[] args);
    void fireChainElementNeeded(int index, String certType, String mode);
    void fireChainValidationProgress(String certType, String mode, String subject, int[] progress);
    void fireError(int errorCode, String message);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireNotification(String status, String detail);
    void fireTLSCertNeeded(String hostname, String requestUrl);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSShutdown(String reason);
    /**
     * The handler answers through accept[0]; args is an array so that the handler can hand values
     * back to the caller.
     */
    void fireTimestampRequest(String data, String tsa, String[] args, boolean[] accept);
}
