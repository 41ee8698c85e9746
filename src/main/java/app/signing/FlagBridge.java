package app.signing;

// FlagBridge forwards TLS handshake notices to the owning signer.
final class FlagBridge implements TLSHandshakeStateListener
{
	private final AuthenticodeSigner owner;

	public FlagBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireTLSHandshake(String title, boolean[] returnCode)
	{
		owner.forwardTLSHandshake(title, returnCode);
	};
};
