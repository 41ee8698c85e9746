package app.signing;

/**
 * Passes the kind and both strings to the owner.
 */
final class IndexedTextForwarder implements ChainElementNeededListener   {
    private final PdfSignatureValidator owner;

    public IndexedTextForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }

	@Override
	public final void fireChainElementNeeded(final int kind, final String uri, final String mimeType)   {
	    owner.forwardMessage(kind, uri, mimeType);
	}
}
