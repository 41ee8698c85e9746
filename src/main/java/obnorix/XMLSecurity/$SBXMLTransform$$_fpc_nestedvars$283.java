package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.XML.TElXMLNodeSet;

// Locals of an SBXMLTransform routine that its nested routines share
final class $SBXMLTransform$$_fpc_nestedvars$283 extends FpcBaseRecordType
{
	/**
	 * Two node sets shared by nested routines; both start as null until assigned.
	 */
	public TElXMLNodeSet ExpandedNodes;

	/**
	 * Neither set is created here; the record only holds the two references.
	 */
	public TElXMLNodeSet SelectedNodes;

	public $SBXMLTransform$$_fpc_nestedvars$283()
	{}
}
