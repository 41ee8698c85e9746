/*
 * Routes TLS certificate validation callbacks to PdfSignatureValidator.forwardConfirmEvent; the
 * accept array is the same instance, so any value written into it reaches the caller.
 */
package app.signing;

final class NamedFlagForwarder implements TLSCertValidateListener   {
    private final PdfSignatureValidator owner;

    public NamedFlagForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireTLSCertValidate(final String serverHost, final String serverIP, final boolean[] accept)  {
	    owner.forwardConfirmEvent(serverHost, serverIP, accept);
	}
}
