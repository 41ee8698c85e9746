package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLEnc routine that its nested routines share
final class SBXMLEncNestedVars extends FpcBaseRecordType
{
	/**
	 * The owning routine shares no locals, so this record carries no fields.
	 */
	public SBXMLEncNestedVars()
	{}
}
