/*
 * Registered on the verifier's chain builder in its constructor; all five arguments go to
 * relayTLSEstablished in the order received, and the final boolean array is passed on as the same
 * object the caller gave.
 */
package app.signing;

// TLSEstablishedEventBridge forwards TLS session events to the owning signature verifier.
final class TLSEstablishedEventBridge implements TLSEstablishedListener
{
	private final AuthenticodeVerifier target;

	public TLSEstablishedEventBridge(AuthenticodeVerifier target)
	{
		this.target = target;
	};

	@Override
	public final void fireTLSEstablished(String version, String ciphersuite, String peerInfo, byte [] connectionInfo, boolean[] chainValidationResult)
	{
		this.target.relayTLSEstablished(version, ciphersuite, peerInfo, connectionInfo, chainValidationResult);
	};
};
