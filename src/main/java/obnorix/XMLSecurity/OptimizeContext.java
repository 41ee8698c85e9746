package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLTransform routine that its nested routines share
final class OptimizeContext extends FpcBaseRecordType
{
	/**
	 * The owning routine shares no locals, so this record carries no fields.
	 */
	public OptimizeContext()
	{}
}
