package app.signing;

/**
 * Passes the shutdown host to the owner as a fatal warning.
 */
final class EntryNameForwarder implements TLSShutdownListener  {
    private final PdfSignatureValidator owner;

    public EntryNameForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }

	@Override
	public final void fireTLSShutdown(final String host)   {
	    owner.notifyFatalWarning(host);
	}
}
