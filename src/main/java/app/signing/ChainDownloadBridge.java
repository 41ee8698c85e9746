/*
 * Passes chain element download requests to the owning signer unchanged, including the same action
 * array, so values written there reach the event source.
 */
package app.signing;

final class ChainDownloadBridge implements ChainElementDownloadListener
{
	private final AuthenticodeSigner owner;

	public ChainDownloadBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action)
	{
		owner.forwardChainElementDownload(kind, certRDN, caCertRDN, location, action);
	};
};
