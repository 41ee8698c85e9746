/*
 * Passes each shutdown string unchanged to the owning signer's forwardShutdownNotice; it keeps no
 * state besides that signer.
 */
package app.signing;

// NoticeBridge listens to TLS shutdown notices.
final class NoticeBridge implements TLSShutdownListener
{
	private final AuthenticodeSigner owner;

	public NoticeBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireTLSShutdown(String shutdownString)
	{
		owner.forwardShutdownNotice(shutdownString);
	};
};
