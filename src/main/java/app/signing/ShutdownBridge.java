/*
 * Relays TLS shutdown state events, with their shutdown type, to the owning signer's
 * forwardShutdown.
 */
package app.signing;

final class ShutdownBridge implements TLSShutdownStateListener
{
	private final AuthenticodeSigner owner;

	public ShutdownBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireTLSShutdown(String shutdownType)
	{
		owner.forwardShutdown(shutdownType);
	};
};
