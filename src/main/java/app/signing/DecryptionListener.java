package app.signing;

/**
 * Decryption callbacks; the found event lets the handler choose what to validate.
 */
public interface DecryptionListener {
    void fireChainValidated(String subjectRDN, int validationResult, int validationDetails);
    void fireDecryptionInfoNeeded(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID);
    void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain);
    void fireSignatureValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult);
}
