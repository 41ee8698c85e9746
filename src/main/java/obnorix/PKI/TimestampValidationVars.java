package obnorix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of the timestamp validation of TElJAdESSignatureInfo: the signature info itself.
 */
final class TimestampValidationVars extends FpcBaseRecordType
{
	public TElJAdESSignatureInfo _self;

	public TimestampValidationVars()
	{
	}
}
