package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElCMSSignature's signing certificate lookup: the signature itself.
 */
final class FindSigningCertificateNestedVars extends FpcBaseRecordType
{
	public TElCMSSignature self;

	public FindSigningCertificateNestedVars()
	{
	}
}
