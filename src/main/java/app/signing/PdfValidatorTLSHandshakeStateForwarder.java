/*
 * Relays TLS handshake state events to PdfSignatureValidator.forwardPromptEvent, sharing the abort
 * array instance so any value the owner stores in it reaches the event source.
 */
package app.signing;

final class PdfValidatorTLSHandshakeStateForwarder implements TLSHandshakeStateListener {
    private final PdfSignatureValidator owner;

    public PdfValidatorTLSHandshakeStateForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }

	@Override
	public final void fireTLSHandshake(final String host, final boolean[] abort)    {
	    owner.forwardPromptEvent(host, abort);
	}
}
