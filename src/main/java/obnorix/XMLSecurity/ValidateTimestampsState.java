package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class ValidateTimestampsState extends FpcBaseRecordType
{
	/**
	 * Holds a date next to VM; Reasons is an int array that starts as null.
	 */
	public Date hiddenVM;

	public int[] Reasons;

	/**
	 * The constructor sets no field; owner, VM and hiddenVM start as null.
	 */
	public TElXAdESVerifier owner;

	public Date VM;

	public ValidateTimestampsState()
	{}
}
