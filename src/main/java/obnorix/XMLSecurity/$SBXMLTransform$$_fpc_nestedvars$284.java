package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.XML.TElXMLNodeSet;

// Locals of an SBXMLTransform routine that its nested routines share
final class $SBXMLTransform$$_fpc_nestedvars$284 extends FpcBaseRecordType
{
	/**
	 * ExpandedNodes and Nodes start as null until the owning routine assigns them.
	 */
	public TElXMLNodeSet ExpandedNodes;

	/**
	 * Neither set is created here; the record only holds the two references.
	 */
	public TElXMLNodeSet Nodes;

	public $SBXMLTransform$$_fpc_nestedvars$284()
	{}
}
