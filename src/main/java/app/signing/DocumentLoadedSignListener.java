package app.signing;

/**
 * Adds a document-loaded gate to ChainEvents; setting reject[0] stops further work.
 */
public interface DocumentLoadedSignListener extends ChainEvents {
    void fireDocumentLoaded(boolean[] reject);
    void fireExternalSign(String command, String message, String extra, String stage, String[] params);
    void fireTimestampRequest(String data, String tsa, String[] args, boolean[] accept);
}
