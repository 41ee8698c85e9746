package app.signing;

/**
 * ChainEvents plus a reject slot for a loaded document.
 */
public interface DocumentLoadedListener extends ChainEvents {
    void fireDocumentLoaded(boolean[] reject);
}
