package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElCMSCommitmentTypeIndication's value formatting (none of them is read through the record).
 */
final class FormatVars extends FpcBaseRecordType
{

	public FormatVars()
	{
	}
}
