package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class AddUnsignedObjectsFrame extends FpcBaseRecordType
{
	/**
	 * Only the signer is shared, the same layout as TimestampDataObjectsFrame.
	 */
	public TElXAdESSigner self;

	/**
	 * Nothing is created here; self stays null until the signer is assigned.
	 */
	public AddUnsignedObjectsFrame()
	{}
}
