/*
 * Relays session-aware TLS established events to PdfSignatureValidator.forwardStringBytesEvent,
 * passing issuer, subject name, chain text, chain bytes and the done array in the same order and
 * instances.
 */
package app.signing;

final class SignedEntryForwarder implements TLSEstablishedWithSessionListener   {
    private final PdfSignatureValidator owner;

    public SignedEntryForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireTLSEstablished(final String issuer, final String subjectName, final String chain, final byte[] chainData, final boolean[] done)    {
	    owner.forwardStringBytesEvent(issuer, subjectName, chain, chainData, done);
	}
}
