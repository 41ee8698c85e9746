package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFSecurityHandler.loadBaseCipherInfo shared with its helpers (none of them is read through the record).
 */
final class CipherInfoScope extends FpcBaseRecordType
{

	public CipherInfoScope()
	{
	}
}
