package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class XMLAdESIntfVars251 extends FpcBaseRecordType
{
	/**
	 * OCSPResponses here is a plain list, unlike the storage type used in XMLAdESIntfVars252.
	 */
	public TElXAdESProcessor self;

	public ArrayList OCSPResponses;

	public XMLAdESIntfVars251()
	{}
}
