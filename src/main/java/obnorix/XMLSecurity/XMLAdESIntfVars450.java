package obnorix.XMLSecurity;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class XMLAdESIntfVars450 extends FpcBaseRecordType
{
	/**
	 * Holds a date next to VM; Reasons is an int array that starts as null.
	 */
	public Date vmAlias;

	public int[] Reasons;

	public TElXAdESVerifier self;

	public Date VM;

	public XMLAdESIntfVars450()
	{}
}
