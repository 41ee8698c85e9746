package obnorix.PDF;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of the password checks of TElPDFPasswordSecurityHandler: the handler itself.
 */
final class SecurityNestedVars extends FpcBaseRecordType
{
	public TElPDFPasswordSecurityHandler handler;

	public SecurityNestedVars()
	{
	}
}
