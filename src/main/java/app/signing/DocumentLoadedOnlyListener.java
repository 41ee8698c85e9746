package app.signing;

/**
 * A single reject slot for a loaded document.
 */
public interface DocumentLoadedOnlyListener {
    void fireDocumentLoaded(boolean[] reject);
}
