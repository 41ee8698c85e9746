package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.XML.TElXMLNodeSet;

// Locals of an SBXMLTransform routine that its nested routines share
final class NodeCollector extends FpcBaseRecordType
{
	/**
	 * Nodes is the only shared local and starts as null.
	 */
	public TElXMLNodeSet Nodes;

	/**
	 * Nothing is created here, so Nodes stays null until the routine assigns it.
	 */
	public NodeCollector()
	{}
}
