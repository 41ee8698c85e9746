package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFSecurityHandler shared with resolveObjectNumbers (none of them is read through the record).
 */
final class SBPDFNestedVars extends FpcBaseRecordType
{

	public SBPDFNestedVars()
	{
	}
}
