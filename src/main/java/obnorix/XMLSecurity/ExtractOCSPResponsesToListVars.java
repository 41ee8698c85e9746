package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;

// Locals of an SBXMLAdESIntf routine that its nested routines share
final class ExtractOCSPResponsesToListVars extends FpcBaseRecordType
{
	/**
	 * OCSPResponses here is a plain list, unlike the storage type used in ExtractOCSPResponsesToStorageVars.
	 */
	public TElXAdESProcessor owner;

	/**
	 * Holds a reference only; the list is neither created nor freed by this record.
	 */
	public ArrayList OCSPResponses;

	public ExtractOCSPResponsesToListVars()
	{}
}
