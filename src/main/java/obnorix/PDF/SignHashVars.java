package obnorix.PDF;

import obnorix.Base.TElMessageSigner;
import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFPublicKeySecurityHandler.signHashPKCS7: the handler and the PKCS#7 signer.
 */
final class SignHashVars extends FpcBaseRecordType
{
	public TElPDFPublicKeySecurityHandler handler;
	public TElMessageSigner Signer;
	public TElMessageSigner hiddenSigner;

	public SignHashVars()
	{
	}
}
