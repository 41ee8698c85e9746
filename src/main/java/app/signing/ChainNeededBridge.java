/*
 * Passes each request for a missing chain element, with its kind and both names, to the owning
 * signer unchanged.
 */
package app.signing;

final class ChainNeededBridge implements ChainElementNeededListener
{
	private final AuthenticodeSigner owner;

	public ChainNeededBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireChainElementNeeded(int kind, String certRDN, String caCertRDN)
	{
		owner.forwardChainElementNeeded(kind, certRDN, caCertRDN);
	};
};
