package app.signing;

/**
 * ChainEvents plus a cancel slot for a loaded document.
 */
public interface DocumentLoadedListener extends ChainEvents {
    void fireDocumentLoaded(boolean[] cancel);
}
