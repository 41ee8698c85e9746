/*
 * Reports certificate validation steps as plain notifications. Every method takes only Strings and
 * ints and returns void, so a handler can watch downloads and outcomes but cannot answer, skip or
 * cancel through these calls.
 */
package app.signing;

/**
 * Certificate validation callbacks; the Before and After pairs bracket each step.
 */
public interface CertificateValidationListener {
    void fireAfterCertificateProcessing(String cert, int validity, int validationDetails);
    void fireAfterCertificateValidation(String cert, String caCert, int validity, int validationDetails);
    void fireBeforeCACertificateDownload(String cert, String location);
    void fireBeforeCRLDownload(String cert, String caCert, String location);
    void fireBeforeCertificateProcessing(String cert, int validity, int validationDetails);
    /**
     * Only the cert and CA cert are passed here; validity and details arrive with the matching
     * After call.
     */
    void fireBeforeCertificateValidation(String cert, String caCert);
    void fireBeforeOCSPDownload(String cert, String caCert, String location);
    void fireCACertificateDownloaded(String cert, String location);
    void fireCACertificateNeeded(String cert);
    void fireCRLDownloaded(String cert, String caCert, String location);
    void fireCRLNeeded(String cert, String caCert);
    void fireError(int errorCode, String description);
    void fireNotification(String eventID, String eventParam);
}
