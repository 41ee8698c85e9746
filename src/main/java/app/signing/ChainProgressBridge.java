package app.signing;

/**
 * ChainProgressBridge relays chain validation progress; the listener may set the return code in
 * the array.
 */
final class ChainProgressBridge implements ChainValidationProgressListener
{
	private final AuthenticodeSigner owner;

	public ChainProgressBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireChainValidationProgress(String title, String message, String source, int[] returnCode)
	{
		owner.forwardChainValidationProgress(title, message, source, returnCode);
	};
};
