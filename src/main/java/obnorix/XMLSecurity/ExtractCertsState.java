package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCertStorage;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class ExtractCertsState extends FpcBaseRecordType
{
	/**
	 * Certs is the only shared local and starts as null.
	 */
	public TElCustomCertStorage Certs;

	/**
	 * Nothing is created here, so Certs stays null until assigned.
	 */
	public ExtractCertsState()
	{}
}
