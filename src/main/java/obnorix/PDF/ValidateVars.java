package obnorix.PDF;

import obnorix.Base.TElMessageVerifier;
import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFPublicKeySecurityHandler.validateHashPKCS7Detached: the handler and the PKCS#7 verifier.
 */
final class ValidateVars extends FpcBaseRecordType
{
	public TElPDFPublicKeySecurityHandler handler;
	public TElMessageVerifier Verifier;
	public TElMessageVerifier hiddenVerifier;

	public ValidateVars()
	{
	}
}
