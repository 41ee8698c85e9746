package app.signing;

/**
 * Relays chain element download requests to the signer; the int array lets the handler return a
 * value.
 */
final class SignerChainElementDownloadForwarder implements ChainElementDownloadListener {
    public SignerChainElementDownloadForwarder(CadesSigner2 owner) { this.owner = owner; }
    @Override public final void fireChainElementDownload(int param1, java.lang.String param2, java.lang.String param3, java.lang.String param4, int[] param5) { owner.forwardChainElementDownload(param1, param2, param3, param4, param5); }
    private final CadesSigner2 owner;
}
