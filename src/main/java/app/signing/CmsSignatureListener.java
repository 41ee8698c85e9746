package app.signing;

/**
 * Callbacks for CMS signature processing; the signature and timestamp events come as found,
 * processed and validated steps, each with a reject slot.
 */
public interface CmsSignatureListener {
    void fireChainElementDownload(int index, String url, String certType, String mode, int[] args);
    void fireChainElementNeeded(int index, String certType, String mode);
    void fireChainValidated(String message, int timestamp, int id);
    void fireChainValidationProgress(String certType, String mode, String subject, int[] progress);
    void fireError(int errorCode, String message);
    /**
     * Index identifies the signature across the later processed and validated calls, so handlers
     * can correlate them.
     */
    void fireSignatureFound(int index, String command, byte[] document, byte[] content, boolean auto, boolean embedded, boolean[] accept, boolean[] reject);
    void fireSignatureProcessed(int index, int timestamp, int globalId, boolean result, boolean[] reject);
    void fireSignatureValidated(int index, boolean[] reject);
    void fireTLSCertNeeded(String hostname, String requestUrl);
    void fireTLSCertValidate(String certificate, String message, boolean[] reject);
    void fireTLSEstablished(String version, String cipher, String info, byte[] details, boolean[] accept);
    void fireTLSHandshake(String reserved, boolean[] accept);
    void fireTLSShutdown(String reason);
    /**
     * Unlike fireSignatureFound, document is a String here, so handlers cannot share one byte[]
     * path for both.
     */
    void fireTimestampFound(int index, String command, String document, byte[] content, byte[] signature, boolean pkcs7, boolean policy, boolean[] accept, boolean[] reject);
    void fireTimestampProcessed(int index, int timestamp, int globalId, boolean result, boolean[] reject);
    void fireTimestampValidated(int index, boolean[] reject);
}
