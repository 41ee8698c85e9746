/*
 * Callbacks for loading a document, finding and validating signatures and references, errors and
 * notifications; boolean arrays return the handler's answers.
 */
package app.signing;

public interface PdfEvents {

    void fireDocumentLoaded(boolean[] flagsSet);

    /**
     * The two stop arrays let the handler write its answers back to the caller.
     */
    void fireSignatureFound(int min, String sig_name, byte[] signCert, byte[] signature, boolean isAttribute, boolean[] stopOnInvalidSig, boolean[] stopOnOtherErrors);

    void fireSignatureValidated(int min, String sig_name, byte[] signCert, byte[] originalBuffer, int mode);

    void fireResolveReference(int min, String reference);

    void fireReferenceValidated(int min, String URI, String refType, String message, boolean fullyIndexed);

    void fireError(int errorCode, String errorMessage);

    void fireNotification(String eventType, String details);

}
