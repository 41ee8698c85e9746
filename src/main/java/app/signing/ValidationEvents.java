/*
 * Adds message loading, reference resolution and reference validation callbacks to ChainEvents.
 */
package app.signing;

public interface ValidationEvents extends ChainEvents {

    void fireMessageLoaded(boolean[] valid);

    void fireResolveReference(int id, String reference);

    void fireReferenceValidated(int id, String reference, String validationResult, String validationDetails, boolean valid);

}
