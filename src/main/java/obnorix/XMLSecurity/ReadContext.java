package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLSec routine that its nested routines share
final class ReadContext extends FpcBaseRecordType
{
	/**
	 * The owning routine shares no locals, so this record carries no fields.
	 */
	public ReadContext()
	{}
}
