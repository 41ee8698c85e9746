/*
 * Offers the same PDF callbacks as PdfEventListener without external signing, timestamp requests
 * or widget rendering, so a handler that only checks signatures need not implement those. The
 * index ties each signature, timestamp and chain event to one signature, and handlers answer
 * through cancel, skipThis, validate and action slots.
 */
package app.signing;

public interface PdfSignatureListener {
    void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String url, int[] action);
    void fireChainElementNeeded(int kind, String certRDN, String caCertRDN);
    /**
     * The validation result and details are those of the chain of the signature at index.
     */
    void fireChainValidated(int index, String subjectRDN, int validationResult, int validationDetails);
    void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action);
    void fireDocumentLoaded(boolean[] cancel);
    void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis);
    void fireError(int errorCode, String description);
    void fireNotification(String eventID, String eventParam);
    /**
     * validateSignature[0] and validateChain[0] let the handler choose which checks run for the
     * signature at index.
     */
    void fireSignatureFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain);
    void fireSignatureValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult);
    void fireTLSCertNeeded(String host, String caNames);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    void fireTLSShutdown(String host);
    void fireTimestampFound(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain);
    /**
     * Timestamp outcome for the signature at index, with its time, result and chain result and
     * details.
     */
    void fireTimestampValidated(int index, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails);
}
