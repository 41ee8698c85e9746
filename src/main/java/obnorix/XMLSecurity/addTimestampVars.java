package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class addTimestampVars extends FpcBaseRecordType
{
	/**
	 * Two list references, both null until the owning routine assigns them.
	 */
	public ArrayList hiddenTSPInfos;

	public ArrayList TSPInfos;

	/**
	 * The constructor creates neither list; both stay null until assigned.
	 */
	public addTimestampVars()
	{}
}
