package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElPDFSecurityHandler.saveBaseEncryptionProps shared with setupCryptFilter: the handler itself.
 */
final class HandlerScope extends FpcBaseRecordType
{
	public TElPDFSecurityHandler owner;

	public HandlerScope()
	{
	}
}
