/*
 * Adds reference resolution, per-reference digest results and a cancellable document-loaded
 * callback to ChainEvents.
 */
package app.signing;

public interface DocumentEvents extends ChainEvents {

    void fireResolveReference(int referenceIndex, String uri);

    void fireReferenceValidated(int referenceIndex, String id, String uri, String refType, boolean digestValid);

    void fireDocumentLoaded(boolean[] cancel);

}
