/*
 * Sends TLS handshake events to PdfSignatureValidator.forwardPromptAgain, passing the host and the
 * same abort array instance.
 */
package app.signing;

final class PartEventForwarder implements TLSHandshakeListener  {
    private final PdfSignatureValidator owner;

    public PartEventForwarder(PdfSignatureValidator owner)  {
        this.owner = owner;
    }

	@Override
	public final void fireTLSHandshake(final String host, final boolean[] abort)   {
	    owner.forwardPromptAgain(host, abort);
	}
}
