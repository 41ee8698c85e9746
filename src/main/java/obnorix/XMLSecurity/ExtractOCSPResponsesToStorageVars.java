package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElOCSPResponseStorage;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class ExtractOCSPResponsesToStorageVars extends FpcBaseRecordType
{
	/**
	 * OCSPResponses here is a response storage, unlike the plain list in ExtractOCSPResponsesToListVars.
	 */
	public TElXAdESProcessor owner;

	/**
	 * Holds a reference only; the storage is neither created nor freed by this record.
	 */
	public TElOCSPResponseStorage OCSPResponses;

	public ExtractOCSPResponsesToStorageVars()
	{}
}
