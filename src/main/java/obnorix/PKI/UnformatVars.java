package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElCMSCommitmentTypeIndication's value parsing (none of them is read through the record).
 */
final class UnformatVars extends FpcBaseRecordType
{

	public UnformatVars()
	{
	}
}
