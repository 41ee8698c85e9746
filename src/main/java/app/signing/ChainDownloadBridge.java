package app.signing;

/**
 * ChainDownloadBridge relays chain element download requests; the listener may set the chosen
 * action in action[0].
 */
final class ChainDownloadBridge implements ChainElementDownloadListener
{
	private final AuthenticodeSigner owner;

	public ChainDownloadBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireChainElementDownload(int certType, String title, String message, String source, int[] action)
	{
		owner.forwardChainElementDownload(certType, title, message, source, action);
	};
};
