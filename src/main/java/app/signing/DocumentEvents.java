package app.signing;

/**
 * Chain events extended with document and reference callbacks.
 */
public interface DocumentEvents extends ChainEvents {

    void fireResolveReference(int id, String reference);

    void fireReferenceValidated(int id, String reference, String validationResult, String validationDetails, boolean valid);

    void fireDocumentLoaded(boolean[] isId);

}
