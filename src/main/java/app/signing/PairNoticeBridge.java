package app.signing;

// PairNoticeBridge forwards TLS certificate requests to the owning signer.
final class PairNoticeBridge implements NotificationListener
{
	private final AuthenticodeSigner owner;

	public PairNoticeBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireNotification(String title, String message)
	{
		owner.forwardTLSCertNeeded(title, message);
	};
};
