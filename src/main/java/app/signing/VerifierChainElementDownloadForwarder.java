package app.signing;

/**
 * Relays chain element download requests to the verifier; the int array returns the handler's
 * value.
 */
final class VerifierChainElementDownloadForwarder implements ChainElementDownloadListener {
    public VerifierChainElementDownloadForwarder(CAdESVerifier owner) { this.owner = owner; }
    @Override public final void fireChainElementDownload(int param1, java.lang.String param2, java.lang.String param3, java.lang.String param4, int[] param5) { owner.reportChainElementDownloadAlt(param1, param2, param3, param4, param5); }
    private final CAdESVerifier owner;
}
