/*
 * Registered on the verifier's chain builder; hands each notification's event ID and parameter, in
 * that order, to relayOption.
 */
package app.signing;

final class CertNeededEventBridge implements NotificationListener
{
	private final AuthenticodeVerifier target;

	public CertNeededEventBridge(AuthenticodeVerifier target)
	{
		this.target = target;
	};

	@Override
	public final void fireNotification(String eventID, String eventParam)
	{
		target.relayOption(eventID, eventParam);
	};
};
