/*
 * Relays TLS certificate-needed events, with the host and CA names, to
 * PdfSignatureValidator.forwardReport without changing them or keeping state.
 */
package app.signing;

final class PdfValidatorTLSCertNeededForwarder implements TLSCertNeededListener  {
    private final PdfSignatureValidator owner;

    public PdfValidatorTLSCertNeededForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }
    
	@Override
	public final void fireTLSCertNeeded(final String host, final String caNames)   {
	    owner.forwardReport(host, caNames);
	}
}
