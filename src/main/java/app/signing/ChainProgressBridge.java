package app.signing;

/**
 * ChainProgressBridge relays chain validation progress; the listener may set the action in
 * action[0].
 */
final class ChainProgressBridge implements ChainValidationProgressListener
{
	private final AuthenticodeSigner owner;

	public ChainProgressBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action)
	{
		owner.forwardChainValidationProgress(eventKind, certRDN, caCertRDN, action);
	};
};
