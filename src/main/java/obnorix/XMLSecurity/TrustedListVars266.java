package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBTrustedList routine that its nested routines share
final class TrustedListVars266 extends FpcBaseRecordType
{
	/**
	 * The only shared local, so nested routines can reach the manager's members.
	 */
	public TElTrustedListManager self;

	public TrustedListVars266()
	{}
}
