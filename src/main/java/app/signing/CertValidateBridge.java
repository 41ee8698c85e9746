package app.signing;

/**
 * CertValidateBridge passes TLS certificate validation prompts to the owning signer; the listener
 * may write its verdict into returnCode.
 */
final class CertValidateBridge implements TLSCertValidateListener
{
	private final AuthenticodeSigner owner;

	public CertValidateBridge(AuthenticodeSigner owner)
	{
		this.owner = owner;
	};

	@Override
	public final void fireTLSCertValidate(String title, String message, boolean[] returnCode)
	{
		owner.forwardTLSCertValidate(title, message, returnCode);
	};
};
