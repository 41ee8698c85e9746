package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElOCSPResponseStorage;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class XMLAdESIntfVars252 extends FpcBaseRecordType
{
	/**
	 * OCSPResponses here is a response storage, unlike the plain list in XMLAdESIntfVars251.
	 */
	public TElXAdESProcessor self;

	public TElOCSPResponseStorage OCSPResponses;

	public XMLAdESIntfVars252()
	{}
}
