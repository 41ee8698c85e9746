package app.signing;

/**
 * PDF callbacks; index ties signature and timestamp events to one signature.
 */
public interface PdfEventListener {
    void fireChainElementDownload(int index, String url, String certType, String mode, int[] args);
    void fireChainElementNeeded(int index, String certType, String mode);
    /**
     * Takes index, type, status and depth, unlike the CMS form, which takes message and ids.
     */
    void fireChainValidated(int index, String certType, int status, int depth);
    void fireChainValidationProgress(String certType, String mode, String subject, int[] progress);
    void fireDocumentLoaded(boolean[] reject);
    void fireEncrypted(boolean direction, String command, byte[] document, byte[] content, boolean auto, boolean[] accept);
    void fireError(int errorCode, String message);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireNotification(String status, String detail);
    /**
     * Automatic and reject are both out-slots, set before a widget is drawn.
     */
    void firePreRenderWidget(boolean[] automatic, boolean[] reject);
    void fireSignatureFound(int index, String command, byte[] document, byte[] content, boolean auto, boolean[] accept, boolean[] reject);
    void fireSignatureValidated(int index, String command, byte[] document, byte[] content, int status);
    void fireTLSCertNeeded(String hostname, String requestUrl);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSShutdown(String reason);
    /**
     * Found events need accept or reject; validated events only report.
     */
    void fireTimestampFound(int index, String command, byte[] document, byte[] content, boolean auto, boolean[] accept, boolean[] reject);
    void fireTimestampRequest(String data, String tsa, String[] args, boolean[] accept);
    /**
     * Message and the three ints give the timestamp outcome for the signature at index.
     */
    void fireTimestampValidated(int index, String command, byte[] document, byte[] content, String message, int timestamp, int id, int globalId);
}
