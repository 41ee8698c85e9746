/*
 * Relays chain element download callbacks to the signing engine unchanged; the status array is
 * passed as the same object, so values the engine writes reach the caller.
 */
package app.signing;

final class SignerChainElementDownloadForwarder implements ChainElementDownloadListener {
    public SignerChainElementDownloadForwarder(CadesSigningEngine owner) { this.owner = owner; }
    @Override public final void fireChainElementDownload(int index, java.lang.String url, java.lang.String certType, java.lang.String requestMethod, int[] status) { owner.forwardChainElementDownload(index, url, certType, requestMethod, status); }
    private final CadesSigningEngine owner;
}
