/*
 * Hands established-session details to the owning signer's forwardTLSEstablished in the order
 * received; the reused array is passed on as the same object.
 */
package app.signing;

final class TLSEstablishedBridge implements TLSEstablishedWithSessionListener
{
	private final AuthenticodeSigner owner;

	public TLSEstablishedBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireTLSEstablished(String title, String message, String connectionString, byte[] connectionID, boolean[] reused)
	{
		owner.forwardTLSEstablished(title, message, connectionString, connectionID, reused);
	};
};
