/*
 * Relays TLS shutdown-state events to PdfSignatureValidator.notifyFatalError, passing only the
 * host string unchanged.
 */
package app.signing;

final class ValueForwarder implements  TLSShutdownStateListener  {
    private final PdfSignatureValidator owner;

    public ValueForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }

	@Override
	public final void fireTLSShutdown(final String host)    {
	    owner.notifyFatalError(host);
	}
}
