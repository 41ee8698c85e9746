package app.signing;

/**
 * Adds a document-loaded gate to ChainEvents; setting cancel[0] stops further work.
 */
public interface DocumentLoadedSignListener extends ChainEvents {
    void fireDocumentLoaded(boolean[] cancel);
    void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData);
    void fireTimestampRequest(String tsa, String request, String[] response, boolean[] suppressDefault);
}
