/*
 * Relays TLS established events to PdfSignatureValidator.forwardStringBytes with host, version,
 * cipher suite, connection id and abort array unchanged, so the owner sees the caller's array.
 */
package app.signing;

final class SignedPartForwarder implements TLSEstablishedListener  {
    private final PdfSignatureValidator owner;

    public SignedPartForwarder(PdfSignatureValidator owner)   {
        this.owner = owner;
    }

	@Override
	public final void fireTLSEstablished(final String host, final String version, final String ciphersuite, final byte[] connectionId, final boolean[] abort)   {
	    owner.forwardStringBytes(host, version, ciphersuite, connectionId, abort);
	}
}
