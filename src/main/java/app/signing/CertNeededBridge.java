/*
 * Registered on the verifier's chain builder; hands each TLS handshake event to relayTLSHandshake
 * with the same abort array.
 */
package app.signing;

final class CertNeededBridge implements TLSHandshakeListener
{
	private final AuthenticodeVerifier target;

	public CertNeededBridge(AuthenticodeVerifier target)
	{
		this.target = target;
	};

	@Override
	public final void fireTLSHandshake(String host, boolean[] abort)
	{
		target.relayTLSHandshake(host, abort);
	};
};
