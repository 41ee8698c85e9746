/*
 * Forwards TLS client certificate requests, with host and CA names, to the owning signer's
 * forwardCertNeeded.
 */
package app.signing;

final class ErrorPairBridge implements TLSCertNeededListener
{
	private final AuthenticodeSigner owner;

	public ErrorPairBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireTLSCertNeeded(String host, String caNames)
	{
		owner.forwardCertNeeded(host, caNames);
	};
};
