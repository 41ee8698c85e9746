package app.signing;

/**
 * CertValidateBridge passes TLS certificate validation prompts to the owning signer; the listener
 * may write its verdict into accept[0].
 */
final class CertValidateBridge implements TLSCertValidateListener
{
	private final AuthenticodeSigner owner;

	public CertValidateBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
	{
		owner.forwardTLSCertValidate(serverHost, serverIP, accept);
	};
};
