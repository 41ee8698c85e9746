/*
 * Relays chain element download callbacks to the verifier's reportChainElementDownloadAlt, passing
 * the status array itself so values the verifier stores reach the caller.
 */
package app.signing;

final class VerifierChainElementDownloadForwarder implements ChainElementDownloadListener {
    public VerifierChainElementDownloadForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireChainElementDownload(int index, java.lang.String url, java.lang.String certType, java.lang.String requestMethod, int[] status) { owner.reportChainElementDownloadAlt(index, url, certType, requestMethod, status); }
    private final CAdESVerifier owner;
}
