/*
 * Relays chain validation progress events to PdfSignatureValidator.forwardStringIntsEvent, passing
 * the same action array instance so any element the owner writes reaches the event source.
 */
package app.signing;

final class IntListForwarder implements ChainValidationProgressListener {
    private final PdfSignatureValidator owner;

    public IntListForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireChainValidationProgress(final String eventKind, final String certRDN, final String caCertRDN, final int[] action)  {
	    owner.forwardStringIntsEvent(eventKind, certRDN, caCertRDN, action);
	}
}
