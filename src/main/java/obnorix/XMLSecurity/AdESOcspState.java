package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.ArrayList;

/**
 * Locals shared with TElXAdESProcessor.ocspListContains: the OCSP responses collected so far.
 */
final class AdESOcspState extends FpcBaseRecordType
{
	public ArrayList OCSPResponses;

	public AdESOcspState()
	{
	}
}
