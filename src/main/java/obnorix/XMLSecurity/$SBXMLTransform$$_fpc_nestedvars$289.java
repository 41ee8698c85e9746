package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLTransform routine that its nested routines share
final class $SBXMLTransform$$_fpc_nestedvars$289 extends FpcBaseRecordType
{
	/**
	 * Only the transform is shared with the nested routines.
	 */
	public TElXMLXPathFilter2Transform $self;

	/**
	 * Nothing is created here; $self stays null until the owning routine assigns it.
	 */
	public $SBXMLTransform$$_fpc_nestedvars$289()
	{}
}
