package app.signing;

/**
 * Passes established-connection details and chain bytes to the owner.
 */
final class SignedPartForwarder implements TLSEstablishedListener  {
    private final PdfSignatureValidator owner;

    public SignedPartForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }

	@Override
	public final void fireTLSEstablished(final String issuer, final String subjectDN, final String chain, final byte[] chainData, final boolean[] done)   {
	    owner.forwardStringBytes(issuer, subjectDN, chain, chainData, done);
	}
}
