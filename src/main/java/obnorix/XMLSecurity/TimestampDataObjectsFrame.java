package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class TimestampDataObjectsFrame extends FpcBaseRecordType
{
	/**
	 * Only the signer is shared with the nested routines of this routine.
	 */
	public TElXAdESSigner self;

	/**
	 * The constructor sets nothing, so self stays null until assigned.
	 */
	public TimestampDataObjectsFrame()
	{}
}
