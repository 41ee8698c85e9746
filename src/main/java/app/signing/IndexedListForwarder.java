package app.signing;

/**
 * Passes download details and the writable flags array to the owner.
 */
final class IndexedListForwarder implements ChainElementDownloadListener   {
    private final PdfSignatureValidator owner;

    public IndexedListForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireChainElementDownload(final int nLevel, final String fileName, final String fileType, final String completionFileName, final int[] downloadFlags)    {
	    owner.forwardChainInfo(nLevel, fileName, fileType, completionFileName, downloadFlags);
	}
}
