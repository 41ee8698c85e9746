package app.signing;

// ShutdownEventBridge forwards TLS shutdown notices to the owning signature verifier.
final class ShutdownEventBridge implements TLSShutdownListener
{
	private final AuthenticodeVerifier target;

	public ShutdownEventBridge(AuthenticodeVerifier target)
	{
		this.target = target;
	};

	@Override
	public final void fireTLSShutdown(String reason)
	{
		this.target.relayShutdown(reason);
	};
};
