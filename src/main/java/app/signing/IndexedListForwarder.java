/*
 * Relays chain-element download events to PdfSignatureValidator.forwardChainInfo unchanged,
 * passing the same action array instance so any element the owner sets reaches the event source.
 */
package app.signing;

final class IndexedListForwarder implements ChainElementDownloadListener   {
    private final PdfSignatureValidator owner;

    public IndexedListForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireChainElementDownload(final int kind, final String certRDN, final String caCertRDN, final String url, final int[] action)    {
	    owner.forwardChainInfo(kind, certRDN, caCertRDN, url, action);
	}
}
