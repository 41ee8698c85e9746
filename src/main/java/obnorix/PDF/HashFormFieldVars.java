package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of the form field hashing of TElPDFSecurityHandler shared with getInheritableProp (none of them is read through the record).
 */
final class HashFormFieldVars extends FpcBaseRecordType
{

	public HashFormFieldVars()
	{
	}
}
