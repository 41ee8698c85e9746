/*
 * Relays each chain-element download callback unchanged to the delegate's
 * reportChainElementDownloadAlt; args is passed as the same array object, so values the delegate
 * writes reach the caller.
 */
package app.signing;

final class ForwardingSinkWithArray implements ChainElementDownloadListener {
    private final SignatureValidator delegate;

    public ForwardingSinkWithArray(SignatureValidator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void fireChainElementDownload(int index, String url, String certType, String mode, int[] args) {
        delegate.reportChainElementDownloadAlt(index, url, certType, mode, args);
    }
}
