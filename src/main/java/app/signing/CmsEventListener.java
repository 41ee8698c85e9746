package app.signing;

/**
 * CMS events without an index; found events carry validate slots for the signature or timestamp
 * and for the chain.
 */
public interface CmsEventListener {
    void fireRecipientFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound);
    void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain);
    void fireSignatureValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult);
    void fireTimestampFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain);
    void fireTimestampValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails);
}
