/*
 * Callback contract for checking CMS signatures, including the chain and TLS traffic the check may
 * need. A handler steers the work through one-element arrays: int action slots for chain elements,
 * validate slots when a signature or timestamp is found, proceed slots after it, and accept or
 * abort slots during TLS.
 */
package app.signing;

/**
 * Callbacks for CMS signature processing; the signature and timestamp events come as found,
 * processed and validated steps; the processed and validated steps carry a proceed slot.
 */
public interface CmsSignatureListener {
    void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action);
    void fireChainElementNeeded(int kind, String certRDN, String caCertRDN);
    void fireChainValidated(String subjectRDN, int validationResult, int validationDetails);
    void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action);
    void fireError(int errorCode, String description);
    /**
     * Unlike the index-free CMS form, this one adds scope and a last flag, and the two validate
     * slots let the handler choose which checks run for this signature.
     */
    void fireSignatureFound(int scope, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean last, boolean[] validateSignature, boolean[] validateChain);
    void fireSignatureProcessed(int validationResult, int chainValidationResult, int chainValidationDetails, boolean last, boolean[] proceed);
    void fireSignatureValidated(int validationResult, boolean[] proceed);
    void fireTLSCertNeeded(String host, String caNames);
    void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept);
    void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort);
    void fireTLSHandshake(String host, boolean[] abort);
    void fireTLSShutdown(String host);
    /**
     * Carries timestampType and time in addition to the fields given when a signature is found.
     */
    void fireTimestampFound(int timestampType, String time, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean last, boolean[] validateTimestamp, boolean[] validateChain);
    void fireTimestampProcessed(int validationResult, int chainValidationResult, int chainValidationDetails, boolean last, boolean[] proceed);
    void fireTimestampValidated(int validationResult, boolean[] proceed);
}
