/*
 * Relays error events, with their integer code and description, to
 * PdfSignatureValidator.forwardError unchanged and without keeping any state.
 */
package app.signing;

final class StatusEventForwarder implements ErrorListener   {
    private final PdfSignatureValidator owner;

    public StatusEventForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireError(final int errorCode, final String description)   {
	    owner.forwardError(errorCode, description);
	}

}
