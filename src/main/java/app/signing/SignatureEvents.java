package app.signing;

/**
 * Callbacks raised while signatures are located and checked.
 */
public interface SignatureEvents {

    /**
     * The two stop arrays let the handler end processing on an invalid signature or on other
     * errors.
     */
    void fireSignatureFound(String signatureData, byte[] certificateData, byte[] chainData, boolean isAttribute, boolean[] stopOnInvalidSig, boolean[] stopOnOtherErrors);

    void fireSignatureValidated(String format, byte[] attachmentData, byte[] certificateData, int mode);

}
