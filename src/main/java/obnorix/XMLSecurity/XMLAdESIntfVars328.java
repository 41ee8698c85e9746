package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class XMLAdESIntfVars328 extends FpcBaseRecordType
{
	/**
	 * Only the signer is shared, the same layout as XMLAdESIntfVars327.
	 */
	public TElXAdESSigner self;

	public XMLAdESIntfVars328()
	{}
}
