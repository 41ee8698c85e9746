/*
 * Relays chain-element-needed events to PdfSignatureValidator.forwardMessage, passing the kind and
 * both certificate RDNs unchanged, and keeps no state beyond its owner.
 */
package app.signing;

final class IndexedTextForwarder implements ChainElementNeededListener   {
    private final PdfSignatureValidator owner;

    public IndexedTextForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }

	@Override
	public final void fireChainElementNeeded(final int kind, final String certRDN, final String caCertRDN)   {
	    owner.forwardMessage(kind, certRDN, caCertRDN);
	}
}
