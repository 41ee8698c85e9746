package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCRLStorage;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class AdESCrlState extends FpcBaseRecordType
{
	/**
	 * CRLs is the CRL storage that nested routines of this processor routine work on.
	 */
	public TElXAdESProcessor self;

	/**
	 * The record only holds references; it neither creates nor frees the CRL storage.
	 */
	public TElCustomCRLStorage CRLs;

	public AdESCrlState()
	{}
}
