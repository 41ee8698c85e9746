/*
 * Relays name/value notifications to PdfSignatureValidator.forwardPasswordEvent, passing both
 * strings unchanged; it holds only its owner reference and does no filtering.
 */
package app.signing;

final class PropertyForwarder implements NotificationListener   {
    private final PdfSignatureValidator owner;

    public PropertyForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireNotification(final String paramName, final String paramValue)   {
	    owner.forwardPasswordEvent(paramName, paramValue);       
	}
}
