package app.signing;

/**
 * Certificate validation callbacks; the Before and After pairs bracket each step, and elapsedMs
 * carries time in milliseconds.
 */
public interface CertificateValidationListener {
    void fireAfterCertificateProcessing(String certType, int status, int elapsedMs);
    void fireAfterCertificateValidation(String certType, String mode, int status, int elapsedMs);
    void fireBeforeCACertificateDownload(String certType, String url);
    /**
     * Status is passed as text here, whereas the processing events pass an int.
     */
    void fireBeforeCRLDownload(String certType, String url, String status);
    void fireBeforeCertificateProcessing(String certType, int status, int elapsedMs);
    void fireBeforeCertificateValidation(String certType, String mode);
    void fireBeforeOCSPDownload(String certType, String url, String status);
    void fireCACertificateDownloaded(String certType, String source);
    void fireCACertificateNeeded(String certType);
    void fireCRLDownloaded(String certType, String url, String status);
    void fireCRLNeeded(String certType, String issuer);
    void fireError(int errorCode, String message);
    void fireNotification(String status, String detail);
}
