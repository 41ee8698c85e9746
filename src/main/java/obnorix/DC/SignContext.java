package obnorix.DC;

import org.freepascal.rtl.FpcBaseRecordType;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElRelativeDistinguishedName;

/**
 * Locals of TElDCPKCS7SignOperationHandler.sign: the input parameters of the request and the PKCS#7 signer.
 */
final class SignContext extends FpcBaseRecordType
{
	public TElRelativeDistinguishedName InputPars;
	public TElMessageSigner Signer;
	public TElMessageSigner hiddenSigner;

	public SignContext()
	{
	}
}
