package app.signing;

/**
 * A single cancel slot for a loaded document.
 */
public interface DocumentLoadedOnlyListener {
    void fireDocumentLoaded(boolean[] cancel);
}
