package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFFile.processCrossRefStream shared with its field readers (none of them is read through the record).
 */
final class CrossRefStreamNestedVars extends FpcBaseRecordType
{

	public CrossRefStreamNestedVars()
	{
	}
}
