package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCertStorage;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class AdESCertificateState extends FpcBaseRecordType
{
	/**
	 * Certs is the certificate storage that nested routines of this processor routine work on.
	 */
	public TElXAdESProcessor self;

	/**
	 * The record only holds references; it neither creates nor frees the certificate storage.
	 */
	public TElCustomCertStorage Certs;

	public AdESCertificateState()
	{}
}
