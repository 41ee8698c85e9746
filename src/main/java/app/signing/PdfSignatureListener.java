package app.signing;

/**
 * Like PdfEventListener but without external sign, widget and timestamp request events.
 */
public interface PdfSignatureListener {
    void fireChainElementDownload(int index, String url, String certType, String mode, int[] args);
    void fireChainElementNeeded(int index, String certType, String mode);
    /**
     * Depth is the chain length validated for the signature at index.
     */
    void fireChainValidated(int index, String certType, int status, int depth);
    void fireChainValidationProgress(String certType, String mode, String subject, int[] progress);
    void fireDocumentLoaded(boolean[] reject);
    void fireEncrypted(boolean direction, String command, byte[] document, byte[] content, boolean auto, boolean[] accept);
    void fireError(int errorCode, String message);
    void fireNotification(String status, String detail);
    /**
     * Index matches the later fireSignatureValidated call for the same signature.
     */
    void fireSignatureFound(int index, String command, byte[] document, byte[] content, boolean auto, boolean[] accept, boolean[] reject);
    void fireSignatureValidated(int index, String command, byte[] document, byte[] content, int status);
    void fireTLSCertNeeded(String hostname, String requestUrl);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSShutdown(String reason);
    void fireTimestampFound(int index, String command, byte[] document, byte[] content, boolean auto, boolean[] accept, boolean[] reject);
    void fireTimestampValidated(int index, String command, byte[] document, byte[] content, String message, int timestamp, int id, int globalId);
}
