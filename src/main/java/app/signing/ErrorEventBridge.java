/*
 * Registered on the verifier's chain builder; relays its errors to forwardError, which reaches the
 * listener only when one is attached.
 */
package app.signing;

final class ErrorEventBridge implements ErrorListener
{
	private final AuthenticodeVerifier target;

	public ErrorEventBridge(AuthenticodeVerifier target)
	{
		this.target = target;
	};

	@Override
	public final void fireError(int errorCode, String description)
	{
		this.target.forwardError(errorCode, description);
	};
};
