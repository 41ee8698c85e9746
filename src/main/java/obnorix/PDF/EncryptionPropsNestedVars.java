package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFSecurityHandler.loadBaseEncryptionProps shared with unwindStringsAndStreams (none of them is read through the record).
 */
final class EncryptionPropsNestedVars extends FpcBaseRecordType
{

	public EncryptionPropsNestedVars()
	{
	}
}
