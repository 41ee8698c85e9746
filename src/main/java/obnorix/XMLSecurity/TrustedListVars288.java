package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBTrustedList routine that its nested routines share
final class TrustedListVars288 extends FpcBaseRecordType
{
	/**
	 * The owning routine shares no locals, so this record carries no fields.
	 */
	public TrustedListVars288()
	{}
}
